/*
 * Calls each payment and share service through the service manager the same way the root page
 * does. It then checks two things: what the window or the application started, and the last script
 * loaded into the root page's WebView. Before each test the root window is opened and page sid 1
 * is taken, so every callback is read from that one view. UPPayAssistEx keeps its answer in static
 * state, and it is reset to cancel after each test so that an answer set in one test cannot reach
 * the next.
 */
package com.dorvotra.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;

import com.dorvotra.abcpay.service.ABCPayService;
import com.dorvotra.ccbpay.service.CCBPayService;
import com.dorvotra.powerapp.ABCPayEntryActivity;
import com.dorvotra.powerapp.PowerShare;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.unionpay.UPPayAssistEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.download.MainApplication;
import renvevex.ccb.llbt.ccbpaylibrary.SDKWebViewActivity;

/** Payment and share services called as the root page (sid 1) calls them. */
@RunWith(RobolectricTestRunner.class)
public class PayServicesTest {
    /**
     * A fresh root window for each test. Started activities and delivered results are read from
     * its shadow.
     */
    private WindowActivity window;
    /**
     * The root page's WebView, sid 1. Every service call below passes 1 as its first argument, so
     * each callback script lands here.
     */
    private WebView page;

    @Before
    public void openWindow() {
        window = com.dorvotra.powerapp.activity.RootWindow.open().get();
        page = MainApplication.getInstance().getServiceManager().getWebView(1);
    }

    /**
     * Resetting the static answer to cancel gives the first round trip in
     * unionPayResultReachesPage the default it expects, payResult(2).
     */
    @After
    public void reset() {
        UPPayAssistEx.setAnswer("cancel");
    }

    /**
     * Looks up services by the same string ids the page uses. Callers cast the result to the
     * concrete service class.
     */
    private Object service(String id) {
        return MainApplication.getInstance().getServiceManager().getService(id);
    }

