/*
 * Starts fingerprint login for a page by requesting the fingerprint and storage permissions. login
 * keeps the caller's WindowActivity in mActivity and then hands this instance to
 * FingerprintPermissionCallback, which receives the grant result. getWindowActivity is a static
 * way to read the stored activity back. If the sid has no activity, nothing happens.
 */
package com.dorvotra.powerapp.service;

import android.Manifest;
import android.webkit.JavascriptInterface;

import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.yygljar.R;

import permissions.PermissionRequest;
import permissions.Permission;

import app.shell.ActivityProvider;
import app.bridge.FingerprintPermissionCallback;
import app.ui.Logger2;
import app.ui.PermissionRequester;

public class PowerFingerprint extends ActivityProvider {
	
	public WindowActivity mActivity;

	public static WindowActivity getWindowActivity(PowerFingerprint fingerprint) {
		return fingerprint.mActivity;
	}

	@JavascriptInterface
	public void login(int sid) {
	    final WindowActivity activity = (WindowActivity) this.getActivity(sid);
		if(activity == null) return;
		mActivity = activity;
		Logger2.error("Fingerprint", "Fingerprint");
		String[] permissions = new String[]{Manifest.permission.USE_FINGERPRINT};

		PermissionRequest.with(mActivity)
		    .permission(permissions)
		    .permission(Permission.Group.STORAGE)
		    .interceptor(new PermissionRequester().setDescriptionResId(R.string.permissionFingerprintExplain))

			.request(new FingerprintPermissionCallback(this));
	}

}
