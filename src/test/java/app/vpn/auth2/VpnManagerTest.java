/*
 * Runs VpnAuthManager with MODULE_L3VPN against a local VpnGateway. It covers password login with
 * portal configuration and tunnel start, keep-alive renewal and session end, an SMS second step
 * with cancel, a hardware-id step, and PKCS#12 certificate login with RSA and EC keys. setUp binds
 * the manager to a real Robolectric activity, so the VPN consent request can be read, and waits
 * for the init result. Switches on the gateway (smsStep, hidStep, renew) add login steps. Its
 * session map and hit counters show what the client sent. tearDown shuts the gateway and resets
 * every static singleton.
 */
package app.vpn.auth2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;

import app.auth.methods.HardIdAuthentication;
import app.config2.RemoteConfig;
import app.config2.ResourceConfig;
import app.config2.SettingsStore;
import app.vpn.Gateway;
import app.vpn.auth.AuthConstants;
import app.vpn.auth.VpnAuthManager;
import app.vpn.auth.util.IpUtils;
import app.vpn.protocol.TimeQuery;
import com.sangfor.ssl.l3vpn.service.SvpnServiceManager;
import okhttp3.tls.HeldCertificate;
import vpn.gateway.VpnGateway;

/** The Java engine (module 2): login steps, portal config, keep-alive, logout, cancel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VpnManagerTest {
    VpnGateway gateway;
    /**
     * A new Listener per test instance, so pairs from an earlier test cannot satisfy a wait.
     */
    Gateway.Listener listener = new Gateway.Listener();
    VpnAuthManager vpn;
    /**
     * Kept so the consent request started through it can be read from its shadow.
     */
    Activity activity;

    @Before
    public void setUp() throws Exception {
        gateway = Gateway.start("alice", "secret");
        vpn = VpnAuthManager.getInstance();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        vpn.initWithModule(activity, listener, VpnAuthManager.MODULE_L3VPN);
        assertTrue(vpn.initVpn(IpUtils.toIpLong("127.0.0.1"), gateway.getPort()));
        // Every test therefore starts from a manager whose init has already reported "1,17".
        Gateway.await(() -> listener.got("1,17"));
    }

    @After
    public void tearDown() throws Exception {
        gateway.shutdown();
        Gateway.reset();
    }

    /**
     * Sets the credentials the gateway accepts and asks for login type 1; callers wait for the
     * outcome themselves.
     */
    private void loginWithPassword() throws Exception {
        vpn.setLoginParam(AuthConstants.NAME_PASSWORD_NAME_KEY, "alice");
        vpn.setLoginParam(AuthConstants.NAME_PASSWORD_PASSWORD_KEY, "secret");
        assertTrue(vpn.login(1));
    }

    @Test
    public void loginLoadsPortalConfigStartsTunnelAndLogsOut() throws Exception {
        loginWithPassword();
        Gateway.await(() -> listener.got("2,17") && listener.got("12,17"));
        // the tunnel waits for the user's VPN consent; the host then starts it
        assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // A null prepare result makes VpnService.prepare report that no consent is needed, so
        // startService can go on to bring the tunnel up.
        ShadowVpnService.setPrepareResult(null);
        L3vpnManager.getInstance().startService();
        // Waits for status "5,0" from the listener before reading queryStatus.
        Gateway.await(() -> listener.got("5,0"));
        assertEquals(5, vpn.queryStatus());
        // portal: conf.csp and rclist.csp
        assertEquals("3", RemoteConfig.getInstance().getValue(RemoteConfig.SECTION_CONF, "RemoteApp.MapClipboard"));
        assertEquals("AES128-SHA", RemoteConfig.getInstance().getCipherSuite());
        ResourceConfig rc = ResourceConfig.getInstance();
        assertEquals("10.1.2.3", rc.getDnsMap().get("oa.intra"));
        assertNotNull(rc.getRc("2").get("ips"));
        assertEquals(1, rc.getActiveGroups().size());
        // The session id the gateway issued must be the one the client stored in SettingsStore.
        String twfid = gateway.loggedInSession().twfid;
        assertEquals(twfid, SettingsStore.getInstance().get(SettingsStore.KEY_TWFID_ID));
        assertTrue(SvpnServiceManager.getInstance().xV());

        assertTrue(vpn.logout());
        Gateway.await(() -> listener.got("3,17"));
        // Logout removes every gateway session and returns the manager to STATUS_INIT_OK.
        assertTrue(gateway.sessions.isEmpty());
        assertFalse(SvpnServiceManager.getInstance().xV());
        assertEquals(VpnManager.STATUS_INIT_OK, vpn.queryStatus());
    }

    @Test
    public void keepAliveRenewsThenEndsSession() throws Exception {
        loginWithPassword();
        Gateway.await(() -> listener.got("12,17"));
        TimeQuery.getInstance().setSkipWait(true);
        String old = gateway.loggedInSession().twfid;
        // Marking the current twfid for renewal makes the gateway replace it; the wait ends when
        // the old key has left sessions.
        gateway.renew.put(old, true);
        Gateway.await(() -> !gateway.sessions.containsKey(old));
        // The client has stored the new id, and the gateway holds that id as logged in.
        String renewed = (String) SettingsStore.getInstance().get(SettingsStore.KEY_TWFID_ID);
        assertNotEquals(old, renewed);
        assertTrue(gateway.sessions.get(renewed).loggedIn);

        // the gateway ends the session: the keep-alive hears "shutdown", logs out and tries to log in again
        gateway.sessions.get(renewed).loggedIn = false;
        Gateway.await(() -> listener.statuses.contains("1,0"));
        assertTrue(listener.statuses.contains("0,-1"));
        // hits counts requests by path; at least one logout request reached the gateway.
        assertTrue(gateway.hits("/por/logout.csp") >= 1);
    }

    @Test
    public void smsSecondStepAndCancel() throws Exception {
        // smsStep adds an SMS code step after the password, which the client reports as "2,2" with
        // queryStatus 4.
        gateway.smsStep = true;
        loginWithPassword();
        Gateway.await(() -> listener.got("2,2"));
        assertEquals(4, vpn.queryStatus());
        // After login(3) the test waits until a session holds an SMS code while none is logged in
        // yet.
        assertTrue(vpn.login(3));
        Gateway.await(() -> gateway.loggedInSession() == null && sessionSms() != null);
        // A code that does not match fails with "-1,-1" and the error text checked below.
        vpn.setLoginParam(AuthConstants.AUTH_CODE_KEY, "12a456");
        assertTrue(vpn.login(2));
        Gateway.await(() -> listener.got("-1,-1"));
        assertEquals("SmsCode is invalid.", vpn.getError());

        loginWithPassword();
        // The count must reach two because the first "2,2" is still in the results list.
        Gateway.await(() -> listener.results.stream().filter("2,2"::equals).count() >= 2);
        // Cancelling at the SMS step ends with "4,17" and returns the manager to STATUS_INIT_OK. A
        // second cancel has nothing to cancel and returns false.
        assertTrue(vpn.cancelLogin());
        Gateway.await(() -> listener.got("4,17"));
        assertEquals(VpnManager.STATUS_INIT_OK, vpn.queryStatus());
        assertFalse(vpn.cancelLogin());
    }

    /**
     * Returns the SMS code of the first session holding one, or null. If several sessions hold
     * one, the map's iteration order decides which is returned.
     */
    private String sessionSms() {
        for (VpnGateway.Session s : gateway.sessions.values()) {
            if (s.smsCode != null) return s.smsCode;
        }
        return null;
    }

    @Test
    public void smsCodeCompletesLogin() throws Exception {
        gateway.smsStep = true;
        loginWithPassword();
        Gateway.await(() -> listener.got("2,2"));
        vpn.login(3);
        Gateway.await(() -> sessionSms() != null);
        // The code is read from the gateway's own session, so the client sends exactly the code
        // the gateway expects.
        vpn.setLoginParam(AuthConstants.AUTH_CODE_KEY, sessionSms());
        assertTrue(vpn.login(2));
        Gateway.await(() -> listener.got("2,17"));
        assertNotNull(gateway.loggedInSession());
        // the graphic rand code comes back through onMessage
        assertEquals(1, vpn.getRandCode());
        Gateway.await(() -> listener.message != null);
        assertEquals(gateway.loggedInSession().randCode, new String(listener.message));
    }

    @Test
    public void hardwareIdStepRegistersThenChecksTheDevice() throws Exception {
        // Granted before login, because the hardware-id step runs during login.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        gateway.hidStep = true;
        loginWithPassword();
        Gateway.await(() -> listener.got("2,17"));
        // With hidStep on, the first login records the id the client computes for this device
        // under the user.
        assertEquals(HardIdAuthentication.getHardwareId(activity), gateway.hids.get("alice"));
        // log out while the keep-alive waits between queries: it stops without hearing "shutdown"
        Gateway.await(() -> TimeQuery.getInstance().getState().startTime != 0);
        assertTrue(vpn.logout());
        Gateway.await(() -> listener.got("3,17") && listener.got("13,17"));

        // Re-init on the same manager; the count of "1,17" reaching two shows a second init result
        // arrived.
        vpn.initVpn(IpUtils.toIpLong("127.0.0.1"), gateway.getPort());
        Gateway.await(() -> listener.results.stream().filter("1,17"::equals).count() == 2);
        loginWithPassword();
        Gateway.await(() -> listener.results.stream().filter("2,17"::equals).count() == 2);
        // login_hid.csp is hit once over both logins, so the second login does not register the
        // device again.
        assertEquals(1, gateway.hits("/por/login_hid.csp"));
    }

    @Test
    public void certificateLogin() throws Exception {
        holdCertificate(new HeldCertificate.Builder().commonName("alice").rsa2048().build());
        // The store is written with "pin", so "wrong" cannot open it; login fails with "-1,-1" and
        // no session.
        vpn.setLoginParam(AuthConstants.CERT_PASSWORD_KEY, "wrong");
        assertTrue(vpn.login(0));
        Gateway.await(() -> listener.got("-1,-1"));
        assertNull(gateway.loggedInSession());

        vpn.setLoginParam(AuthConstants.CERT_PASSWORD_KEY, "pin");
        assertTrue(vpn.login(0));
        Gateway.await(() -> listener.got("2,17"));
        assertNotNull(gateway.loggedInSession());
    }

    /** An EC key signs with ECDSA, so its certificate logs in too. */
    @Test
    public void ecCertificateLogin() throws Exception {
        // Without rsa2048() the builder makes an EC key, unlike the RSA key in certificateLogin.
        holdCertificate(new HeldCertificate.Builder().commonName("alice").build());
        vpn.setLoginParam(AuthConstants.CERT_PASSWORD_KEY, "pin");
        assertTrue(vpn.login(0));
        Gateway.await(() -> listener.got("2,17"));
        assertNotNull(gateway.loggedInSession());
    }

    /**
     * Writes the certificate and private key into a new temporary PKCS#12 file, with "pin"
     * protecting both the entry and the store, and passes its path as the certificate parameter.
     */
    private void holdCertificate(HeldCertificate cert) throws Exception {
        KeyStore p12 = KeyStore.getInstance("PKCS12");
        p12.load(null, null);
        p12.setKeyEntry("alice", cert.keyPair().getPrivate(), "pin".toCharArray(), new Certificate[]{cert.certificate()});
        File file = File.createTempFile("alice", ".p12");
        try (FileOutputStream out = new FileOutputStream(file)) {
            p12.store(out, "pin".toCharArray());
        }
        vpn.setLoginParam(AuthConstants.CERT_P12_FILE_KEY, file.getPath());
    }
}
