/*
 * Starts SplashActivity under Robolectric, dismisses the dialog its signature gate shows, and then
 * sets up by hand the countdown timer and skip listener that the gate would otherwise have set up,
 * so each test can drive one splash step on its own. Work that finishes on background threads is
 * waited for by await, which polls a condition while draining the main looper. Both consent tests
 * check their outcome through the shared assertConsentedAndWindowOpened. The boot-image test runs
 * a local BootPageServer and compares the exact requests it recorded.
 */
package com.dorvotra.powerapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ccb.ccbnetpay.platform.CCBWXPayAPI;
import com.dorvotra.powerapp.service.PowerStorage;
import com.dorvotra.zhsw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

import app.download.WebConfig;
import app.splash.server.BootPageServer;
import app.platform.core.ui.PrefsUtils;
import app.ui.handlers.SplashCountDownTimer;
import app.ui.handlers.SplashSkipListener;

/**
 * The splash's own steps, started behind the signature gate (the gate itself refuses under
 * Robolectric: StartTest): countdown and skip, html install, boot image, first-run consent.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashStepsTest {

    /**
     * The splash under test, built again before each test and already past the gate.
     */
    private SplashActivity splash;

    @Before
    public void pastTheGate() {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The gate's dialog is the latest one; dismissing it lets later popupView lookups reach
        // the splash's own dialogs.
        ShadowDialog.getLatestDialog().dismiss();
        // The gate leaves countDownTimer null, as StartTest asserts, so a 5000 ms timer ticking
        // every 1000 ms is set here for the skip path.
        splash.countDownTimer = new SplashCountDownTimer(splash, 5000, 1000);
        // Without this listener a click on timeView would not reach the skip logic.
        splash.timeView.setOnClickListener(new SplashSkipListener(splash));
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 s, and idles the main looper after each sleep so
     * callbacks posted from worker threads run. On timeout it returns without failing and leaves
     * the next assertion to fail. The final idle runs work that was posted just after the
     * condition turned true.
     */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            RootWindow.idle();
        }
        RootWindow.idle();
    }

    /**
     * Searches only the latest shown dialog, so it returns null until the wanted dialog exists and
     * can find a view in a newer dialog.
     */
    private View popupView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void skipRunsTheInitTaskThatInstallsHtmlAndStartsPush() throws Exception {
        File version = new File(splash.getFilesDir(), "html/version.ini");
        splash.timeView.performClick();
        assertEquals(View.GONE, splash.timeView.getVisibility());
        await(() -> WebConfig.baseUrl.equals("file:" + splash.getFilesDir() + "/html/"));
        assertTrue(version.exists());
        assertTrue(new File(splash.getFilesDir(), "html/index.html").exists());
        // The push service is started by action name, so its action is compared rather than its
        // component.
        Intent push = shadowOf(splash.getApplication()).getNextStartedService();
        assertEquals("com.dorvotra.zhsw.PushService", push.getAction());
        await(() -> popupView(R.id.ok_Rl) != null);
        assertNotNull("first run shows the privacy consent", popupView(R.id.ok_Rl));
    }

    @Test
    public void bootImageIsFetchedAndCachedAndAnUnreachableServiceClearsIt() throws Exception {
        // The server answers the info request and then the image. If it is stopped, the second
        // checkForUpdate fails to connect and empties _splash_img, so the finally block must run
        // before that call.
        BootPageServer server = new BootPageServer(19092);
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            server.publish(png.toByteArray());
            String image = server.imageUrl();
            splash.checkForUpdate();
            // Each recorded request reads "METHOD path body". The GET line therefore ends in a
            // space for its empty body, and its path is the image URL cut at the images prefix.
            await(() -> server.requests.size() == 2);
            assertEquals(java.util.List.of("POST " + BootPageServer.INFO + " {\"code\": \"client_bootpage\"}",
                    "GET " + image.substring(image.indexOf(BootPageServer.IMAGES)) + " "), server.requests);
            assertEquals(View.VISIBLE, splash.timeView.getVisibility());
            assertEquals(image, PrefsUtils.getString(splash, "_splash_img"));
        } finally {
            server.stop();
        }
        splash.checkForUpdate();
        await(() -> PrefsUtils.getString(splash, "_splash_img").isEmpty());
        assertEquals("", PrefsUtils.getString(splash, "_splash_img"));
    }

    @Test
    public void agreeingNeedsTheCheckboxThenStoresConsentAndOpensTheRootWindow() {
        // Called directly so the consent dialog shows without waiting for the init task.
        splash.showDialog();
        TextView content = (TextView) popupView(R.id.contentTv);
        // The consent text carries two clickable spans, and the second one starts PrivacyActivity.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[1].onClick(content);
        assertEquals(PrivacyActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // While the box is unchecked, agreeing only toasts and neither stores consent nor opens a
        // window.
        popupView(R.id.ok_Rl).performClick();
        assertEquals("请先阅读并同意用户协议与隐私政策", ShadowToast.getTextOfLatestToast());
        ((CheckBox) popupView(R.id.checkbox)).setChecked(true);
        popupView(R.id.ok_Rl).performClick();
        assertConsentedAndWindowOpened();
    }

    /**
     * Shared by both agreeing paths. Consent clears is_first_open in session 0 storage, sets the
     * pay API app id, starts WindowActivity as the root window on index.html and finishes the
     * splash.
     */
    private void assertConsentedAndWindowOpened() {
        PowerStorage storage = RootWindow.service("pexStorage");
        assertFalse(storage.getBoolItem(0, "is_first_open"));
        assertEquals("YOUR_WECHAT_APP_ID", CCBWXPayAPI.getInstance().getAppId());
        Intent window = shadowOf(splash).getNextStartedActivity();
        assertEquals(WindowActivity.class.getName(), window.getComponent().getClassName());
        assertEquals("root", window.getStringExtra("winid"));
        assertEquals("index.html", window.getStringExtra("winurl"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void decliningAsksAgainWhereConfirmAgreesAndRefuseQuits() {
        splash.showDialog();
        // Declining opens a second prompt, whose confirm button agrees just as the first dialog's
        // button does.
        popupView(R.id.confuse_rl).performClick();
        popupView(R.id.tv_ok).performClick();
        assertConsentedAndWindowOpened();

        // A new splash is needed because the first one is finishing. Refusing on the second prompt
        // finishes it without starting any activity.
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        second.showDialog();
        popupView(R.id.confuse_rl).performClick();
        popupView(R.id.tv_refuse).performClick();
        assertTrue(second.isFinishing());
        assertEquals(null, shadowOf(second).getNextStartedActivity());
    }
}
