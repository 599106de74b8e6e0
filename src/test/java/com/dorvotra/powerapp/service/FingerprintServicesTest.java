/*
 * Drives the two fingerprint bridges through RootWindow's service lookup and reads each answer
 * from the last javascript: URL loaded in the root page. Setup grants the permissions and turns on
 * the fingerprint feature, hardware, enrolment and a secure keyguard. Each test therefore starts
 * from a ready sensor and switches off one condition at a time. Success and rejection come from
 * the shadow's own calls. Help and error events are sent straight to the callback the service
 * registered.
 */
package com.dorvotra.powerapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.support.v4.os.CancellationSignal;

import com.dorvotra.powerapp.activity.RootWindow;
import com.dorvotra.powerapp.activity.WindowActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

/** pexFingerprint and pexFingerprintLogin called as the root page calls them; Robolectric's fingerprint shadow is the sensor. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintServicesTest {
    private WindowActivity window;
    /**
     * This is the shadow behind the fingerprint manager, so its flags decide what the services
     * see.
     */
    private ShadowFingerprintManager sensor;

    @Before
    public void openWindow() {
        window = RootWindow.open().get();
        shadowOf(window.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(window.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        sensor = Shadow.extract(window.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setHasEnrolledFingerprints(true);
        shadowOf(window.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
    }

    private static String page() {
        // The URL is read after RootWindow.idle(), so answers posted back to the page during the
        // run are included.
        RootWindow.idle();
        return shadowOf(RootWindow.page()).getLastLoadedUrl();
    }

    private static FingerprintManager.AuthenticationCallback listening() {
        // The private static pendingCallback holds the callback from the last authenticate call,
        // which lets a test push help and error events into the same listen.
        return ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
    }

    private static void login() {
        RootWindow.<PowerFingerprint>service("pexFingerprint").login(1);
    }

    private static void fingerprintLogin() {
        // "onFinger" is the page function the answer is wrapped in, as the assertions below check.
        RootWindow.<PowerFingerprintLogin>service("pexFingerprintLogin").onFingerprintLogin(1, "onFinger");
    }

    // login(sid) -> permissions -> compat manager (SDK 35) -> the finger is recognised -> fingerCallBack(2)
    @Test
    public void loginRecognisesTheFinger() {
        login();
        sensor.authenticationSucceeds();
        assertEquals("javascript:fingerCallBack(2)", page());
    }

    // each sensor outcome gets its own code: 3 rejected finger, 1 help, 0 error/lockout
    @Test
    public void loginReportsRejectionHelpAndLockout() {
        login();
        sensor.authenticationFails();
        assertEquals("javascript:fingerCallBack(3)", page());
        // The rejection did not end the listen, so the same callback still receives the help and
        // error events that follow.
        listening().onAuthenticationHelp(FingerprintManager.FINGERPRINT_ACQUIRED_IMAGER_DIRTY, "dirty");
        assertEquals("javascript:fingerCallBack(1)", page());
        listening().onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "locked");
        assertEquals("javascript:fingerCallBack(0)", page());
    }

    // before listening: 4 none enrolled, 5 no hardware
    @Test
    public void loginChecksEnrolmentAndHardware() {
        // Enrolment goes off first and hardware second; with both off the answer is 5, so the
        // hardware check runs before the enrolment check.
        sensor.setHasEnrolledFingerprints(false);
        login();
        assertEquals("javascript:fingerCallBack(4)", page());
        sensor.setIsHardwareDetected(false);
        login();
        assertEquals("javascript:fingerCallBack(5)", page());
    }

    // onFingerprintLogin -> FingerprintAuth -> compat authenticate -> onFinger('{"status":0,...}')
    @Test
    public void fingerprintLoginAnswersTheNamedFunction() {
        fingerprintLogin();
        sensor.authenticationSucceeds();
        String url = page();
        // The answer is a JSON object passed to the named function as a single-quoted string.
        assertTrue(url, url.startsWith("javascript:onFinger('{"));
        assertTrue(url, url.contains("\"status\":0") && url.contains("\"desc\":\"指纹识别成功\""));
    }

    // a rejected finger is -2, an error -1 with the sensor's text
    @Test
    public void fingerprintLoginReportsFailureAndError() {
        fingerprintLogin();
        sensor.authenticationFails();
        assertTrue(page().contains("\"status\":-2"));
        listening().onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "locked");
        String url = page();
        assertTrue(url, url.contains("\"status\":-1") && url.contains("\"desc\":\"locked\""));
    }

    // status checks before listening: 1 no hardware, 2 no screen lock, 4 none enrolled
    @Test
    public void fingerprintLoginStatusRules() {
        // Each step adds one more failing condition, and the code changes each time. With no
        // enrolment the answer is 4. With an insecure keyguard as well it becomes 2, and with no
        // hardware as well it becomes 1. So the checks run hardware, then screen lock, then
        // enrolment.
        sensor.setHasEnrolledFingerprints(false);
        fingerprintLogin();
        assertTrue(page().contains("\"status\":4"));
        shadowOf(window.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(false);
        fingerprintLogin();
        assertTrue(page().contains("\"status\":2"));
        sensor.setIsHardwareDetected(false);
        fingerprintLogin();
        assertTrue(page().contains("\"status\":1"));
    }

    // onCancel cancels the running listen; the next login makes a new signal
    @Test
    public void onCancelStopsListening() {
        PowerFingerprintLogin service = RootWindow.service("pexFingerprintLogin");
        fingerprintLogin();
        // The signal is taken before onCancel because afterwards the helper's field is cleared.
        CancellationSignal signal = service.helper.compatCancelSignal;
        service.onCancel();
        assertTrue(signal.isCanceled());
        assertNull(service.helper.compatCancelSignal);
    }

    // onIntentSettings opens fingerprint enrolment (API 28+)
    @Test
    public void onIntentSettingsOpensEnrolment() {
        RootWindow.<PowerFingerprintLogin>service("pexFingerprintLogin").onIntentSettings(1);
        // The intent is started from the activity, so the window's shadow is where it shows up.
        assertEquals("android.settings.FINGERPRINT_ENROLL", shadowOf(window).getNextStartedActivity().getAction());
    }
}
