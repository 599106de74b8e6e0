/*
 * Robolectric tests of the IFAA SDK's fingerprint and face flows against a local IfaaAuthServer,
 * which tracks registered and pending devices. setUp clears many static singletons and caches so
 * that no keys, device id or instances carry over from an earlier test. It also installs a signing
 * certificate, grants permissions, enrols one fingerprint on the shadow FingerprintManager and
 * starts the server at the URL from the app's resources. Most tests call IFAASdk.startAuth, build
 * the dialog activity from the intent it started, trigger the sensor and idle the main looper.
 * Results and statuses build up in two lists that the callback fills.
 */
package ifaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import com.valmeza.ifaa.AuthStatusCode;
import com.valmeza.ifaa.IFAAAuthTypeEnum;
import com.valmeza.ifaa.R;
import com.valmeza.ifaa.activity.FaceAuthActivity;
import com.valmeza.ifaa.activity.FingerPrintAuthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.auth.AuthProcessor;
import app.auth.device.AuthManager;
import app.crypto.util.HexUtils;
import app.auth.device.DeviceKeyHelper;
import app.auth.device.KeyStoreHelper;
import app.auth.ta.manager.TaManager;
import authkit.device.DeviceInfoUtil;
import biometrics.ifaa.service.bridge.core.FaceSensor;
import biometrics.ifaa.service.bridge.core.IfaaService;
import com.valmeza.ifaa.constants.Common;
import com.valmeza.ifaa.utils.HttpClient;
import ifaa.callback.AuthCallback;
import ifaa.model.AuthResult;
import ifaa.server.IfaaAuthServer;
import ifaa.util.IfaaPrefs;
import okhttp3.FormBody;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IfaaJobsTest {
    Application app;
    IfaaAuthServer server;
    ShadowFingerprintManager finger;
    /**
     * Every AuthResult the SDK reports, in order; tests usually read the last one, or clear the
     * list before a second flow.
     */
    final List<AuthResult> results = new ArrayList<>();
    /**
     * Every status the SDK reports; tests check membership, not order.
     */
    final List<AuthStatusCode> statuses = new ArrayList<>();
    final AuthCallback callback = new AuthCallback() {
        @Override
        public void onResult(AuthResult result) {
            results.add(result);
        }

        @Override
        public void onStatus(AuthStatusCode status) {
            statuses.add(status);
        }
    };

    /** A test certificate: the trusted application's commands carry the app's signature hash. */
    public static final String CERT = "MIIBPzCB5qADAgECAgkAwwo7Ni5jYJowCgYIKoZIzj0EAwIwFDESMBAGA1UEAxMJaWZhYS10ZXN0MB4XDTI2MTIxNjA1NTUzOFoXDTM2MTIxMzA1NTUzOFowFDESMBAGA1UEAxMJaWZhYS10ZXN0MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEiaZYQBr0jeh3eQAbSBUqJzE7urSzcZ0qcuc1a7KRdg0WP4WS58rQAJQicQMRFfovaGtueswFS5bS0OnWGUNHP6MhMB8wHQYDVR0OBBYEFMCPnSpsr6JwdKvvh9jUobwUSbdKMAoGCCqGSM49BAMCA0gAMEUCIFWWY6CwgFmOohYLSfJwWd0j7UaAK/oPjfqVNeUGtjuSAiEAvjs3SPmwgnbQj9e1O9Pa4JOKn4VUX2xPWZQJ/CMVweA=";

    public static void installSignature(Application app) {
        // Writes into Robolectric's stored PackageInfo for this package, so later signature
        // lookups return this certificate.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new android.content.pm.Signature[]{new android.content.pm.Signature(Base64.decode(CERT, Base64.DEFAULT))};
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        installSignature(app);
        // These static fields hold process-wide state; resetting them gives each test a fresh
        // device registration and key store.
        DeviceInfoUtil.AUTHENTICATORS.clear();
        AuthManager.instance = null;
        TaManager.instance = null;
        IfaaService.instance = null;
        DeviceKeyHelper.cachedDeviceId = null;
        KeyStoreHelper.KEY_PAIRS.clear();
        AuthProcessor.forceKeySync = false;
        // Clears the fallback flag on the fingerprint dialog.
        FingerPrintAuthActivity.fallbackPressed = false;
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT, Manifest.permission.CAMERA);
        // Shadow.extract gives the Robolectric shadow of the system FingerprintManager, which the
        // tests use to report hardware, enrolment and scan outcomes.
        finger = org.robolectric.shadow.api.Shadow.extract(app.getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        // One enrolled fingerprint; unenrolledDeviceIsRefusedWithCode4 turns enrolment off again.
        finger.setDefaultFingerprints(1);
        server = new IfaaAuthServer();
        // Uses the server URL from the app's own resources, so the SDK's configured address
        // reaches this server.
        server.start(app.getString(R.string.ifaa_server_url));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends android.app.Activity> T dialog(Class<T> type) {
        // Taken from the application, since startAuth is called with the application as its
        // context.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // the dialogs stop method tracing on create; a device ignores that call when not tracing
        android.os.Debug.startMethodTracing();
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /**
     * On a device with no registration, this first authentication registers the device with the
     * server.
     */
    private void registerFingerprint() {
        IFAASdk.startAuth(app, IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT, "session-1", "", callback);
        FingerPrintAuthActivity screen = dialog(FingerPrintAuthActivity.class);
        finger.authenticationSucceeds();
        idle();
        assertTrue(screen.isFinishing());
    }

    /**
     * The server keys its maps by the hex form of the device id bytes.
     */
    private String deviceId() {
        return HexUtils.toHexString(DeviceKeyHelper.getDeviceId(app));
    }

    @Test
    public void registerWithFingerprintThroughDialog() {
        registerFingerprint();
        AuthResult last = results.get(results.size() - 1);
        assertEquals(ResultCodes.CODE_23, last.getCode());
        assertTrue(last.getMsg().contains("register ok"));
        assertTrue(statuses.contains(AuthStatusCode.STATUS_WAITING_FOR_INPUT));
        assertTrue(statuses.contains(AuthStatusCode.RESULT_SUCCESS));
        // The server must have recorded this device's registration.
        assertTrue(server.registered.containsKey(deviceId()));
    }

    @Test
    public void authenticateWithFingerprintThenServerVerifies() {
        registerFingerprint();
        results.clear();
        IFAASdk.startAuth(app, IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT, "session-2", "", callback);
        dialog(FingerPrintAuthActivity.class);
        finger.authenticationSucceeds();
        idle();
        // Once registered, authentication yields CODE_0, and the message is Base64 text of a
        // request whose action is AUTH.
        assertEquals(ResultCodes.CODE_0, results.get(0).getCode());
        String request = new String(Base64.decode(results.get(0).getMsg(), Base64.DEFAULT));
        assertTrue(request.contains("\"action\":\"AUTH\""));
        // The test posts that message itself to /ifaa/sAuth, so here the caller, not the SDK,
        // sends it on for the server's verdict.
        String verdict = new HttpClient(Common.IFAAProcess.IFAA_SIMPLE)
                .postTo(new FormBody.Builder().add("ifaaMsg", results.get(0).getMsg()).build(), "/ifaa/sAuth");
        assertTrue(verdict.contains("auth ok"));
    }

    @Test
    public void noMatchThenCancelFromDialog() {
        registerFingerprint();
        results.clear();
        IFAASdk.startAuth(app, IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT, "session-3", "", callback);
        FingerPrintAuthActivity screen = dialog(FingerPrintAuthActivity.class);
        // A failed scan keeps the dialog open: the status becomes NO_MATCH and the title changes
        // to the retry text.
        finger.authenticationFails();
        idle();
        assertTrue(statuses.contains(AuthStatusCode.STATUS_NO_MATCH));
        assertEquals(app.getString(R.string.ifaa_fingerprint_try_again),
                ((TextView) screen.findViewById(R.id.textDialog_title)).getText().toString());
        // Pressing cancel then ends the flow with CODE_12 and RESULT_CANCELED.
        screen.findViewById(R.id.tv_fpCancel).performClick();
        idle();
        assertEquals(ResultCodes.CODE_12, results.get(results.size() - 1).getCode());
        assertTrue(statuses.contains(AuthStatusCode.RESULT_CANCELED));
    }

    @Test
    public void registerWithFaceThroughDialog() {
        IFAASdk.startAuth(app, IFAAAuthTypeEnum.AUTHTYPE_FACE, "session-4", "", callback);
        FaceAuthActivity screen = dialog(FaceAuthActivity.class);
        // FaceSensor.present() reports a face, which registers the device, giving CODE_23.
        FaceSensor.present();
        idle();
        assertEquals(ResultCodes.CODE_23, results.get(results.size() - 1).getCode());
        assertEquals(app.getString(R.string.ifaa_face_authentication_succeeded),
                ((TextView) screen.findViewById(R.id.tv_reasion_title)).getText().toString());
        // The face dialog closes only after a delay; advancing the clock by 1 s lets it finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void faceLockoutEndsWithCode15() {
        IFAASdk.startAuth(app, IFAAAuthTypeEnum.AUTHTYPE_FACE, "session-5", "", callback);
        FaceAuthActivity screen = dialog(FaceAuthActivity.class);
        // A lockout error from the face sensor ends the flow with CODE_15 and RESULT_SYSTEMBLOCK,
        // and closes the dialog.
        FaceSensor.error(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "locked");
        idle();
        assertEquals(ResultCodes.CODE_15, results.get(results.size() - 1).getCode());
        assertTrue(statuses.contains(AuthStatusCode.RESULT_SYSTEMBLOCK));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void serverDroppedRegistrationDeregistersOnDevice() {
        registerFingerprint();
        String id = deviceId();
        String oldToken = server.registered.get(id);
        // The server forgets the device while the device still holds its key.
        server.drop(id);
        IFAASdk.startAuth(app, IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT, "session-6", "", callback);
        // The next startAuth must delete the device's user key, stored under Arrays.toString of
        // the old token's bytes, and leave a new pending registration on the server.
        assertFalse(IfaaService.getInstance().userKeys.containsKey(java.util.Arrays.toString(oldToken.getBytes())));
        assertTrue(server.pending.containsKey(id));
    }

    @Test
    public void carrierFlowCallerDoesTheExchange() {
        IFAASdk sdk = new IFAASdk(new IFAAConfig(app));
        // runMnoAuth returns CODE_0 with a request message that the caller must pass to the
        // server.
        AuthResult request = sdk.runMnoAuth();
        assertEquals(ResultCodes.CODE_0, request.getCode());
        assertEquals(ResultCodes.CODE_23, carrierExchange(sdk, request.getMsg()));
    }

    /** The caller posts the carrier request to the server, hands its reply back and the finger is accepted; the last result's code. */
    private String carrierExchange(IFAASdk sdk, String ifaaMsg) {
        // Posts with the carrier process and the init action; the reply text is Base64-encoded
        // again before being handed to authMnoWithPayload.
        String reply = new HttpClient(Common.IFAAProcess.IFAA_MNO_SDK)
                .post(new FormBody.Builder().add("ifaaMsg", ifaaMsg).build(), HttpClient.AliPostAction.SIMPLE_IFAA_INIT);
        sdk.authMnoWithPayload(Base64.encodeToString(reply.getBytes(), Base64.DEFAULT), callback);
        finger.authenticationSucceeds();
        idle();
        return results.get(results.size() - 1).getCode();
    }

    // as in a process that ran only the carrier flow: no stored callback; code 24's re-init keeps the caller's
    @Test
    public void carrierFlowSoftwareAuthenticatorRefusesWithoutUserKey() {
        // Clears the stored callback and config, and sets the provider's context directly.
        IFAASdk.currentCallback = null;
        IFAASdk.currentConfig = null;
        com.valmeza.ifaa.IFAAProvider.appContext = app;
        // The saved flag makes the SDK use its software authenticator, which holds no user key
        // here.
        new IfaaPrefs(app).saveIsIfaa("FLAG_TEE_UNAVAILABLE");
        IFAASdk sdk = new IFAASdk(new IFAAConfig(app));
        // The code-24 result must still reach the callback passed in by the carrier flow.
        assertEquals(ResultCodes.CODE_24, carrierExchange(sdk, sdk.runMnoAuth().getMsg()));
    }

    // the manifest's provider initialises the SDK when the app starts
    @Test
    public void providerInitialisesTheSdkAtStart() {
        // Cleared first, so only the provider's startup can set it again.
        IFAASdk.isInit = false;
        Robolectric.setupContentProvider(com.valmeza.ifaa.IFAAProvider.class);
        idle();
        assertTrue(IFAASdk.isInit);
    }

    @Test
    public void unenrolledDeviceIsRefusedWithCode4() {
        // With hardware present but nothing enrolled, the refusal comes back at once, without a
        // dialog.
        finger.setHasEnrolledFingerprints(false);
        IFAASdk.startAuth(app, IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT, "session-7", "", callback);
        assertEquals(ResultCodes.CODE_4, results.get(0).getCode());
    }

    @Test
    public void softwareAuthenticatorRefusesWithoutUserKey() {
        new IfaaPrefs(app).saveIsIfaa("FLAG_TEE_UNAVAILABLE");
        IFAASdk.startAuth(app, IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT, "session-8", "", callback);
        dialog(FingerPrintAuthActivity.class);
        finger.authenticationSucceeds();
        idle();
        AuthResult last = results.get(results.size() - 1);
        assertEquals(ResultCodes.CODE_24, last.getCode());
        // The message must contain IFAA_ERR 1005; the message argument prints it if it does not.
        assertTrue(last.getMsg(), last.getMsg().contains("IFAA_ERR 1005"));
    }
}
