/*
 * Checks the app's start under Robolectric: the application subclass and its shared service
 * manager, the services declared in R.xml.service, and the splash's signature gate. The gate test
 * relies on the test build not carrying the expected certificate, so the gate refuses. The
 * verifier test installs a known signature and computes its fingerprint itself, so that both a
 * match and a mismatch can be shown.
 */
package com.dorvotra.powerapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;

import com.dorvotra.ZHSWApplication;
import com.dorvotra.powerapp.service.PowerStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.download.MainApplication;
import app.plugin.core.service.ServiceManager;

/** The application's start and the splash's signature gate. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationCreatesEveryServiceOfServiceXml() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ZHSWApplication);
        MainApplication app = MainApplication.getInstance();
        // The static ServiceManager and the application's one must be the same instance, so a
        // lookup gives the same result either way.
        assertTrue(ServiceManager.getInstance().getServices() == app.getServiceManager());
        XmlResourceParser xml = app.getResources().getXml(app.getRService().getRID("R.xml.service"));
        int count = 0;
        // Walks every start tag; for each service tag, a service must exist exactly when its class
        // is on the test classpath. A service whose class is absent from the build is therefore
        // expected to be null rather than failing the test.
        while (xml.next() != XmlResourceParser.END_DOCUMENT) {
            if (xml.getEventType() == XmlResourceParser.START_TAG && "service".equals(xml.getName())) {
                String id = xml.getAttributeValue(null, "id");
                boolean inBuild = classExists(xml.getAttributeValue(null, "classname"));
                // The id is the assertion message, so a failure names the service that broke.
                assertEquals(id, inBuild, app.getServiceManager().getService(id) != null);
                count++;
            }
        }
        // Counts every declared service tag whether or not its class exists, so adding or removing
        // a tag in the xml changes this number.
        assertEquals(28, count);
    }

    /**
     * Class.forName also initialises the class; only ClassNotFoundException counts as absent, and
     * other errors propagate.
     */
    private static boolean classExists(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Test
    public void splashRefusesAnAppNotSignedWithTheReleaseKey() {
        // setup runs the gate. Its dialog cannot be cancelled and no countdown timer is made, so
        // the positive button is the only way out, and the splash is finishing once the looper
        // drains.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("警告，检测到恶意打包无法进入", shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(null, controller.get().countDownTimer);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RootWindow.idle();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void packageVerifierComparesTheSigningCertificatesSha1() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.content.pm.PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // These bytes become the package's only signature, and the expected fingerprint is derived
        // from them.
        byte[] cert = {0x30, 0x03, 0x02, 0x01, 0x07};
        info.signatures = new android.content.pm.Signature[] {new android.content.pm.Signature(cert)};
        shadowOf(app.getPackageManager()).installPackage(info);
        // Builds uppercase hex pairs joined by colons; for example, digest bytes 0x0A and 0xFF
        // give "0A:FF", the form PackageVerifier compares against.
        StringBuilder sha1 = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("SHA-1").digest(cert)) {
            sha1.append(sha1.length() > 0 ? ":" : "").append(String.format("%02X", b));
        }
        assertTrue(new app.ui.PackageVerifier(app, sha1.toString()).verify());
        // A different fingerprint must fail verification.
        assertFalse(new app.ui.PackageVerifier(app, "19:05:57:80:11:BC:2A:C2:F4:2C:11:4F:D1:8E:1B:04:7B:3A:01:09").verify());
    }
}
