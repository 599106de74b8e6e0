/*
 * Tests the real-name bridge object that the root page's WebView exposes as "pexRealName", using
 * Robolectric activities and a local gateway server. setUp builds the gateway with the same two
 * keys later passed to init, opens the root window, looks up the bridge, points the region URL at
 * the gateway and resets the SDK's HTTP client. This way every test starts with the SDK aimed at a
 * fresh port. Each test calls a bridge method, plays the SDK screen and the liveness screen by
 * hand through sdkScreen, livePhoto or livenessRefused, and then polls the page's last loaded URL
 * with awaitScript for the javascript callback. tearDown stops the gateway so that its port is
 * released before the next test.
 */
package com.dorvotra.powerapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.dorvotra.powerapp.activity.RootWindow;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.dravelin.ivs.alg.Action;
import com.dravelin.ivs.easy.app.LiveDetectActivity;
import com.meltavan.yyyfb.depend.sdk.activity.RealPersonCertificationActivity;
import com.meltavan.yyyfb.depend.sdk.activity.VerifyWithPictureTokenActivity;
import com.meltavan.yyyfb.depend.sdk.core.Setting;
import com.meltavan.yyyfb.depend.sdk.api.ApiManage;
import com.meltavan.yyyfb.depend.sdk.enumeration.RequestUrl;
import com.meltavan.yyyfb.depend.sdk.gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.sign.player.ResUtil;

/** pexRealName as the root page calls it, against the gateway stand-in; liveness stays behind its licence. */
@RunWith(RobolectricTestRunner.class)
public class PowerRealNameTest {

    /**
     * Identity JSON without its closing brace, so a test can append "}" directly or add a field
     * such as verifyToken before closing it. The replace calls either blank the idCard value or
     * drop the whole entry, which gives two different failures.
     */
    static final String PERSON = "{\"appToken\":\"app-token\",\"fullName\":\"张三\",\"nationality\":\"156\",\"idCardType\":\"1\",\"idCard\":\"110101199001011234\"";

    /**
     * Built with the keys that init receives. Its requests list records each call as the path, a
     * space, then the JSON body, which the assertions read by index and size.
     */
    GatewayServer gateway;
    WindowActivity window;
    PowerRealName pex;

    @Before
    public void setUp() throws Exception {
        gateway = new GatewayServer("enc-key-1", "sign-key-1");
        // open() returns the activity controller, and get() gives the started WindowActivity from
        // which every SDK screen in these tests is launched.
        window = RootWindow.open().get();
        // The bridge is taken from the page's registered javascript interfaces, so the tests drive
        // the same instance the page would call.
        pex = (PowerRealName) shadowOf(RootWindow.page()).getJavascriptInterface("pexRealName");
        // job 1: the page's init(encryptKey, signKey, url) with a region key; the region's gateway is the stand-in
        RequestUrl.QUANGUO_PRO.url = gateway.url();
        // The URL must be assigned before init, because initPointsTheSdkAtTheRegionsGateway
        // checks, right after setUp, that Setting.REQUEST_URL already equals gateway.url().
        pex.init("enc-key-1", "sign-key-1", "quanguo.pro");
        // The SDK reads the address once per process, at its first request; each test's stand-in has a new port.
        ApiManage.initHttp();
    }

    @After
    public void tearDown() {
        // Each setUp builds a new gateway on a new port, so this one must be released here.
        gateway.stop();
    }

    /**
     * Idles the main looper first so that javascript loaded by posted work is visible. Returns
     * null while the page has loaded nothing.
     */
    private static String pageScript() {
        WebView page = RootWindow.page();
        RootWindow.idle();
        return shadowOf(page).getLastLoadedUrl();
    }

