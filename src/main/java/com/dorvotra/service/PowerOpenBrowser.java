/*
 * Lets page script open a URL in another app for the window identified by a handle; an unknown
 * handle does nothing.
 */
package com.dorvotra.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.dorvotra.powerapp.activity.WindowActivity;

import app.shell.ActivityProvider;

public class PowerOpenBrowser extends ActivityProvider {
    @JavascriptInterface
    public void openBrowser(int handle, String url) {
        Activity act = (WindowActivity) getActivity(handle);
        if (act == null) {
            return;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // BROWSABLE limits matches to activities that accept links, and clearing component and
        // selector leaves resolution to action, data and category.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        act.startActivity(intent);
    }
}
