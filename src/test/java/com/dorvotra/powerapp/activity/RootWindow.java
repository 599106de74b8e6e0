package com.dorvotra.powerapp.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.Robolectric;

import java.time.Duration;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.download.MainApplication;

/** Opens the root window as SplashActivity.openWindowAndFinish does, behind the signature gate. */
public final class RootWindow {

    private RootWindow() {
    }

    public static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), WindowActivity.class)
                .putExtra("sid", "R.mipmap.sp1").putExtra("winurl", "index.html").putExtra("winid", "root");
    }

    public static ActivityController<WindowActivity> open() {
        ActivityController<WindowActivity> controller = Robolectric.buildActivity(WindowActivity.class, intent()).setup();
        // the page loads after 200 ms, the splash overlay goes after 2 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The WebView of session id 1, the root page. */
    public static WebView page() {
        return MainApplication.getInstance().getServiceManager().getWebView(1);
    }

    @SuppressWarnings("unchecked")
    public static <T> T service(String id) {
        return (T) MainApplication.getInstance().getServiceManager().getService(id);
    }
}
