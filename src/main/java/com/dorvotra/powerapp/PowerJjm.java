/*
 * Page bridge that runs CheckCodeUtil for a page and returns its output by queuing
 * PowerJjm.onCheckcode or PowerJjm.onDecheckcode on that page's WebView. checkcode always
 * processes the fixed text "1111" with mode 1 of P. decheckcode passes the page's string to
 * decheckcode. Any exception is logged, and no callback is queued.
 */
package com.dorvotra.powerapp;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bangcle.comapiprotect.CheckCodeUtil;
import com.dorvotra.powerapp.activity.WindowActivity;

import app.download.MainApplication;
import app.shell.ActivityProvider;
import app.ui.Logger2;

public class PowerJjm extends ActivityProvider {
	public CheckCodeUtil checkCodeUtil;

	@JavascriptInterface
	public void checkcode(int sid) {
		try{
			WindowActivity windowActivity = (WindowActivity) getActivity(sid);
			CheckCodeUtil checkCodeUtil = CheckCodeUtil.getInstance(windowActivity);
			/*需要加密的原文*/
			String code = "1111";
			String result = checkCodeUtil.P(code,1);
			WebView wv = MainApplication.getInstance().getServiceManager().getWebView(sid);
			// The result is inserted between single quotes in the script string.
			windowActivity.enqueueExecScriptOnView(wv,"javascript:PowerJjm.onCheckcode('" + result + "');");
		}catch (Exception e){
            Logger2.logException(e);
		}
	}

	@JavascriptInterface
	public void decheckcode(int sid,String result) {
		try{
			WindowActivity windowActivity = (WindowActivity) getActivity(sid);
			CheckCodeUtil checkCodeUtil = CheckCodeUtil.getInstance(windowActivity);
			/*需要解密的密文*/
			String str = checkCodeUtil.decheckcode(result);
			WebView wv = MainApplication.getInstance().getServiceManager().getWebView(sid);
			windowActivity.enqueueExecScriptOnView(wv,"javascript:PowerJjm.onDecheckcode('" + str + "');");
		}catch (Exception e){
            Logger2.logException(e);
		}
	}
}
