/*
 * Page bridge with two jobs. checkcode and decheckcode run CheckCodeUtil on text from the page.
 * The version methods look up the string resources curVersionCode and curVersionName by name
 * through RService. Every method returns its string by queuing a PowerUpdate.onX call on the
 * page's WebView, with the value in single quotes. An exception is logged and no callback is
 * queued.
 */
package com.dorvotra.powerapp;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bangcle.comapiprotect.CheckCodeUtil;
import com.dorvotra.powerapp.activity.WindowActivity;

import app.download.MainApplication;
import app.shell.ActivityProvider;
import app.ui.Logger2;

public class PowerUpdate extends ActivityProvider {
	public CheckCodeUtil checkCodeUtil;

	@JavascriptInterface
	public void checkcode(int sid, String code) {
		try{
			// The activity for sid must be a WindowActivity, and CheckCodeUtil is obtained for it
			// on each call.
			WindowActivity windowActivity = (WindowActivity) getActivity(sid);
			CheckCodeUtil checkCodeUtil = CheckCodeUtil.getInstance(windowActivity);
			/*需要加密的原文*/
			String result = checkCodeUtil.P(code,1);
			WebView wv = MainApplication.getInstance().getServiceManager().getWebView(sid);
			windowActivity.enqueueExecScriptOnView(wv,"javascript:PowerUpdate.onCheckcode('" + result + "');");
		}catch (Exception e){
            Logger2.logException(e);
		}
	}

	@JavascriptInterface
	public void decheckcode(int sid, String code) {
		try{
			WindowActivity windowActivity = (WindowActivity) getActivity(sid);
			CheckCodeUtil checkCodeUtil = CheckCodeUtil.getInstance(windowActivity);
			/*需要解密的密文*/
			String result = checkCodeUtil.decheckcode(code);
			WebView wv = MainApplication.getInstance().getServiceManager().getWebView(sid);
			windowActivity.enqueueExecScriptOnView(wv,"javascript:PowerUpdate.onDecheckcode('" + result + "');");
		}catch (Exception e){
            Logger2.logException(e);
		}
	}

	@JavascriptInterface
	public void getCurVersionCode(int sid) {
		try {
			String ver = "";
			// getRID gives null when no such resource exists, and the page then receives an empty
			// string.
			Integer verCodeId = MainApplication.getInstance().getRService().getRID("R.string.curVersionCode");
			if (verCodeId != null) {
				Activity wa = getActivity(sid);
				ver = wa.getString(verCodeId);
			}
			WebView wv = MainApplication.getInstance().getServiceManager().getWebView(sid);
			// getActivity is called again here for the cast, so an activity that is not a
			// WindowActivity throws and only the log records it.
			WindowActivity windowActivity = (WindowActivity) getActivity(sid);
			windowActivity.enqueueExecScriptOnView(wv, "javascript:PowerUpdate.onStateVersionCode('" + ver + "');");
		} catch (Exception e) {
            Logger2.logException(e);
		}
	}

	@JavascriptInterface
	public void getCurVersionName(int sid) {
		try {
			String ver = "";
			// Same lookup as getCurVersionCode, with an empty string when the resource is missing.
			Integer verNameId = MainApplication.getInstance().getRService().getRID("R.string.curVersionName");
			if (verNameId != null) {
				Activity wa = getActivity(sid);
				ver = wa.getString(verNameId);
			}
			WebView wv = MainApplication.getInstance().getServiceManager().getWebView(sid);
			WindowActivity windowActivity = (WindowActivity) getActivity(sid);
			windowActivity.enqueueExecScriptOnView(wv, "javascript:PowerUpdate.onStateVersionName('" + ver + "');");
		} catch (Exception e) {
            Logger2.logException(e);
		}
	}
}
