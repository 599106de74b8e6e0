/*
 * Builds a plain-text send Intent from page arguments and opens the system chooser, using title as
 * both the subject and the chooser heading.
 */
package com.dorvotra.powerapp;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.dorvotra.powerapp.activity.WindowActivity;

import app.shell.ActivityProvider;

public class PowerShare extends ActivityProvider {
	@JavascriptInterface
	public void share(int sid, String title, String text, String linkUrl, String linkTiile, String linkText) {
		Activity act = (WindowActivity) getActivity(sid);
		StringBuilder body = new StringBuilder();
		// Non-empty parts are joined with newlines in the order text, title, link text, url. For
		// example, "Hi", "", null and "u" give "Hi\nu", with no leading or doubled newline.
		for (String part : new String[] { text, linkTiile, linkText, linkUrl }) {
			if (!TextUtils.isEmpty(part)) {
				body.append(body.length() == 0 ? "" : "\n").append(part);
			}
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, body.toString());
		act.startActivity(Intent.createChooser(send, title));
	}

}
