/*
 * Lets a page drive fingerprint authentication through one shared FingerprintAuth helper.
 * onFingerprintLogin installs a LoginResultCallback that holds the activity and cmdName, then
 * starts authentication. Because the helper is shared, a new login replaces the previous callback.
 * onCancel and onIntentSettings just forward to the helper.
 */
package com.dorvotra.powerapp.service;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.dorvotra.powerapp.activity.WindowActivity;

import app.shell.ActivityProvider;
import app.bridge.LoginResultCallback;
import app.ui.FingerprintAuth;

public class PowerFingerprintLogin extends ActivityProvider {

	public FingerprintAuth helper = new FingerprintAuth();

	@JavascriptInterface
	public void onFingerprintLogin(int sid, final String cmdName) {
		final WindowActivity activity = (WindowActivity) this.getActivity(sid);
		if(activity == null) return;

		helper.setResult(new LoginResultCallback(this,activity,cmdName));
		helper.authenticate2(activity);
	}

	@JavascriptInterface
	public void onCancel() {
		helper.onCancel();
	}

	@JavascriptInterface
	public void onIntentSettings(int sid) {
		final Activity activity = this.getActivity(sid);
		helper.openFingerprintSettings(activity);
	}
}
