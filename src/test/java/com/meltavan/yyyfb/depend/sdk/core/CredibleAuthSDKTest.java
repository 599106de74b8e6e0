/*
 * Robolectric tests that drive each CredibleAuthSDK entry against a local gateway that records
 * every request as a string: the path, a space, then the JSON body. A typical test calls an entry
 * with a bare Activity as host and checks which SDK screen that host started. It then answers the
 * screen's liveness request with a fake photo and waits for the one callback answer. setUp must
 * set the region URL before ApiManage.initHttp(), because the SDK keeps the address it reads
 * first. Every test shares the answers list, and directEntries clears it between steps.
 */
package com.meltavan.yyyfb.depend.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.dravelin.ivs.easy.app.LiveDetectActivity;
import com.meltavan.yyyfb.depend.sdk.activity.LiveDetectTransitionActivity;
import com.meltavan.yyyfb.depend.sdk.activity.NaturalLoginActivity;
import com.meltavan.yyyfb.depend.sdk.activity.RealPersonCertificationActivity;
import com.meltavan.yyyfb.depend.sdk.activity.VerifyWithPictureTokenActivity;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.CertLoginParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.DeviceParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.NaturalLoginParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.RealPersonCertificationParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.UseQrCodeLoginParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.VerifyWithPictureTokenParam;
import com.meltavan.yyyfb.depend.sdk.entity.resultentity.DeviceInfoResult;
import com.meltavan.yyyfb.depend.sdk.entity.resultentity.LoginResult;
import com.meltavan.yyyfb.depend.sdk.entity.resultentity.RealPersonCertificationResult;
import com.meltavan.yyyfb.depend.sdk.api.ApiManage;
import com.meltavan.yyyfb.depend.sdk.enumeration.RequestUrl;
import com.meltavan.yyyfb.depend.sdk.gateway.GatewayServer;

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