    /**
     * Callback scripts reach the view through the main looper, so the looper is drained first.
     * Without idle() an older or null URL would be read.
     */
    private String lastScript() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page).getLastLoadedUrl();
    }

    /**
     * Makes the package resolvable in the shadow package manager, so services that probe for it go
     * on to an explicit launch instead of the not-installed path.
     */
    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.signatures = new android.content.pm.Signature[] {new android.content.pm.Signature("0102")}; // not the vendor's certificate
        shadowOf(MainApplication.getInstance().getPackageManager()).installPackage(info);
    }

    /**
     * One full round trip. pay() must start the control with UPPayAssistEx.REQUEST_CODE. The
     * control is then built from that same intent, and its result code and intent are handed back
     * to the window, which writes payResult into the page.
     */
    private void payAndReturn(String tn, String mode) {
        ((PowerPay) service("pexPay")).pay(1, "", "", tn, mode);
        org.robolectric.shadows.ShadowActivity.IntentForResult sent = shadowOf(window).getNextStartedActivityForResult();
        assertEquals(UPPayAssistEx.REQUEST_CODE, sent.requestCode);
        Activity uppay = Robolectric.buildActivity(com.unionpay.uppay.PayActivity.class, sent.intent).setup().get();
        shadowOf(window).receiveResult(sent.intent, shadowOf(uppay).getResultCode(), shadowOf(uppay).getResultIntent());
    }

    // pexPay.pay -> UnionPay control -> request 100 -> payResult in the page: cancel 2, success 0, fail 1
    @Test
    public void unionPayResultReachesPage() {
        // The same TN is paid three times, and the answer is changed between rounds. With cancel,
        // success and fail the page receives 2, 0 and 1 in turn.
        payAndReturn("TN2026", "01");
        assertEquals("javascript:payResult(2)", lastScript());
        UPPayAssistEx.setAnswer("success");
        payAndReturn("TN2026", "01");
        assertEquals("javascript:payResult(0)", lastScript());
        UPPayAssistEx.setAnswer("fail");
        payAndReturn("TN2026", "01");
        assertEquals("javascript:payResult(1)", lastScript());
    }

    // ABCPay.callBank -> bank app by explicit intent; its return through ABCPayEntryActivity -> PowerABCPay.onState
    @Test
    public void abcPayLaunchesBankAndReturnReachesPage() {
        // Without this package, callBank only toasts and starts nothing, as
        // abcPayWithoutBankAppToasts checks.
        install("com.android.bankabc");
        ((ABCPayService) service("ABCPay")).callBank(1, "TOKEN-1");
        // The bank launch is explicit. It carries the token and the name of the entry activity
        // that the bank returns to.
        Intent bank = shadowOf(window).getNextStartedActivity();
        assertEquals("com.android.bankabc", bank.getComponent().getPackageName());
        assertEquals("TOKEN-1", bank.getStringExtra("tokenID"));
        assertEquals(ABCPayEntryActivity.class.getName(), bank.getStringExtra("callbackClassName"));

        // The bank's return is played by starting ABCPayEntryActivity with from_bankabc_param. Its
        // first intent is forwarded to the page as PowerABCPay.onState.
        ActivityController<ABCPayEntryActivity> entry = Robolectric.buildActivity(ABCPayEntryActivity.class,
                new Intent().putExtra("from_bankabc_param", "STATUS=0000")).setup();
        assertEquals("javascript:javascript:PowerABCPay.onState('STATUS=0000');", lastScript());
        // newIntent covers a return that reaches an entry activity already running. The single
        // quotes in STATUS='9' come out as \' so the JS string literal is not broken.
        entry.newIntent(new Intent().putExtra("from_bankabc_param", "STATUS='9'"));
        assertEquals("javascript:javascript:PowerABCPay.onState('STATUS=\\'9\\'');", lastScript());
    }

    // without the bank app the page's call ends in the toast, nothing is started
    @Test
    public void abcPayWithoutBankAppToasts() {
        ((ABCPayService) service("ABCPay")).callBank(1, "TOKEN-1");
        assertEquals("没安装农行掌银，或已安装农行掌银版本不支持", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(window).getNextStartedActivity());
    }

    // CCBPay.callPay -> SDKWebViewActivity -> the page's fs:// result -> PowerCCBPay.onState
    @Test
    public void ccbPayResultReachesPage() {
        ((CCBPayService) service("CCBPay")).callPay(1, "http://127.0.0.1:1/gov/pay.html");
        // callPay starts the SDK's web view activity. Building that activity from the sent intent
        // gives it exactly the extras callPay put in.
        Intent sdk = shadowOf(window).getNextStartedActivity();
        SDKWebViewActivity pay = Robolectric.buildActivity(SDKWebViewActivity.class, sdk).setup().get();
        shadowOf(pay.myWebView).getWebViewClient().shouldOverrideUrlLoading(pay.myWebView, "fs://r?ordrStCd=9");
        assertEquals("javascript:javascript:PowerCCBPay.onState('取消');", lastScript());
    }

    // pexWXShare.share / onOpenApplet through the WeChat OpenSDK: the share goes to WeChat by explicit intent, thumbnail through the image loader
    @Test
    public void weChatShareAndMiniProgram() throws Exception {
        File pic = new File(MainApplication.getInstance().getCacheDir(), "thumb.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The installed package's signature is not the one the OpenSDK checks for. The share still
        // goes out, but the applet call is refused.
        install("com.tencent.mm");
        PowerWXShare wx = (PowerWXShare) service("pexWXShare");
        // The scene argument "1" arrives as the integer 1 in _wxapi_sendmessagetowx_req_scene.
        wx.share(1, "http://127.0.0.1:1/a.html", "T", "D", "", "file://" + pic.getPath(), "1");
        // The share is started from the application context rather than the window, so the
        // application's shadow is queried.
        Intent sent = shadowOf(MainApplication.getInstance()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        assertEquals(1, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertEquals("http://127.0.0.1:1/a.html", sent.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertNotNull(sent.getByteArrayExtra("_wxobject_thumbdata"));

        // The mini program goes through the OpenSDK's signature check of the installed WeChat: an app not signed
        // with WeChat's certificate is refused and nothing is started.
        wx.onOpenApplet(1, "pages/index/index", "gh_0001");
        // Both queues are checked, since the share used the application's queue. A refused applet
        // must start nothing on either one.
        assertNull(shadowOf(window).getNextStartedActivity());
        assertNull(shadowOf(MainApplication.getInstance()).getNextStartedActivity());
    }

    // pexShare.share -> the system share chooser with the text and the link
    @Test
    public void systemShareOpensChooser() {
        ((PowerShare) service("pexShare")).share(1, "Title", "Text", "http://127.0.0.1:1/x", "Link", "");
        // share wraps an ACTION_SEND intent in a chooser, and the inner intent is read back from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(window).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Title", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // EXTRA_TEXT holds the text, the link title and the URL, in that order, one per line.
        assertArrayEquals(new String[] {"Text", "Link", "http://127.0.0.1:1/x"}, send.getStringExtra(Intent.EXTRA_TEXT).split("\n"));
        // Only the text/ prefix is fixed, so any text MIME type passes.
        assertTrue(send.getType().startsWith("text/"));
    }
}
