package renvevex.ccb.llbt.ccbpaylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.ccb.ccbnetpay.platform.Platform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GovPayTest {
    /**
     * Collects each string given to the listener. JUnit makes a new instance for each test, so
     * every test starts with an empty list.
     */
    private final List<String> results = new ArrayList<>();

    @After
    public void tearDown() {
        // Both setters hold static state; without this reset a later test would still report into
        // an earlier test's list or see its Platform answer.
        SDKWebViewActivity.setListener(null);
        Platform.setAnswer(null);
    }

    private SDKWebViewActivity open(Intent intent) {
        // setup() runs the activity through create, start and resume, so myWebView exists and has
        // loaded the page before any test step.
        ActivityController<SDKWebViewActivity> c = Robolectric.buildActivity(SDKWebViewActivity.class, intent).setup();
        return c.get();
    }

    private static boolean navigate(SDKWebViewActivity a, String url) {
        // Calls the client directly, as if the page had navigated to url; true means the activity
        // handled the URL itself instead of letting the WebView load it.
        return shadowOf(a.myWebView).getWebViewClient().shouldOverrideUrlLoading(a.myWebView, url);
    }

    // the page chooses CCB app pay (03); the CCB SDK answers unpaid; the page's fs:// result reaches the caller
    @Test
    public void callPayUnpaidReachesPageAndCaller() {
        SDKWebViewActivity.setListener(results::add);
        SDKWebViewActivity a = open(new Intent().putExtra("url", "http://127.0.0.1:1/gov/pay.html"));
        WebView wv = a.myWebView;
        assertEquals("http://127.0.0.1:1/gov/pay.html", shadowOf(wv).getLastLoadedUrl());
        // The quoted url's query, with its quotes and "?" stripped, becomes params: here
        // "MERCHANTID=1&ORDERID=O1".
        assertTrue(navigate(a, "js://webview?v=1&url=\"https://127.0.0.1/pay?MERCHANTID=1&ORDERID=O1\"&selectpay=03&pyOrdrNo=P1"));
        assertEquals("MERCHANTID=1&ORDERID=O1", a.params);
        // After the pay call, the screen asks the page for its result by evaluating payResult().
        assertEquals("javascript:payResult()", shadowOf(wv).getLastEvaluatedJavascript());

        assertTrue(navigate(a, "fs://result?ordrStCd=9"));
        // ordrStCd 9 maps to "取消" (cancelled); the later tests show 2 mapping to "成功" (success).
        assertEquals(Collections.singletonList("取消"), results);
        assertEquals("取消", shadowOf(a).getResultIntent().getStringExtra("result"));
        // The result code is RESULT_OK even for a cancelled bill; the outcome travels only in the
        // "result" extra.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    // a paid answer (set by the test) is only reported by the page's own result url; ja:// without history ends
    @Test
    public void paidStatusAndBackResult() {
        SDKWebViewActivity.setListener(results::add);
        SDKWebViewActivity a = open(new Intent().putExtra("url", "http://127.0.0.1:1/gov/pay.html"));
        HashMap<String, String> paid = new HashMap<>();
        paid.put("SUCCESS", "Y");
        Platform.setAnswer(paid);
        navigate(a, "js://webview?v=1&url=\"https://127.0.0.1/pay?ORDERID=O2\"&selectpay=04&pyOrdrNo=P2");
        assertEquals("javascript:payResult()", shadowOf(a.myWebView).getLastEvaluatedJavascript());
        assertTrue(navigate(a, "ja://back?ordrStCd=2"));
        assertEquals(Collections.singletonList("成功"), results);
    }

    // a finger's tap on the resting float button ends the screen with the bill's state (none yet: 未知状态)
    @Test
    public void restingFloatButtonAnswersFirstTap() {
        SDKWebViewActivity.setListener(results::add);
        SDKWebViewActivity a = open(new Intent().putExtra("url", "http://127.0.0.1:1/gov/pay.html"));
        // Runs pending layout and posted work so the float button has a size and a position before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        a.dragFloatActionButton.getLocationInWindow(at);
        // The button's centre in window coordinates, because the events go to the decor view and
        // pass through normal touch dispatch.
        float x = at[0] + a.dragFloatActionButton.getWidth() / 2f, y = at[1] + a.dragFloatActionButton.getHeight() / 2f;
        View root = a.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point 50 ms apart, with no move between them, so the button sees
        // a tap rather than a drag.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The click work may be posted to the main thread, so the looper is run before the result
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // No ordrStCd has arrived in this test, so the state reported is "未知状态" (unknown state).
        assertEquals(Collections.singletonList("未知状态"), results);
        assertTrue(a.isFinishing());
    }

    // back while the page has history only steps back; the bill's state is answered once, when back leaves the screen
    @Test
    public void backStepsThroughPagesBeforeAnswering() {
        SDKWebViewActivity.setListener(results::add);
        SDKWebViewActivity a = open(new Intent().putExtra("url", "http://127.0.0.1:1/gov/pay.html"));
        shadowOf(a.myWebView).setCanGoBack(true);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With history, back only calls goBack once, reports nothing and keeps the screen open.
        assertEquals(1, shadowOf(a.myWebView).getGoBackInvocations());
        assertTrue(results.isEmpty());
        assertTrue(!a.isFinishing());
        shadowOf(a.myWebView).setCanGoBack(false);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Collections.singletonList("未知状态"), results);
        assertTrue(a.isFinishing());
    }

    // toGovPay, version 2: the form is posted and Back_Url is handed on to CCBSDK.onSDKExecutor
    @Test
    public void toGovPayVersion2HandsOnBackUrl() {
        // A plain host activity; toGovPay starts the pay screen from it, and the shadow records
        // that start.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, Object> p = new HashMap<>();
        p.put("url", "http://127.0.0.1:1/gov/entry");
        p.put("versionflag", "2");
        p.put("Tprt_Mode", "1");
        p.put("Tprt_Parm", "A+B");
        p.put("Bsn_Data", "D");
        p.put("Back_Url", "http://127.0.0.1:1/back");
        RenveVexController.getInstance().toGovPay(host, p, results::add);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(SDKWebViewActivity.class.getName(), started.getComponent().getClassName());
        // The start intent carries versionflag through unchanged, so the screen can choose version
        // 2 behaviour.
        assertEquals("2", started.getStringExtra("versionflag"));

        // Opening the captured intent gives the screen the same extras toGovPay built.
        SDKWebViewActivity a = open(started);
        // Calls the JavaScript bridge method the way page script would, on an inner instance bound
        // to this activity.
        a.new MyJavaScriptInterface().onSDKExecutor("ordrStCd=2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1:1/back?ordrStCd=2", shadowOf(a.myWebView).getLastLoadedUrl());
        navigate(a, "fs://result?ordrStCd=2");
        // The listener passed to toGovPay is the one that receives the screen's result.
        assertEquals(Collections.singletonList("成功"), results);
    }

    // toGovPay refuses incomplete version 3 orders and a missing versionflag with a toast, starting nothing
    @Test
    public void toGovPayRefusesIncompleteParams() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, Object> p = new HashMap<>();
        p.put("url", "http://127.0.0.1:1/gov/entry");
        p.put("versionflag", "3");
        p.put("cmdtyOrdrNo", "C1");
        RenveVexController.getInstance().toGovPay(host, p, results::add);
        // Version 3 with only url and cmdtyOrdrNo set is refused as "参数不能为空" (parameters must not
        // be empty).
        assertEquals("参数不能为空", ShadowToast.getTextOfLatestToast());
        p.remove("versionflag");
        RenveVexController.getInstance().toGovPay(host, p, results::add);
        // With no versionflag, the toast names url even though url is still present.
        assertEquals("参数url不能为空", ShadowToast.getTextOfLatestToast());
        // Neither refused call queued a start, so there is no started intent to take.
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