import app.sign.player.ResUtil;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CredibleAuthSDKTest {

    /**
     * Recreated and stopped around every test; its requests list is read by index, with the first
     * request at index 0.
     */
    GatewayServer gateway;
    Activity host;
    /**
     * Each callback call appends here; awaitAnswer expects exactly one entry, so a test that makes
     * several calls must clear the list in between.
     */
    final List<DependResult<?>> answers = new ArrayList<>();
    /**
     * Typed as Callback<Object> and passed through a raw (Callback) cast, so this one collector
     * takes answers whose data are of different result types.
     */
    final Callback<Object> callback = answers::add;

    /**
     * Started fresh in setUp and stopped in tearDown, like the gateway; its address is handed to
     * DirectoryScanner.
     */
    net.certsign.server.CertServer certServer;

    @Before
    public void setUp() throws Exception {
        // Built with the same two key strings that registerApp receives below.
        gateway = new GatewayServer("enc-key-1", "sign-key-1");
        // the certificate login checks the device through the cloud-sign SDK and its server
        certServer = new net.certsign.server.CertServer().start();
        app.jalnevel.service.DirectoryScanner.getInstance().init(RuntimeEnvironment.getApplication(), "A1", certServer.address(), "com.dorvotra.zhsw");
        // The region's gateway is the stand-in; the page's pexRealName.init(encryptKey, signKey, url) passes the region key.
        RequestUrl.QUANGUO_PRO.url = gateway.url();
        CredibleAuthSDK.getInstance().registerApp("enc-key-1", "sign-key-1", "quanguo.pro");
        // The SDK reads the address once per process, at its first request; each test's stand-in has a new port.
        ApiManage.initHttp();
        // setup() takes the host through its lifecycle, so shadowOf(host) can report the
        // activities the SDK starts from it.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        gateway.stop();
        certServer.stop();
    }

    /**
     * Polls for up to 10 s, sleeping 10 ms per round, and idles the main looper each time so that
     * answers posted to the main thread get delivered. If nothing arrives, or more than one answer
     * has arrived when the check runs, the size assertion fails.
     */
    private DependResult<?> awaitAnswer() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (answers.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    /** The SDK screen the entry started, with the liveness screen it asked for. */
    private <A extends LiveDetectTransitionActivity> A screen(Class<A> type) {
        // Takes the intent off the host's queue, so a second call would see the next started
        // activity instead.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // Building from the SDK's own intent gives the screen the extras the SDK put there;
        // setup() runs the lifecycle, during which the screen starts liveness for a result.
        A screen = Robolectric.buildActivity(type, started).setup().get();
        // Only peeks at the for-result intent, leaving it queued for livePhoto or for the test to
        // take.
        assertEquals(LiveDetectActivity.class.getName(), shadowOf(screen).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        return screen;
    }

    /**
     * Pretends the liveness screen succeeded: it takes the pending for-result intent and replies
     * RESULT_OK with a "result" bundle holding errorCode 0 and a five-byte liveImage.
     */
    private static void livePhoto(Activity screen) {
        Intent live = shadowOf(screen).getNextStartedActivityForResult().intent;
        Bundle b = new Bundle();
        b.putInt("errorCode", 0);
        b.putByteArray("liveImage", new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        shadowOf(screen).receiveResult(live, Activity.RESULT_OK, new Intent().putExtra("result", b));
    }

    /**
     * Every field except idCard is fixed; an empty idCard is what makes the gateway refuse the
     * request in refusedCodeReachesCaller.
     */
    private static RealPersonCertificationParam person(String idCard) {
        RealPersonCertificationParam p = new RealPersonCertificationParam();
        p.appToken = "app-token";
        p.fullName = "张三";
        p.nationality = "156";
        p.idCardType = "1";
        p.idCard = idCard;
        return p;
    }

    @Test
    public void realPersonCertificationSendsLivePhotoToGateway() throws Exception {
        // Flow: the entry starts RealPersonCertificationActivity from the host, the fake photo is
        // delivered to it, and the SDK then calls the gateway and answers.
        CredibleAuthSDK.getInstance().realPersonCertification(host, person("110101199001011234"), (Callback) callback);
        livePhoto(screen(RealPersonCertificationActivity.class));
        DependResult<?> r = awaitAnswer();
        assertEquals(0, r.code);
        assertEquals("1", ((RealPersonCertificationResult) r.data).verifyResult);
        String request = gateway.requests.get(0);
        // The message argument prints the whole recorded request if the path prefix does not
        // match.
        assertTrue(request, request.startsWith("/api/v1.0/idm/natural/verifyWithPicture {"));
        // The photo bytes supplied by livePhoto must reach the body's pictureFile field as exactly
        // this string.
        assertTrue(request.contains("\"pictureFile\":\"/9gBAgM=\""));
    }

    @Test
    public void refusedCodeReachesCaller() throws Exception {
        // The empty idCard passes through the SDK to the gateway, which refuses it.
        CredibleAuthSDK.getInstance().realPersonCertification(host, person(""), (Callback) callback);
        livePhoto(screen(RealPersonCertificationActivity.class));
        DependResult<?> r = awaitAnswer();
        // The gateway's code and message reach the caller unchanged, and data is still filled in
        // even though the request was refused.
        assertEquals(4005, r.code);
        assertEquals("身份信息不完整", r.msg);
        assertNotNull(r.data);
    }

    /** The liveness screen as the SDK starts it: no licence, the user leaves; the SDK answers that failure. */
    @Test
    public void livenessFailureAnswersCaller() throws Exception {
        CredibleAuthSDK.getInstance().realPersonCertification(host, person("110101199001011234"), (Callback) callback);
        RealPersonCertificationActivity screen = screen(RealPersonCertificationActivity.class);
        Intent liveIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Runs the real liveness activity from the SDK's own intent; with no licence set, the only
        // way out it is given here is the return view.
        LiveDetectActivity live = Robolectric.buildActivity(LiveDetectActivity.class, liveIntent).setup().get();
        // The view id is looked up by name through ResUtil rather than through an R constant.
        live.findViewById(ResUtil.getResId(live, "id", "htjc_iv_return")).performClick();
        // Delivers the liveness activity's own result code and intent back to the SDK screen, as
        // the system would.
        shadowOf(screen).receiveResult(liveIntent, shadowOf(live).getResultCode(), shadowOf(live).getResultIntent());
        DependResult<?> r = awaitAnswer();
        assertEquals(-3000, r.code);
        assertEquals("检测中断退出", r.msg);
        assertTrue(screen.isFinishing());
        // No request may reach the gateway when liveness fails.
        assertTrue(gateway.requests.isEmpty());
    }

    @Test
    public void verifyWithPictureTokenCopiesTokenAndDates() throws Exception {
        VerifyWithPictureTokenParam p = new VerifyWithPictureTokenParam();
        p.appToken = "app-token";
        p.fullName = "张三";
        p.idCard = "110101199001011234";
        p.verifyToken = "vt-1";
        p.effDate = "20200101";
        p.expDate = "20300101";
        // The request must carry the parameter's fields under different names: verifyToken as
        // token, effDate as startDate, and expDate as endDate.
        CredibleAuthSDK.getInstance().verifyWithPictureToken(host, p, (Callback) callback);
        livePhoto(screen(VerifyWithPictureTokenActivity.class));
        DependResult<?> r = awaitAnswer();
        assertEquals(0, r.code);
        String request = gateway.requests.get(0);
        assertTrue(request, request.startsWith("/api/v1.0/idm/natural/verifyWithPictureToken"));
        assertTrue(request.contains("\"token\":\"vt-1\"") && request.contains("\"startDate\":\"20200101\"") && request.contains("\"endDate\":\"20300101\""));
    }

    @Test
    public void naturalLoginAnswersLoginResult() throws Exception {
        NaturalLoginParam p = new NaturalLoginParam();
        p.appToken = "app-token";
        p.card_type = "1";
        p.id_card = "110101199001011234";
        p.full_name = "张三";
        CredibleAuthSDK.getInstance().naturalLogin(host, p, (Callback) callback);
        livePhoto(screen(NaturalLoginActivity.class));
        DependResult<?> r = awaitAnswer();
        assertEquals(0, r.code);
        // The login result's access_token comes back 32 characters long.
        assertEquals(32, ((LoginResult) r.data).access_token.length());
    }

    @Test
    public void directEntries() throws Exception {
        CredibleAuthSDK sdk = CredibleAuthSDK.getInstance();
        // deviceInfo answers before returning, so its data is read straight away without
        // awaitAnswer.
        sdk.deviceInfo(host, new DeviceParam(), (Callback) callback);
        assertEquals("Android", ((DeviceInfoResult) answers.get(0).data).deviceSystem);

        answers.clear();
        // A null host is likewise answered synchronously, with -2000, and no screen is started.
        sdk.realPersonCertification(null, person("1"), (Callback) callback);
        assertEquals(-2000, answers.get(0).code);

        answers.clear();
        CertLoginParam cert = new CertLoginParam();
        cert.mobile = "13800000000";
        cert.creditCode = "91110000600037341L";
        // The check against the cert server finds no certificate for this device, so the caller
        // gets -4001 and a message.
        sdk.certLogin(host, cert, (Callback) callback);
        awaitAnswer();
        assertEquals(-4001, answers.get(0).code);
        assertEquals("需要申请证书", answers.get(0).msg);

        answers.clear();
        UseQrCodeLoginParam qr = new UseQrCodeLoginParam();
        qr.appToken = "app-token";
        qr.qrcode_id = "qr-1";
        // With no access_token set, the QR login is refused with 4011; setting the token on the
        // same parameter object turns the next call into 0.
        sdk.useQrCodeLogin(host, qr, (Callback) callback);
        assertEquals(4011, awaitAnswer().code);

        answers.clear();
        qr.access_token = "user-token";
        sdk.useQrCodeLogin(host, qr, (Callback) callback);
        assertEquals(0, awaitAnswer().code);

        // A network failure arrives as HTTP_REQUEST_EXCEPTION, not as a ClassCastException.
        answers.clear();
        gateway.stop();
        sdk.useQrCodeLogin(host, qr, (Callback) callback);
        assertEquals(-1000, awaitAnswer().code);
    }
}
