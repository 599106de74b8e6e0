/*
 * Connects page JavaScript to a real-person identity SDK and a liveness detector. init registers
 * the keys and endpoint with the SDK singleton that onRealName and onAsyncRealName later call
 * after turning the page's JSON into parameter objects. Each of their results returns through a
 * callback bound to the activity and the page function name passed in. startEasyLive requests
 * camera, storage and audio permissions and leaves the outcome to LiveDetectPermissionCallback,
 * while isCheck hands the bundled licence's library property to a page function.
 */
package com.dorvotra.powerapp.service;

import android.Manifest;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.meltavan.yyyfb.depend.sdk.core.CredibleAuthSDK;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.RealPersonCertificationParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.VerifyWithPictureTokenParam;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.yygljar.R;

import app.liveness.camera.LivenessDetector;
import permissions.PermissionRequest;
import permissions.Permission;
import app.shell.ActivityProvider;
import app.bridge.RealNameResultCallback;
import app.bridge.RealNameSimpleResultCallback;
import app.bridge.LiveDetectPermissionCallback;
import app.ui.Logger2;
import app.ui.PermissionRequester;

import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PowerRealName extends ActivityProvider {

	public String TAG = "PowerRealName";

	/**
	 * 接入方初始化SDK，使用此方法将应用信息注册到可信认证平台
	 * @param encryptKey 加密密钥
	 * @param signKey 签名密钥
	 * @param requestUrl 接口地址
	 */
	@JavascriptInterface
	public void init(String encryptKey, String signKey, String requestUrl)
	{
		// Only the URL is logged; the two keys go straight to the SDK.
		Logger2.debug(TAG + " init", "requestURL:" + requestUrl);
		CredibleAuthSDK.getInstance().registerApp(encryptKey,signKey,requestUrl);
	}

	/**
	 * 发起实人认证
	 */
	@JavascriptInterface
	public void onRealName (int activityId , String json ,String function)
	{
		WindowActivity activity = (WindowActivity) getActivity(activityId);
		if (null == json || null == activity)
		{
			return;
		}

		Logger2.debug(TAG + " onRealName", "function:" + function);

		RealPersonCertificationParam param = new RealPersonCertificationParam( );

		// A missing key throws at that key. The error is logged and the SDK, given no param,
		// answers the page with its parameter error instead of starting certification.
		try
		{
			JSONObject realName = new JSONObject(json);
			param.appToken = realName.getString("appToken");
			param.fullName = realName.getString("fullName");
			param.nationality = realName.getString("nationality");
			param.idCardType = realName.getString("idCardType");
			param.idCard = realName.getString("idCard");

		} catch (JSONException e) {
			Logger2.logException(e);
			param = null;
		}

		CredibleAuthSDK.getInstance().realPersonCertification(activity,
				param, new RealNameResultCallback(this, activity, function));
	}

	/**
	 * 异步校验用户是否通过活体认证
	 */
	@JavascriptInterface
	public void onAsyncRealName(int activityId , String json ,String function)
	{
		WindowActivity activity = (WindowActivity) getActivity(activityId);
		if (null == json || null == activity)
		{
			return;
		}

		VerifyWithPictureTokenParam param = new VerifyWithPictureTokenParam( );

		// Same parsing as onRealName plus verifyToken; any missing key leaves param null, and the
		// SDK call still runs with it.
		try
		{
			JSONObject realName = new JSONObject(json);
			param.appToken = realName.getString("appToken");
			param.fullName = realName.getString("fullName");
			param.nationality = realName.getString("nationality");
			param.idCardType = realName.getString("idCardType");
			param.idCard = realName.getString("idCard");
			param.verifyToken = realName.getString("verifyToken");

		} catch (JSONException e) {
			Logger2.logException(e);
			param = null;
		}

		CredibleAuthSDK.getInstance().verifyWithPictureToken(activity,
				param, new RealNameSimpleResultCallback( this, activity, function));
	}

	@JavascriptInterface
	public void startEasyLive(int activityId)
	{
		WindowActivity activity = (WindowActivity) getActivity(activityId);
		if (null == activity)
		{
			return;
		}

		// All three permissions go in one request; the interceptor supplies the camera explanation
		// text, and the callback receives this provider and the activity.
		PermissionRequest.with(activity).permission(Manifest.permission.CAMERA) .permission(Permission.Group.STORAGE)
				.permission(Manifest.permission.RECORD_AUDIO)
				.interceptor(new PermissionRequester().setDescriptionResId(R.string.permissionCameraExplain)).request(new LiveDetectPermissionCallback(
						this, activity));

	}

	/**
	 * Shuffles the digits of selectedActions and returns the first selectedActionsNum of them as
	 * one string; e.g. "1234" with 2 might give "31". A null or empty input makes stringToInts
	 * return null, and a count outside 0 to the digit count makes System.arraycopy throw.
	 */
	public StringBuilder randomActions( String selectedActions, int selectedActionsNum ){

		int[] selectedActionsArr = stringToInts( selectedActions );

		Random random = new SecureRandom();

		//Fisher–Yates shuffle
		for(int i = selectedActionsArr.length -1 ;i >= 0; --i){

			// j ranges over 0..i, so each slot from the end takes a uniform pick among the
			// elements not yet fixed; the i = 0 pass only swaps element 0 with itself.
			int j = random.nextInt(i + 1);
			int e = selectedActionsArr[j];
			selectedActionsArr[j] = selectedActionsArr[i];
			selectedActionsArr[i] = e;
		}

		int[] NumArr = new int[selectedActionsNum];

		System.arraycopy(selectedActionsArr, 0, NumArr, 0, selectedActionsNum);

		StringBuilder sBuilder = new StringBuilder();

		for (int number : NumArr) {
			sBuilder.append(number);
		}

		return sBuilder;

	}

	/**
	 * Returns the whole asset as bytes, or null when available() reports 0 or when opening or
	 * reading throws.
	 */
	private byte[] readAsset( Context context, String name) {

		try {
			InputStream is = context.getAssets().open(name);

			int size = is.available();

			if( size > 0 ) {

				// Read the entire asset into a local byte buffer.
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();

				return buffer;
			}
		} catch (Exception e) {
			Logger2.logException(e);
		}
		
		return null;
	}

	/**
	 * application is used as the activity id. With the licence asset present, its text goes to
	 * getLibraryProperty and the result is inserted as the raw argument text, e.g. cb(result);
	 * without it the page gets cb().
	 */
	@JavascriptInterface
	public void isCheck(int application, String function) {

		WindowActivity activity = (WindowActivity) getActivity(application);
		if (null == activity)
		{
			return;
		}
		
        LivenessDetector.getVersion();
        byte[] lic = readAsset( activity, "Mobile_Live.lic");
		
		if( null != lic ) {

			String strLic = new String( lic );
			
	        String ret = LivenessDetector.getLibraryProperty( strLic );
	        	activity.runJavascript( function + "(" + ret + ")");
		}
		else {

			activity.runJavascript( function + "()");
		}			
		
	}

	// 将数字字符串逐位转换为整型数组
	public static int[] stringToInts(String str) {
		// Spaces anywhere are removed before splitting, so " 1 2 3 " gives [1, 2, 3]; an all-space
		// string gives an empty array, and any non-digit character throws NumberFormatException.
		if (str != null && str.length() > 0) {
			str=str.trim();
			str = str.replace(" ", "");
			int[] ints = new int[str.length()];
			for (int i = 0; i < ints.length; i++) {
				ints[i] = Integer.parseInt(str.substring(i, i + 1));
			}
			return ints;
		} else {
			return null;
		}
	}
}
