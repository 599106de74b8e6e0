/*
 * Exposes device functions to page JavaScript. Each @JavascriptInterface method receives the
 * window id that the page reads from this.Id and resolves it to that window's activity through
 * getActivity, then starts an intent, queries the system or posts work to the UI thread. Results
 * go back as plain values, often "1"/"0" strings or ints rather than booleans. getOrCreateDeviceId
 * keeps a device id in the pexStorage service so repeated calls agree. exit ends the process after
 * finishing every tracked activity.
 */
package com.dorvotra.powerapp.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.EditText;

import com.dorvotra.powerapp.activity.WindowActivity;

import app.input.keyboard.KeyboardHelper;
import app.download.MainApplication;
import app.download.WebConfig;
import app.bridge.JsTextWatcher;
import app.bridge.NotificationPermissionChecker;
import app.bridge.SecureFlagDisabler;
import app.bridge.SecureFlagEnabler;
import app.power.core.bridge.device.EmulatorDetector;
import app.shell.ActivityProvider;
import app.shell.HtmlAssetUpdater;
import app.ui.Logger2;
import app.ui.ZipUtils;

import java.io.File;
import java.util.UUID;

public class PowerWidgetOne extends ActivityProvider
{
	/**
	 * On ICE_CREAM_SANDWICH and later the proxy comes from the http.proxyHost and http.proxyPort
	 * system properties, and on earlier versions from android.net.Proxy. A missing port becomes
	 * -1, and a proxy counts only with a non-empty host and a port other than -1; for example, a
	 * host with no port property gives -1 and so false. A non-numeric port property makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public boolean isProxyEnabled(Activity activity) {
		WindowActivity windowActivity = (WindowActivity) activity;
		if ( windowActivity == null ){
			return false;
		}
		String proxyAddress;
		int proxyPort;
		boolean proxyEnable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
		if ( proxyEnable )
		{
			proxyAddress= System.getProperty("http.proxyHost");
			String portStr = System.getProperty("http.proxyPort");
			proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
		}
		else
		{
			proxyAddress= Proxy.getHost(windowActivity);
			proxyPort= Proxy.getPort(windowActivity);
		}
		return (!TextUtils.isEmpty(proxyAddress) && (proxyPort!=-1));
	}

	/**
	 * A stored id counts as missing when it is null, empty or only spaces, or all zeros such as
	 * 000000. In that case the telephony device id is tried, trimmed and rejected on the same
	 * rules, and any rejection or exception falls back to a random UUID. The chosen value is saved
	 * under USER_DEVICE_ID, so later calls return it without asking the telephony service.
	 */
	public String getOrCreateDeviceId(Context context) {
		PowerStorage strorage = (PowerStorage) MainApplication.getInstance().getServiceManager().getService("pexStorage");
		String udid = strorage.getItemEx(context, "USER_DEVICE_ID") ;
		if ( udid == null || udid.matches(" *") || udid.matches( "[0]+" ) )
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE) ;
			try
			{
				udid = tm.getDeviceId() ;
				if ( udid == null )
					throw new Exception() ;
				udid = udid.trim() ;
				if ( "".equals(udid) || udid.matches( "[0]+" ) )
					throw new Exception() ;
			}
			catch(Exception e)
			{
				udid = UUID.randomUUID().toString() ;
			}
			strorage.setItemEx(context, "USER_DEVICE_ID", udid);
		}
		return udid ;
	}


	/**
	 * 拨打电话
	 * @param winId 窗口ID，js中this.Id获取。
	 * @param phoneNum 电话号码
	 */
	@JavascriptInterface
	public void dial(int winId ,String phoneNum) {
		Uri uri = Uri.parse("tel:" + phoneNum);
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		getActivity(winId).startActivity(intent);
	}

	/**
	 * 结束所有窗口
	 * @param winId 窗口ID，js中this.Id获取。
	 */
	@JavascriptInterface
	public void finishAll(int winId) {
		exit(winId);
	}

	/**
	 * 获取基础路径
	 * @param winId 窗口ID，js中this.Id获取。
	 * @param folder 目录名
	 * @return 基础路径
	 */
	@JavascriptInterface
	public String getBasePath(int winId ,String folder) {
		// Builds <external storage>/dorvotra/<folder>/ one level at a time, because mkdir creates
		// only the last directory; its false result for an existing directory is ignored. Example:
		// folder img gives .../dorvotra/img/ with a trailing separator.
		File appDir = Environment.getExternalStorageDirectory();
		File dir = new File(appDir, "dorvotra" );
		dir.mkdir(); // check and create
		dir = new File(dir, folder );
		dir.mkdir(); // check and create
		String path = dir.toString() ;
		path += File.separator ;
		return path;
	}

	/**
	 * 获取设备ID(返回设备ID)
	 * @param winId 窗口ID，js中this.Id获取。
	 * @return 设备ID
	 */
	@JavascriptInterface
	public String getDeviceID(int winId) {
		return getOrCreateDeviceId((WindowActivity) getActivity(winId));
	}

	/** * 获取应用基础路径 * @param winId 窗口ID，js中this.Id获取。 * @return 应用基础路径 */
	@JavascriptInterface
	public String getAppBasePath(int winId) {
		// Returns an empty string whenever the configured window id is 0, regardless of the winId
		// passed in.
		if (WebConfig.getWinId() == 0){
			return "";
		}
		return HtmlAssetUpdater.getHtmlDir(getActivity(winId));
	}

	/**
	 * 关闭所有窗口并退出应用
	 * @param winId 窗口ID，js中this.Id获取。
	 */
	@JavascriptInterface
	public void exit(int winId) {

		// Finishes every activity the service manager tracks, then System.exit(0) ends the
		// process, so this call does not return to the page.
		for( Activity activity : MainApplication.getInstance().getServiceManager().getAllActivity() )
		{
			activity.finish();
		}
		System.exit(0);
	}


	/**
	 * 压缩文件解压缩
	 * @param winId 窗口ID，js中this.Id获取。
	 * @param filePath 文件路径
	 * @return 是否解压缩成功
	 */
	@JavascriptInterface
	public int unzip(int winId ,String filePath) {
		// Returns 1 or 0 instead of a boolean; any exception is logged with the path and reported
		// as 0.
		try {
			ZipUtils.unzipToParentPath(filePath);
			return 1 ;
		}catch(Exception e) {
			Logger2.error("unzip error", "解压缩：" + filePath + " 失败：" + e.getMessage());
		}
		return 0 ;
	}

	/**
	 * 短信（发送）
	 * @param winId 窗口ID，js中this.Id获取。
	 * @param phoneNum 电话号码
	 * @param message 短信内容
	 */
	@JavascriptInterface
	public void sendSms(int winId, final String phoneNum, final String message) {
		// An empty number opens the generic messaging screen with only the body filled in;
		// otherwise an smsto: URI targets that number. A null number is not equal to "" and takes
		// the second branch.
		if ( "".equals(phoneNum) )
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtra("sms_body", message);
			intent.setType("vnd.android-dir/mms-sms");
			getActivity(winId).startActivity(intent);
		}
		else
		{
			Uri uri = Uri.parse("smsto:" + phoneNum);
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.putExtra("sms_body", message);
			getActivity(winId).startActivity(intent);
		}
	}


	/**
	 * 打开网址
	 * @param winId 窗口ID，js中this.Id获取。
	 * @param url 网址
	 */
	@JavascriptInterface
	public void openUrl(int winId, String url) {
		// Returns silently when the window id maps to no activity.
		Activity activity = getActivity(winId);
		if ( activity == null )
		{
			return;
		}
		Intent intent = new Intent();
		intent. setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		activity.startActivity(intent);
	}


    /**
    * 开启非安全模式
    */
    @JavascriptInterface
    public void setSecureFlag(int winId) {
        Logger2.error("setSecureFlag", "setSecureFlag") ;
        final Activity activity = getActivity(winId) ;
        if ( activity == null )
        {
            return ;
        }
        // JavaScript interface calls arrive off the UI thread, so window flag changes are posted
        // to the activity's UI thread; clearFlags does the same with SecureFlagDisabler.
        activity.runOnUiThread(new SecureFlagEnabler(this, activity));
    }

    /**
    * 禁用非安全模式
    */
    @JavascriptInterface
    public void clearFlags(int winId) {
        Activity activity = getActivity(winId) ;
        if ( activity == null )
        {
            return ;
        }
        activity.runOnUiThread(new SecureFlagDisabler(this, activity));
    }




    /**
    * 设备是否已经root
    * @return false ：否，true ：是
    */
    @JavascriptInterface
    public boolean checkRoot() {

        // Returns true as soon as an su file exists in any of the five listed directories; any
        // exception during the checks is swallowed and gives false.
        boolean root = false;
        String binPath = "/system/bin/";
        String xBinPath = "/system/xbin/";
        String sBinPath = "/system/sbin/";
        String rootPath = "/sbin/";
        String vBinPath = "/vendor/bin/";
        String[] filePath = {binPath, xBinPath, sBinPath, rootPath, vBinPath};
        try {
            for(int i=0; i < filePath.length; i++){
                String path = filePath[i] + "su";
                File f = new File(path);
                if (f.exists()) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return root;
    }

    /**
    * 终端是否运行在模拟器上
    * @param winId 窗口ID，js中this.Id获取。
    * @return false ：否，true ：是
    */
	
	@JavascriptInterface
	public boolean checkEmulator(int winId) {
		Logger2.error("checkEmulator111", "checkEmulator") ;
		Activity activity = getActivity(winId) ;
		if ( activity == null )
		{
			return false;
		}
		// The checks run in order and stop at the first one that reports an emulator.
		return 	(EmulatorDetector.checkDeviceInfo(activity).booleanValue()
				|| EmulatorDetector.checkPipes()
				|| EmulatorDetector.checkQemuFiles().booleanValue()
				|| EmulatorDetector.checkTelephony(activity)
				|| EmulatorDetector.checkBuildProperties().booleanValue()
				|| EmulatorDetector.checkCpuInfo()
				|| EmulatorDetector.checkDriverFiles());
	}


	@JavascriptInterface
	public void onKeyboard(int winId, final String ret, String text) {
		WindowActivity activity  = (WindowActivity)getActivity(winId) ;
		if ( activity == null )
		{
			return ;
		}
		// A hidden EditText, seeded with the current text and with its cursor moved to the end,
		// receives the keyboard input; JsTextWatcher gets ret and the activity so it can pass
		// changes back to the page.
		final EditText et_num=new EditText(activity);
		et_num.setText("" + text);
		// 显示光标位置在最后
		if (!TextUtils.isEmpty(text)) {
			et_num.setSelection(et_num.getText().length());
		}
		et_num.setVisibility(View.GONE);
		et_num.addTextChangedListener(new JsTextWatcher(this, et_num, activity, ret));
		KeyboardHelper kc = new KeyboardHelper(activity);
		kc.bindEditText(et_num);
		kc.showKeyboard(et_num);
	}
	/**
	 * 调用推送注册
	 * @param winId 窗口ID，js中this.Id获取。
	 * @param userId  注册推送消息的用户Id
	 */
	@JavascriptInterface
	public void regPushUser(int winId ,String userId){
		WindowActivity activity = (WindowActivity) getActivity(winId);
	}
	/**
	 * 解除推送注册,(接口预留)
	 * @param winId 窗口ID，js中this.Id获取。
	 */
	@JavascriptInterface
	public void unRegPushUser(int winId){
		WindowActivity activity = (WindowActivity) getActivity(winId);
	}
	@JavascriptInterface
	public String isPushEnabled(int winId){
		// Reports notification permission as "1" or "0" rather than a boolean.
		return NotificationPermissionChecker.isNotificationAllowed( getActivity(winId) ) ? "1" : "0" ;
	}
	/**
	 * 前往系统设置
	 * @param winId 窗口ID，js中this.Id获取。
	 * @return 1：成功
	 */
	@JavascriptInterface
	public String openSysSetting(int winId) {
		Intent intent = new Intent(Settings.ACTION_SETTINGS);
		getActivity(winId).startActivity(intent);
		// Returns "1" once the settings activity has started; an exception from startActivity
		// propagates instead.
		return "1";
	}
	/**
	 * 重启APP。
	 * @param winId 窗口ID，js中this.Id获取。
	 */
	@JavascriptInterface
	public void reboot(int winId) {

		// FLAG_ACTIVITY_CLEAR_TOP clears the activities above the launcher activity if it is
		// already in the task.
		Intent i = getActivity(winId).getPackageManager().getLaunchIntentForPackage(getActivity(winId).getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getActivity(winId).startActivity(i);
	}

	/**
	 * 判断是否需要经过代理（http_proxy网络代理）
	 * @param winId 窗口ID，js中this.Id获取。
	 * @return true依然经过代理；false需要走直接传输
	 */
	@JavascriptInterface
	public boolean isWifiProxy(int winId)
	{
		// Same check as isProxyEnabled, but for the activity of the given window, and false when
		// no activity is found.
		WindowActivity activity = (WindowActivity) getActivity(winId);
		if ( activity == null )
		{
			return false;
		}
		String proxyAddress;
		int proxyPort;
		boolean proxyEnable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
		if ( proxyEnable )
		{
			proxyAddress= System.getProperty("http.proxyHost");
			String portStr = System.getProperty("http.proxyPort");
			proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
		}
		else
		{
			proxyAddress= Proxy.getHost(activity);
			proxyPort= Proxy.getPort(activity);
		}
		return (!TextUtils.isEmpty(proxyAddress) && (proxyPort!=-1));
	}

    /**
    * 安装Apk
    * @param winId 窗口ID，js中this.Id获取。
    * @param apkPath Apk路径
    */
    @JavascriptInterface
    public void installApp(int winId ,String apkPath) {
        Activity activity = (WindowActivity) getActivity(winId);
        File file = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // On N and later the file is shared as a content URI from the FileProvider whose authority
        // is the package name plus .fileprovider, with read permission granted to the installer;
        // earlier versions pass a file URI directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            Logger2.error("----===========", MainApplication.getInstance().getPackageName()) ;
            //文件作为一个流回传给系统，故需要读的权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            //7.0及以上要将文件转化为content://uri的形式
            Uri apkFileUri = FileProvider.getUriForFile(MainApplication.getInstance()
                    , MainApplication.getInstance().getPackageName() + ".fileprovider"
                    , file);
            intent.setDataAndType(apkFileUri, "application/vnd.android.package-archive");
        }
        else
        {
            //7.0以下使用原方法
            //从本地读取APK文件
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        activity.startActivity(intent);
    }

    /**
    * 获取默认平台标识
    * @param winId 窗口ID，js中this.Id获取。
    */
    @JavascriptInterface
    public String getPlatform(int winId) {
        // Always returns the fixed platform code "1".
        return
                "1";
    }
}
