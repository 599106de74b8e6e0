/*
 * Runs CcbSharedPursePay against a local CcbPayServer whose URL replaces Constant.HTTPURL before
 * each test, with a plain Activity as host. pay() shows a loading dialog. The outcome arrives
 * later, either as a started CcbH5PayActivity or as a JSON string given to the listener. So the
 * tests poll with await, draining the main looper each round, and then check that the dialog has
 * closed.
 */
package com.garvenia.ccbsharedpursesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.ccb.ccbis.CcbPayServer;
import com.garvenia.ccbsharedpursesdk.activity.CcbH5PayActivity;
import com.garvenia.ccbsharedpursesdk.constant.Constant;
import com.garvenia.ccbsharedpursesdk.pay.CcbSharedPursePay;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SharedPurseTest {
    /**
     * A complete order. errorsCloseDialogAndReachListener drops ORDERID from it to get the
     * server's refusal.
     */
    private static final String ORDER = "MERCHANTID=105&POSID=1&BRANCHID=2&ORDERID=O9&PAYMENT=0.01";
    /**
     * Each listener call appends its JSON string here, and the tests read index 0.
     */
    private final List<String> results = new ArrayList<>();
    private CcbPayServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = new CcbPayServer();
        // Constant.HTTPURL is static, so each test points it at its own server's address before
        // paying.
        Constant.HTTPURL = server.url("/CCBIS/ccbMain");
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 500 times at 10 ms, idling the main looper each round. The assignment inside the
     * condition keeps the last check's value for the assertion.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        for (int i = 0; i < 500 && !(ok = done.getAsBoolean()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ok);
    }

    /**
     * The dialog must be showing right after pay() and closed once the listener has answered.
     * Returns the first answer parsed as JSON.
     */
    private JSONObject pay(String params) throws Exception {
        new CcbSharedPursePay.Builder().setActivity(host).setListener(results::add).setParams(params).build().pay();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        await(() -> !results.isEmpty());
        assertFalse(loading.isShowing());
        return new JSONObject(results.get(0));
    }

    // 530551 -> PAYURL -> QRURL -> the pay page; leaving it unpaid reaches the cached listener as a cancel
    @Test
    public void payOpensQrPageAndUnpaidReachesListener() throws Exception {
        new CcbSharedPursePay.Builder().setActivity(host).setListener(results::add).setParams(ORDER).build().pay();
        Dialog loading = ShadowDialog.getLatestDialog();
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the started intent it polled for.
        await(() -> (started[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertFalse(loading.isShowing());
        assertEquals(CcbH5PayActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(server.url("/CCBIS/qr?ORDERID=O9"), started[0].getStringExtra("httpUrl"));

        CcbH5PayActivity page = Robolectric.buildActivity(CcbH5PayActivity.class, started[0]).setup().get();
        assertEquals(started[0].getStringExtra("httpUrl"), shadowOf(page.webView).getLastLoadedUrl());
        // Leaving the page unpaid reports ERRCODE 1 to the listener given at pay() time and
        // finishes the page.
        page.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", new JSONObject(results.get(0)).getString("ERRCODE"));
        assertTrue(page.isFinishing());
    }

    // the server's refusal and a failed connection both close the loading dialog and reach the listener
    @Test
    public void errorsCloseDialogAndReachListener() throws Exception {
        JSONObject refused = pay("MERCHANTID=105&POSID=1&BRANCHID=2&PAYMENT=0.01");
        assertEquals("0130Z1101001", refused.getString("ERRCODE"));

        // The refusal's answer is cleared so that pay() reads the failure's answer at index 0.
        results.clear();
        // With the server stopped the connection fails, which gives ERRCODE -1 with a message.
        server.stop();
        JSONObject failed = pay(ORDER);
        assertEquals("-1", failed.getString("ERRCODE"));
        assertNotNull(failed.getString("ERRMSG"));
    }
}
