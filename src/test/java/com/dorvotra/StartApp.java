package com.dorvotra;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;

import com.dorvotra.powerapp.activity.RootWindow;
import com.dorvotra.powerapp.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.TreeSet;

import app.download.MainApplication;

/**
 * The start command (see README): launches the app and its launcher activity under Robolectric,
 * prints what the splash shows, then opens the root window as the splash would behind its
 * signature gate and prints the page and the JavaScript objects bound to it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        System.out.println("application: " + MainApplication.getInstance().getClass().getName());
        Robolectric.buildActivity(SplashActivity.class).setup();
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("splash shows: " + shadowOf(refusal).getTitle() + " [" + refusal.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");

        RootWindow.open();
        WebView page = RootWindow.page();
        System.out.println("root window loaded: " + shadowOf(page).getLastLoadedUrl());
        TreeSet<String> bound = new TreeSet<String>();
        for (String id : MainApplication.getInstance().getServiceManager().mMapServiceBean.keySet()) {
            if (shadowOf(page).getJavascriptInterface(id) != null) bound.add(id);
        }
        if (shadowOf(page).getJavascriptInterface("PowerInit") != null) bound.add("PowerInit");
        System.out.println("JavaScript objects: " + bound);
    }
}
