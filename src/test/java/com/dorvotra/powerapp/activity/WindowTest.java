/*
 * Opens the root WindowActivity through RootWindow before each test and calls its PowerWindow
 * service through the object the page has bound as pexWindow, passing session id 1 as the page
 * does. Most service calls post to the main looper, so results are read only after idling it,
 * through lastUrl or later. Calls that block for an answer run on a separate thread in
 * fromBridgeThread while the test keeps the looper moving. The checks cover the javascript: URLs
 * loaded into the page, the dialogs and toasts shown, the activities started, and permission
 * results fed straight into the PermissionFragment.
 */
package com.dorvotra.powerapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvotra.powerapp.service.PowerLog;
import com.dorvotra.powerapp.service.PowerStorage;
import com.dorvotra.powerapp.service.PowerWindow;
import com.dorvotra.zhsw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import app.download.WebConfig;
import app.webview.PowerWebChromeClient;
import app.webview.PowerWebViewClient;
import app.webview.WebViewController;

/** The root window, its message pump, and the window, storage and log services, driven as the page drives them. */
@RunWith(RobolectricTestRunner.class)
public class WindowTest {

    /**
     * Kept so tests can pause, resume or destroy the root window.
     */
    private ActivityController<WindowActivity> controller;
    private WindowActivity window;
    private WebView page;
    /**
     * Taken from the page's bindings, so each call follows the same path as a call from the page.
     */
    private PowerWindow pw;

    @Before
    public void openRootWindow() {
        controller = RootWindow.open();
        window = controller.get();
        page = RootWindow.page();
        pw = (PowerWindow) shadowOf(page).getJavascriptInterface("pexWindow");
    }

    /**
     * Advances the main looper's clock by ms and runs the delayed tasks that fall due.
     */
    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Idles first, so posted loads have run before the URL is read.
     */
    private static String lastUrl(WebView view) {
        RootWindow.idle();
        return shadowOf(view).getLastLoadedUrl();
    }

    /** A page call that waits for the window's answer runs on the JavaScript bridge thread, not the main one. */
    private static <T> T fromBridgeThread(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<T>(call);
        new Thread(task).start();
        // Waits up to 200 times at 10 ms and idles the main looper each round. The call blocks
        // until the main thread answers, so without idling it would never finish.
        for (int i = 0; i < 200 && !task.isDone(); i++) {
            Thread.sleep(10);
            RootWindow.idle();
        }
        // Fails here with a message instead of hanging in task.get.
        assertTrue("the page call returned", task.isDone());
        // If the call threw, get rethrows it wrapped in ExecutionException.
        return task.get();
    }