    /**
     * The bridge answers only after the gateway replies, so this polls every 10 ms for up to 10 s
     * until the last URL starts with prefix. On timeout it returns whatever was last loaded,
     * possibly null, and the caller's check then fails.
     */
    private static String awaitScript(String prefix) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        String url = pageScript();
        while ((url == null || !url.startsWith(prefix)) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            url = pageScript();
        }
        return url;
    }

    /** The SDK screen the window started, and the liveness screen it asks for. */
    private Activity sdkScreen(Class<? extends Activity> type) {
        // Pops the next activity the window started and fails if it is not of the given type. It
        // then builds that activity from the same intent, so the bridge's extras reach the SDK
        // screen.
        Intent started = shadowOf(window).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** What the liveness screen answers once a licence lets it run; the check itself never passes here. */
    private static void livePhoto(Activity screen) {
        // Feeds RESULT_OK back to the SDK screen with a "result" bundle holding errorCode 0 and
        // liveImage bytes, the shape the screen is given when liveness succeeds.
        Intent live = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(LiveDetectActivity.class.getName(), live.getComponent().getClassName());
        Bundle b = new Bundle();
        b.putInt("errorCode", 0);
        b.putByteArray("liveImage", new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        shadowOf(screen).receiveResult(live, Activity.RESULT_OK, new Intent().putExtra("result", b));
    }

    /** The liveness screen as started: no licence, so it waits; the user goes back. */
    private static void livenessRefused(Activity screen) {
        Intent live = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Building the real LiveDetectActivity is what raises the licence toast. Clicking its
        // return view sets its result, which is then handed to the SDK screen unchanged.
        LiveDetectActivity activity = Robolectric.buildActivity(LiveDetectActivity.class, live).setup().get();
        assertEquals("license is null", ShadowToast.getTextOfLatestToast());
        activity.findViewById(ResUtil.getResId(activity, "id", "htjc_iv_return")).performClick();
        shadowOf(screen).receiveResult(live, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
    }

    @Test
    public void initPointsTheSdkAtTheRegionsGateway() {
        // This passes only because setUp rewrote RequestUrl.QUANGUO_PRO.url before calling init.
        assertEquals(gateway.url(), Setting.REQUEST_URL);
    }

    @Test
    public void onRealNameAnswersThePageFunction() throws Exception {
        // The last argument names the page function that the bridge later loads as
        // "javascript:onReal({...})".
        pex.onRealName(1, PERSON + "}", "onReal");
        livePhoto(sdkScreen(RealPersonCertificationActivity.class));
        String script = awaitScript("javascript:onReal(");
        assertTrue(script, script.startsWith("javascript:onReal({"));
        // Code 0 with verifyResult "1" is the gateway's answer for a complete identity together
        // with a photo.
        assertTrue(script, script.contains("\"code\":0") && script.contains("\"verifyResult\":\"1\""));
        // The first recorded gateway request is the picture verification, given as its path
        // followed by the JSON body.
        assertTrue(gateway.requests.get(0).startsWith("/api/v1.0/idm/natural/verifyWithPicture {"));
    }

    @Test
    public void onRealNameTellsTheGatewayAndLivenessRefusals() throws Exception {
        // the gateway refuses incomplete identity data with its code
        pex.onRealName(1, PERSON.replace("110101199001011234", "") + "}", "onReal");
        // A blank idCard still opens the SDK screen and takes the photo. The refusal comes back
        // from the gateway, so the page receives the gateway's own code 4005 and its message.
        livePhoto(sdkScreen(RealPersonCertificationActivity.class));
        String script = awaitScript("javascript:onReal(");
        assertTrue(script, script.contains("\"code\":4005") && script.contains("\"msg\":\"身份信息不完整\""));

        // without a licence the user leaves the liveness screen; nothing goes to the gateway
        pex.onRealName(1, PERSON + "}", "onRealAgain");
        Activity screen = sdkScreen(RealPersonCertificationActivity.class);
        livenessRefused(screen);
        // Because the liveness exit never reaches the gateway, the page gets code -3000 with an
        // empty data object.
        assertEquals("javascript:onRealAgain({\"msg\":\"检测中断退出\",\"code\":-3000,\"data\":{}})", awaitScript("javascript:onRealAgain("));
        assertTrue(screen.isFinishing());
        // Only the first scenario's request is recorded; the refused liveness check added nothing.
        assertEquals(1, gateway.requests.size());
    }

    @Test
    public void aMissingKeyAnswersTheParameterErrorWithoutLiveness() throws Exception {
        // Removing the idCard key entirely, instead of blanking it, fails the parameter check
        // before any screen opens, and the page gets code -2000.
        pex.onRealName(1, PERSON.replace(",\"idCard\":\"110101199001011234\"", "") + "}", "onReal");
        assertTrue(awaitScript("javascript:onReal(").contains("\"code\":-2000"));
        // PERSON has no verifyToken, so the async call fails the same check;
        // onAsyncRealNameAnswersThePageFunction adds the token to get past it.
        pex.onAsyncRealName(1, PERSON + "}", "onAsync");
        assertTrue(awaitScript("javascript:onAsync(").contains("\"code\":-2000"));
        assertEquals(null, shadowOf(window).getNextStartedActivity());
    }

    @Test
    public void onAsyncRealNameAnswersThePageFunction() throws Exception {
        // Supplying verifyToken routes the call to the token screen, and the gateway request
        // carries it as "token".
        pex.onAsyncRealName(1, PERSON + ",\"verifyToken\":\"vt-1\"}", "onAsync");
        livePhoto(sdkScreen(VerifyWithPictureTokenActivity.class));
        String script = awaitScript("javascript:onAsync(");
        assertTrue(script, script.contains("\"code\":0"));
        assertTrue(gateway.requests.get(0).contains("\"token\":\"vt-1\""));
    }

    @Test
    public void startEasyLiveEndsInTheWindowsDetectionResult() throws Exception {
        // All four permissions are granted here, because easyLiveRules shows that a camera-only
        // grant starts no screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        pex.startEasyLive(1);
        ShadowActivity.IntentForResult started = shadowOf(window).getNextStartedActivityForResult();
        assertEquals(11, started.requestCode);
        assertEquals(LiveDetectActivity.class.getName(), started.intent.getComponent().getClassName());
        String actions = started.intent.getStringExtra("actionList");
        // actionList holds three digits: two different actions from 2 to 5, then 1. For example
        // "421" matches, while "441" and "425" do not.
        assertTrue(actions, actions.matches("[2-5]{2}1") && actions.charAt(0) != actions.charAt(1));

        // no licence: the screen waits; back ends with code 10, which the window only shows
        LiveDetectActivity live = Robolectric.buildActivity(LiveDetectActivity.class, started.intent).setup().get();
        assertEquals("license is null", ShadowToast.getTextOfLatestToast());
        live.findViewById(ResUtil.getResId(live, "id", "htjc_iv_return")).performClick();
        // Backing out of the liveness screen yields code 10. The window only shows its message as
        // a toast, so nothing with detectionResult reaches the page.
        shadowOf(window).receiveResult(started.intent, shadowOf(live).getResultCode(), shadowOf(live).getResultIntent());
        assertEquals("检测中断退出", ShadowToast.getTextOfLatestToast());
        assertFalse(pageScript().contains("detectionResult"));

        // behind the check: an action runs out of time, code 4 reaches the page
        pex.startEasyLive(1);
        started = shadowOf(window).getNextStartedActivityForResult();
        // A copy of the new intent gets actionTimeout 1. The action driven is the first digit of
        // the actionList drawn by the first start, so "421" would pick Action.values()[4].
        live = Robolectric.buildActivity(LiveDetectActivity.class, new Intent(started.intent).putExtra("actionTimeout", 1)).setup().get();
        live.onAction(Action.values()[actions.charAt(0) - '0']);
        // The screen's worker thread sets the result. Joining it and then idling the looper makes
        // the result ready before it is delivered to the window.
        live.thread.join(10000);
        RootWindow.idle();
        shadowOf(window).receiveResult(started.intent, shadowOf(live).getResultCode(), shadowOf(live).getResultIntent());
        String script = pageScript();
        assertTrue(script, script.startsWith("javascript:detectionResult({") && script.contains("\"errorCode\":4"));
    }

    @Test
    public void isCheckWithoutALicenceCallsTheFunctionEmpty() {
        pex.isCheck(1, "onCheck");
        // Without a licence the callback is called with no argument at all.
        assertEquals("javascript:onCheck()", pageScript());
    }

    @Test
    public void easyLiveRules() {
        // a partial grant starts no liveness screen
        new app.bridge.LiveDetectPermissionCallback(pex, window).onGranted(java.util.Collections.singletonList(Manifest.permission.CAMERA), false);
        assertEquals(null, shadowOf(window).getNextStartedActivityForResult());

        // the action digits: spaces dropped, empty is null, and only the asked count is drawn from the set
        assertEquals("[1, 2, 3]", java.util.Arrays.toString(PowerRealName.stringToInts(" 1 2 3")));
        assertEquals(null, PowerRealName.stringToInts(""));
        // Drawing 4 digits from "2345" must yield all four in some order. Sorting them makes the
        // check independent of that order.
        assertEquals("[2, 3, 4, 5]", java.util.Arrays.toString(sorted(pex.randomActions("2345", 4).toString())));

        // a result the screen cancelled tells the page nothing; a live photo goes as errorCode 0 with its bytes
        Intent live = new Intent(window, LiveDetectActivity.class);
        window.startActivityForResult(live, 11);
        // A cancelled result with null data leaves the page untouched. String.valueOf turns a null
        // URL into "null", so the contains call cannot throw.
        shadowOf(window).receiveResult(live, Activity.RESULT_CANCELED, null);
        assertFalse(String.valueOf(pageScript()).contains("detectionResult"));
        Bundle b = new Bundle();
        b.putInt("errorCode", 0);
        b.putString("errorMessage", "活体检测通过");
        b.putByteArray("liveImage", new byte[]{-1, -40, 7});
        window.startActivityForResult(live, 11);
        shadowOf(window).receiveResult(live, Activity.RESULT_OK, new Intent().putExtra("result", b));
        String script = pageScript();
        // The image bytes reach the page as a JSON array of signed values: -1, -40 and 7 stay as
        // written.
        assertTrue(script, script.startsWith("javascript:detectionResult({") && script.contains("\"liveImage\":[-1,-40,7]") && script.contains("\"errorCode\":0"));
    }

    /**
     * Parses a digit string with stringToInts and sorts it in ascending order, so "5243" becomes
     * [2, 3, 4, 5].
     */
    private static int[] sorted(String digits) {
        int[] a = PowerRealName.stringToInts(digits);
        java.util.Arrays.sort(a);
        return a;
    }
}
