package com.dorvotra.powerapp;

import android.webkit.JavascriptInterface;

import app.shell.ActivityProvider;

public class PowerShare extends ActivityProvider {
	@JavascriptInterface
	public void share(int sid, String title, String text, String linkUrl, String linkTiile, String linkText) {
	}

}