    @Test
    public void rootWindowLoadsTheStartPageBindsServicesAndRunsOnload() {
        assertEquals(WebConfig.baseUrl + "index.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.LAYER_TYPE_SOFTWARE, page.getLayerType());
        assertNotNull(shadowOf(page).getJavascriptInterface("pexStorage"));
        WebViewController init = (WebViewController) shadowOf(page).getJavascriptInterface("PowerInit");
        assertEquals(1, init.powerInit());
        // powerInit returns 1, the root page's session id, and posts the onload script. The window
        // builds that URL with the javascript: prefix twice.
        assertEquals("javascript:javascript:window.pexOnload()", lastUrl(page));
        // the splash overlay is gone after 2 s, and the root view lost its 1px bottom margin
        assertNull(window.splashImage.getParent());
        assertEquals(0, ((RelativeLayout.LayoutParams) window.rootRefreshView.getLayoutParams()).bottomMargin);
    }

    @Test
    public void emptySplashSidOpensWithoutAnImage() {
        // An empty sid must leave the overlay without a drawable instead of failing the image
        // lookup.
        WindowActivity second = Robolectric.buildActivity(WindowActivity.class, RootWindow.intent().putExtra("sid", "")).setup().get();
        assertNull(second.splashImage.getDrawable());
    }

    @Test
    public void backOnceToastsReportedKeysGoToThePageAndPauseResumeAreTold() {
        // A first back press only toasts. After setReportKey(1, 0, 1), the next press goes to the
        // page as onKeyPressed(0) instead.
        window.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次返回退出系统", ShadowToast.getTextOfLatestToast());
        pw.setReportKey(1, 0, 1);
        window.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:window._PowerWindow.onKeyPressed(0)", lastUrl(page));
        // Pausing and resuming the controller posts onPause and onResume to the page.
        controller.pause();
        assertEquals("javascript:window._PowerWindow.onPause()", lastUrl(page));
        controller.resume();
        assertEquals("javascript:window._PowerWindow.onResume()", lastUrl(page));
    }

    @Test
    public void backTwiceExitsThroughPexWidgetOne() {
        // The second back press calls System.exit. This manager records the status and throws, so
        // the test JVM survives, and it allows every other permission so the old manager can be
        // put back.
        SecurityManager old = System.getSecurityManager();
        final List<Integer> exits = new ArrayList<Integer>();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission perm) { }
            @Override public void checkExit(int status) { exits.add(status); throw new SecurityException("exit"); }
        });
        try {
            window.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            window.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(old);
        }
        // Exactly one exit was requested, and the window was already finishing by then.
        assertEquals(1, exits.size());
        assertTrue(window.isFinishing());
    }

    @Test
    public void popoversOpenResizeHideComeBackTakeScriptsAndClose() {
        // The popover's page loads after a delay, so later(200) must run before webViewsById holds
        // it.
        pw.openPopover(1, "pop", "pop", "pop.html", "", 10, 20, 100, 50, 0, 0);
        later(200);
        WebView pop = window.webViewsById.get("pop");
        assertEquals(WebConfig.baseUrl + "pop.html", shadowOf(pop).getLastLoadedUrl());
        pw.evaluatePopoverScript(1, "", "pop", "a()");
        RootWindow.idle();
        assertEquals("javascript:a()", shadowOf(pop).getLastLoadedUrl());
        assertTrue(window.layoutParamsByView.get(pop).width > 0);
        // The popover has its own session id, read from its PowerInit object; hide and
        // bringToFront take that id, not the root's.
        int popSid = ((WebViewController) shadowOf(pop).getJavascriptInterface("PowerInit")).getSessionId();
        pw.setPopoverFrame(1, "pop", 0, 0, 200, 80);
        RootWindow.idle();
        // The frame width is given in dp, so the stored width is dpToPx of 200 on this display.
        assertEquals(pw.dpToPx(window, 200), window.layoutParamsByView.get(pop).width);
        pw.hide(popSid);
        RootWindow.idle();
        // Hiding makes the popover's pull-to-refresh wrapper invisible; bringing it to the front
        // shows the wrapper again and posts onResume to the popover.
        assertEquals(View.INVISIBLE, window.getPullRefreshViews().get(pop).getVisibility());
        pw.bringToFront(popSid);
        assertEquals("javascript:javascript:window._PowerWindow.onResume()", lastUrl(pop));
        assertEquals(View.VISIBLE, window.getPullRefreshViews().get(pop).getVisibility());
        pw.closePopover(1, "pop");
        RootWindow.idle();
        // Closing removes the popover from webViewsById.
        assertNull(window.webViewsById.get("pop"));
    }

    @Test
    public void framesLoadGoBackAndAnswerWithoutHanging() throws Exception {
        pw.setFrameUrl(1, "", "root", "other.html");
        // The frame URL is resolved against WebConfig.baseUrl.
        assertEquals(WebConfig.baseUrl + "other.html", lastUrl(page));
        // An unknown frame, or a step of -5 past the history, answers false or an empty string
        // instead of blocking the bridge thread.
        assertEquals(Boolean.FALSE, fromBridgeThread(() -> pw.checkFrameCanGoBack(1, "", "nosuchframe", -1)));
        assertEquals("", fromBridgeThread(() -> pw.getFrameGoBack(1, "", "nosuchframe", -1)));
        assertEquals("", fromBridgeThread(() -> pw.getFrameGoBack(1, "", "root", -5)));
        assertEquals(Boolean.FALSE, fromBridgeThread(() -> pw.checkFrameCanGoBack(1, "", "root", -5)));
        pw.evaluateScript(1, "root", 0, "b()");
        // evaluateScript loads the script into the root page as a javascript: URL.
        assertEquals("javascript:b()", lastUrl(page));
    }

    @Test
    public void windowsOpenListCloseAllKeepsRootAndOpenUrlLeavesTheApp() {
        pw.open(1, "second", "second.html", 1, 0);
        RootWindow.idle();
        // open only starts an activity. The test builds the new window from the started intent,
        // and the window is registered once that window is set up.
        Intent started = shadowOf(window).getNextStartedActivity();
        assertEquals("second", started.getStringExtra("winid"));
        WindowActivity second = Robolectric.buildActivity(WindowActivity.class, started).setup().get();
        assertTrue(pw.isWindowOpened(1, "second"));

        // R.string.hardwaregui lists detail.html; a closed window leaves the registry, a newer one of its id stays
        WindowActivity.hardwareGuiUrls.put("detail.html", "detail.html");
        // While detail.html is in hardwareGuiUrls, the window uses a hardware layer. The entry is
        // removed right after both windows are built so it does not linger in the static map.
        pw.open(1, "detail", "detail.html", 1, 0);
        RootWindow.idle();
        Intent detail = shadowOf(window).getNextStartedActivity();
        ActivityController<WindowActivity> older = Robolectric.buildActivity(WindowActivity.class, detail).setup();
        // Two windows share the id detail. Destroying the older one leaves the id registered
        // because the newer one is still open.
        ActivityController<WindowActivity> newer = Robolectric.buildActivity(WindowActivity.class, detail).setup();
        WindowActivity.hardwareGuiUrls.remove("detail.html");
        assertEquals(View.LAYER_TYPE_HARDWARE, newer.get().mWebView.getLayerType());
        older.pause().stop().destroy();
        assertTrue(pw.isWindowOpened(1, "detail"));
        // close takes the newer window's own session id, and the id leaves the registry only after
        // that window is destroyed as well.
        pw.close(((WebViewController) shadowOf(newer.get().mWebView).getJavascriptInterface("PowerInit")).getSessionId(), 0);
        assertTrue(newer.get().isFinishing());
        newer.pause().stop().destroy();
        assertFalse(pw.isWindowOpened(1, "detail"));

        // closeAll finishes the other windows but keeps the root one.
        pw.closeAll(1);
        assertTrue(second.isFinishing());
        assertFalse(window.isFinishing());
        pw.openUrl(1, "http://127.0.0.1/x");
        // openUrl leaves the app through an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(window).getNextStartedActivity().getAction());
    }

    @Test
    public void loadingBoxToastConfirmAndDatePickerAnswerThePage() {
        // Type 1 shows a loading dialog holding the text until closeToast; type 0 shows a plain
        // toast.
        pw.toast(1, 1, "加载中", 0);
        Dialog box = ShadowDialog.getLatestDialog();
        assertTrue(box.isShowing());
        assertEquals("加载中", ((TextView) box.findViewById(R.id.loadingTv)).getText().toString());
        pw.closeToast(1);
        assertFalse(box.isShowing());
        pw.toast(1, 0, "done", 1000);
        assertEquals("done", ShadowToast.getTextOfLatestToast());

        pw.confirm(1, "t", "m", new String[] {"ok", "later"});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The neutral button maps to the second label, so the page is called back with index 1.
        assertEquals("javascript:javascript:PowerWindow.cbConfirm(1);", lastUrl(page));

        // The month is zero-based, as in DatePickerDialog, so month 0 and day 5 of 2024 are
        // answered as '2024-01-05'.
        pw.openDatePicker(1, 2024, 0, 5);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(lastUrl(page).contains("cbOpenDatePicker('2024-01-05')"));
    }

    @Test
    public void statusBarLookAndPullToRefresh() {
        // The colour string becomes the status bar colour with full alpha, and true turns on light
        // status bar icons; setStatusBarDarkTheme with 0 clears that flag again.
        pw.setTitleBarColor(1, "#336699", true);
        RootWindow.idle();
        assertEquals(0xff336699, window.getWindow().getStatusBarColor());
        assertTrue((window.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        pw.setStatusBarDarkTheme(1, 0);
        RootWindow.idle();
        assertEquals(0, window.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // With pulling enabled, a drag from y 0 to y 400 on the root refresh view reports
        // onPullScreen('1'). After resetPullState, the same drag reports it again.
        pw.setEnablePullScreen(1, "1");
        View pull = window.rootRefreshView;
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 400, 0));
        assertEquals("javascript:javascript:window._PowerWindow.onPullScreen('1')", lastUrl(page));
        pw.resetPullState(1, "1");
        RootWindow.idle();
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_DOWN, 10, 0, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10, 400, 0));
        assertEquals("javascript:javascript:window._PowerWindow.onPullScreen('1')", lastUrl(page));
    }

    @Test
    public void storageKeepsItemsAndLogWritesThePageLines() {
        PowerStorage storage = (PowerStorage) shadowOf(page).getJavascriptInterface("pexStorage");
        // Cleared first so the counts start from zero.
        storage.clear(1);
        storage.setItem(1, "k", "v");
        storage.setItem(1, "k2", "v2");
        assertEquals("v", storage.getItem(1, "k"));
        assertEquals(2, storage.getItemCount(1));
        storage.removeItem(1, "k");
        assertEquals(1, storage.getItemCount(1));
        assertEquals(-1, storage.getTotalSize(1));
        storage.clear(1);
        assertEquals(0, storage.getItemCount(1));

        PowerLog log = (PowerLog) shadowOf(page).getJavascriptInterface("pexLog");
        // Clears the log buffer so only these lines are read. Every level, including log and
        // debug, is written under the JAVASCRIPT tag in call order.
        ShadowLog.clear();
        log.log("a");
        log.info("b");
        log.warn("c");
        log.error("d");
        log.debug("e");
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JAVASCRIPT")) lines.add(item.msg);
        assertEquals(List.of("a", "b", "c", "d", "e"), lines);
    }

    @Test
    public void webViewClientOpensAppsShowsTheErrorPageAndProceedsOnlyForItsSslHosts() {
        PowerWebViewClient client = (PowerWebViewClient) shadowOf(page).getWebViewClient();
        // A tel URL is taken over and handed to an activity carrying it as data.
        assertTrue(client.shouldOverrideUrlLoading(page, "tel://10086"));
        assertEquals(Uri.parse("tel://10086"), shadowOf(window).getNextStartedActivity().getData());
        // The error page loads after a delay, hence later(600), and the failing URL is kept in
        // session 0 storage.
        client.onReceivedError(page, -2, "offline", "http://127.0.0.1:1/a.html");
        later(600);
        assertEquals(WebConfig.baseUrl + "error.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("http://127.0.0.1:1/a.html", ((PowerStorage) RootWindow.service("pexStorage")).getItem(0, "failingUrl"));

        final List<String> answers = new ArrayList<String>();
        // Records the client's answers; only the first host is let through, and the second is
        // cancelled.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override public void proceed() { answers.add("proceed"); }
            @Override public void cancel() { answers.add("cancel"); }
        };
        client.onReceivedSslError(page, handler, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, "https://a.taxapp.example/x"));
        client.onReceivedSslError(page, handler, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, "https://other.example/x"));
        assertEquals(List.of("proceed", "cancel"), answers);
    }

    @Test
    public void chromeClientShowsAlertsTheReloadBarAndAnswersTheFileChooser() throws Exception {
        PowerWebChromeClient chrome = (PowerWebChromeClient) shadowOf(page).getWebChromeClient();
        // A null result still shows the message in an AlertDialog.
        chrome.onJsAlert(page, "", "hello", null);
        assertEquals("hello", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // a slow page: closing its loading box leaves the reload bar, whose text loads the page again
        shadowOf(page).pushEntryToHistory("http://127.0.0.1:1/slow.html");
        // Progress 0 starts the slow-load wait, and the loading box shows after 1000 ms. Closing
        // the box brings up the reload bar; clicking its text reloads the last history entry and
        // removes the bar, leaving toolbarView null.
        chrome.onProgressChanged(page, 0);
        later(1000);
        Dialog box = ShadowDialog.getLatestDialog();
        assertEquals("正在加载...", ((TextView) box.findViewById(R.id.loadingTv)).getText().toString());
        box.findViewById(R.id.imageButton1).performClick();
        assertFalse(box.isShowing());
        TextView reload = (TextView) chrome.toolbarView.findViewById(R.id.txt_reload);
        assertEquals("页面加载失败，点击重新加载", reload.getText().toString());
        reload.performClick();
        assertEquals("http://127.0.0.1:1/slow.html", shadowOf(page).getLastLoadedUrl());
        assertNull(chrome.toolbarView);

        // With all three permissions granted, the chooser starts at once with request code 99.
        shadowOf(window.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        final List<Uri[]> chosen = new ArrayList<Uri[]>();
        chrome.onShowFileChooser(page, chosen::add, null);
        RootWindow.idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(window).getNextStartedActivityForResult();
        assertEquals(99, chooser.requestCode);
        // the camera offered in the chooser wrote its photo
        java.io.File photo = new java.io.File(window.cameraPhotoPath);
        // Writes bytes to the path the window chose for the camera photo.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            out.write(new byte[] {1, 2, 3});
        }
        // An OK result with an empty intent is answered once, with the camera photo's file URI.
        shadowOf(window).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        assertEquals(1, chosen.size());
        assertEquals(Uri.fromFile(photo), chosen.get(0)[0]);
    }

    // camera granted, storage refused: the page's file request is answered empty instead of left waiting
    @Test
    public void fileChooserAnswersThePageWhenOnlySomePermissionsAreGranted() {
        PowerWebChromeClient chrome = (PowerWebChromeClient) shadowOf(page).getWebChromeClient();
        final List<Uri[]> chosen = new ArrayList<Uri[]>();
        chrome.onShowFileChooser(page, chosen::add, null);
        RootWindow.idle();
        // Nothing is granted yet, so a permission request activity starts, and its names extra
        // lists CAMERA first.
        String[] asked = shadowOf(window).getNextStartedActivityForResult().intent
                .getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals("android.permission.CAMERA", asked[0]);
        int[] results = new int[asked.length];
        java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
        results[0] = android.content.pm.PackageManager.PERMISSION_GRANTED;
        // Results go straight to the PermissionFragment, with CAMERA granted and the rest denied.
        for (android.app.Fragment f : window.getFragmentManager().getFragments()) {
            if (f instanceof permissions.PermissionFragment) f.onRequestPermissionsResult(0, asked, results);
        }
        RootWindow.idle();
        assertEquals(1, chosen.size());
        // The page gets a single null answer, so its callback does not stay pending.
        assertNull(chosen.get(0));
        // granting the rest in the settings opens no chooser whose pick would reach nobody
        ShadowDialog.getLatestDialog().findViewById(com.dorvotra.yygljar.R.id.tv_setting).performClick();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(window).getNextStartedActivityForResult().intent.getAction());
        shadowOf(window.getApplication()).grantPermissions(asked);
        // After a grant in settings, pausing and resuming the window starts no new chooser.
        controller.pause().resume();
        assertNull(shadowOf(window).getNextStartedActivityForResult());
    }

    // a request made with no callback still takes its tip popup down once granted
    @Test
    public void aGrantWithNoCallbackDismissesTheTip() {
        // request(null) passes no callback, while the interceptor shows a tip popup using the
        // camera explanation string.
        permissions.PermissionRequest.with(window).permission(android.Manifest.permission.CAMERA)
                .interceptor(new app.ui.PermissionRequester().setDescriptionResId(R.string.permissionCameraExplain)).request(null);
        RootWindow.idle();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        String[] asked = {android.Manifest.permission.CAMERA};
        for (android.app.Fragment f : window.getFragmentManager().getFragments()) {
            if (f instanceof permissions.PermissionFragment) f.onRequestPermissionsResult(0, asked, new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        }
        RootWindow.idle();
        // A grant with no callback still dismisses the tip popup.
        assertFalse(tip.isShowing());
    }
}
