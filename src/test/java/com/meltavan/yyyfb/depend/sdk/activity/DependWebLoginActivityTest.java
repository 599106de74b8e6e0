/*
 * Opens DependWebLoginActivity the way CredibleAuthSDK.h5Login starts it, against a local
 * GatewayServer and CertServer. The page's side of the JS bridge is played by calling the
 * NativeSide interface directly. call() sends a handler name, data and a fresh callback id, then
 * polls the main looper until the WebView's last evaluated script answers that id, and unpacks the
 * JSON. setUp must point RequestUrl.QUANGUO_PRO at the gateway, register the keys the gateway was
 * built with, and re-init HTTP, all before h5Login starts the page.
 */
package com.meltavan.yyyfb.depend.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.meltavan.yyyfb.depend.sdk.core.Callback;
import com.meltavan.yyyfb.depend.sdk.core.CredibleAuthSDK;
import com.meltavan.yyyfb.depend.sdk.core.DependResult;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.H5LoginParam;
import com.meltavan.yyyfb.depend.sdk.entity.resultentity.LoginResult;
import com.meltavan.yyyfb.depend.sdk.api.ApiManage;
import com.meltavan.yyyfb.depend.sdk.enumeration.RequestUrl;
import com.meltavan.yyyfb.depend.sdk.gateway.GatewayServer;
import com.meltavan.yyyfb.depend.sdk.ifaa.IFAAConst;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DependWebLoginActivityTest {

    /**
     * Local gateway, built with the same encryption and signing keys that registerApp is given
     * below.
     */
    GatewayServer gateway;
    DependWebLoginActivity page;
    /**
     * The Java object that the page's bridge script calls into. Sending on it acts as the page's
     * JavaScript.
     */
    BridgeWebView.NativeSide bridge;
    /**
     * Every result the SDK callback receives. closePage leaves its LoginResult at index 0.
     */
    final List<DependResult<?>> answers = new ArrayList<>();
    /**
     * Counter for callback ids, so each call() waits for its own answer and not for an earlier
     * script still in the WebView.
     */
    int calls;

    net.certsign.server.CertServer certServer;

    @Before
    public void setUp() throws Exception {
        gateway = new GatewayServer("enc-key-2", "sign-key-2");
        // the certificate login checks the device through the cloud-sign SDK and its server
        certServer = new net.certsign.server.CertServer().start();
        // DirectoryScanner is given the cert server's address, so the certificate login's device
        // check goes there.
        app.jalnevel.service.DirectoryScanner.getInstance().init(RuntimeEnvironment.getApplication(), "A1", certServer.address(), "com.dorvotra.zhsw");
        RequestUrl.QUANGUO_PRO.url = gateway.url();
        CredibleAuthSDK.getInstance().registerApp("enc-key-2", "sign-key-2", "quanguo.pro");
        // The SDK reads the address once per process, at its first request; each test's stand-in has a new port.
        ApiManage.initHttp();
        // Emptied so that loginPageHistoryRequestAndClose can tell when the code has been set
        // again in this run.
        IFAAConst.SIMPLE_IFAA_CODE = "";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        H5LoginParam param = new H5LoginParam();
        param.appToken = "app-token";
        // The double cast passes a method reference as the raw Callback the SDK takes. answers
        // collects each result.
        CredibleAuthSDK.getInstance().h5Login(host, param, (Callback) (Callback<Object>) answers::add);
        Intent started = shadowOf(host).getNextStartedActivity();
        // h5Login starts the page with the gateway URL plus /h5/ in the url extra.
        assertEquals(gateway.url() + "/h5/", started.getStringExtra("url"));
        page = Robolectric.buildActivity(DependWebLoginActivity.class, started).setup().get();
        // NativeSide is fetched under BridgeWebView.NATIVE, the name by which the page's script
        // reaches it.
        bridge = (BridgeWebView.NativeSide) shadowOf(page.mWebView).getJavascriptInterface(BridgeWebView.NATIVE);
    }

    @After
    public void tearDown() {
        gateway.stop();
        certServer.stop();
    }

    /** The page calls a handler; returns the JSON the page is answered with. */
    private JSONObject call(String handler, String data) throws Exception {
        // Ids run js_1, js_2 and so on within a test. For example, the third call waits for js_3.
        String id = "js_" + (++calls);
        bridge.send(handler, data, id);
        // Matches _handleResponse("js_N",...) whose second argument is a JSON string literal. The
        // group keeps that literal's quotes and escapes.
        Pattern answer = Pattern.compile("_handleResponse\\(\"" + id + "\",(\".*\")\\);");
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String js = shadowOf(page.mWebView).getLastEvaluatedJavascript();
            Matcher m = js == null ? null : answer.matcher(js);
            if (m != null && m.find()) {
                // The literal is unescaped by wrapping it as {"v": ...} and reading v back; that
                // string is then parsed as the answer. For example, "{\"success\":true}" becomes
                // {"success":true}.
                return JSON.parseObject(JSON.parseObject("{\"v\":" + m.group(1) + "}").getString("v"));
            }
            Thread.sleep(10);
        }
        // Ten seconds without a matching script fail the test, naming the handler.
        throw new AssertionError("no answer to " + handler);
    }

    @Test
    public void loginPageHistoryRequestAndClose() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 s for the code to be filled in. It must then be 16 characters long.
        while (IFAAConst.SIMPLE_IFAA_CODE.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(16, IFAAConst.SIMPLE_IFAA_CODE.length());

        assertTrue(call("saveIndividualToDB", "{\"identity\":\"110101199001011234\",\"fullName\":\"张三\"}").getBooleanValue("success"));
        assertTrue(call("saveIndividualToDB", "{\"identity\":\"110101199001011235\",\"fullName\":\"李四\"}").getBooleanValue("success"));
        // The same person again only refreshes the login time.
        assertTrue(call("saveIndividualToDB", "{\"identity\":\"110101199001011234\"}").getBooleanValue("success"));
        // After the refresh, two records remain. A maxLimit of 1 cuts the list to one, and that
        // record's recordId is then deleted.
        assertEquals(2, call("queryIndividualsFromDB", "{\"maxLimit\":10}").getJSONArray("data").size());
        JSONObject one = call("queryIndividualsFromDB", "{\"maxLimit\":1}");
        assertEquals(1, one.getJSONArray("data").size());
        String recordId = one.getJSONArray("data").getJSONObject(0).getString("recordId");
        assertTrue(call("deleteIndividualFromDB", "{\"recordId\":\"" + recordId + "\"}").getBooleanValue("success"));
        assertEquals(1, call("queryIndividualsFromDB", "{\"maxLimit\":10}").getJSONArray("data").size());

        // sendRequest passes the path to the gateway. getAppCode answers with code 0 and the
        // current code; an unknown path answers with 4004.
        JSONObject sent = call("sendRequest", "{\"urlPath\":\"/api/v1.0/auth/app/user/getAppCode\",\"params\":{}}");
        assertEquals(0, sent.getIntValue("code"));
        assertEquals(IFAAConst.SIMPLE_IFAA_CODE, sent.getJSONObject("data").getString("appCode"));
        JSONObject refused = call("sendRequest", "{\"urlPath\":\"/api/v1.0/unknown\",\"params\":{}}");
        assertEquals(4004, refused.getIntValue("code"));

        // closePage carries no callback id. It hands the token and user id to the SDK callback as
        // a LoginResult with code 0 and finishes the page.
        bridge.send("closePage", "{\"access_token\":\"t-1\",\"user_id\":\"u-1\"}", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, answers.get(0).code);
        assertEquals("t-1", ((LoginResult) answers.get(0).data).access_token);
        assertTrue(page.isFinishing());
    }

    @Test
    public void certLoginStopsAfterFailedCheck() throws Exception {
        // The device check fails, so certLogin answers with success false and that message. The
        // same message is also shown to the page by script.
        JSONObject r = call("certLogin", "{\"mobile\":\"13800000000\",\"creditCode\":\"91110000600037341L\",\"pin\":\"111111\"}");
        assertTrue(!r.getBooleanValue("success"));
        assertEquals("需要申请证书", r.getString("msg"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(page.mWebView).getLastEvaluatedJavascript().contains("需要申请证书"));
        // No gateway request may contain serverHello, which shows the login stopped before that
        // step.
        for (String request : gateway.requests) {
            assertTrue(request, !request.contains("serverHello"));
        }
    }
}
