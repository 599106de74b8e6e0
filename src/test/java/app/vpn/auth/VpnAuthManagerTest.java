/*
 * Runs VpnAuthManager with auth module 1 against a local VpnGateway. It covers init, login,
 * logout, a wrong password, a port nothing listens on, bad init arguments and the rand-code step.
 * setUp gives each test a fresh gateway and an init with a real activity; tearDown shuts the
 * gateway and clears the singletons through Gateway.reset. Results reach the Listener
 * asynchronously, so each step waits with Gateway.await before asserting.
 */
package app.vpn.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.sangfor.ssl.SFException;

import java.net.InetSocketAddress;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import app.vpn.Gateway;
import app.vpn.auth.util.IpUtils;
import vpn.gateway.VpnGateway;

/** The facade with module 1 (the SDK facade) against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VpnAuthManagerTest {
    VpnGateway gateway;
    /**
     * JUnit makes a new instance per test, so results left from an earlier test can never satisfy
     * a wait.
     */
    Gateway.Listener listener = new Gateway.Listener();
    VpnAuthManager vpn;

    @Before
    public void setUp() throws Exception {
        gateway = Gateway.start("alice", "secret");
        // Gateway.start has just nulled the previous instance through reset, so each test gets a
        // new manager.
        vpn = VpnAuthManager.getInstance();
        vpn.initWithModule(Robolectric.buildActivity(Activity.class).setup().get(), listener, 1);
        vpn.setLoginParam(AuthConstants.CONNECT_TIMEOUT_KEY, "25");
    }

    @After
    public void tearDown() throws Exception {
        gateway.shutdown();
        Gateway.reset();
    }

    /**
     * initVpn takes the IPv4 address as a long. The wait accepts either "1,17" or "-2,17", so each
     * caller asserts which of the two arrived.
     */
    private void init(int port) throws Exception {
        assertTrue(vpn.initVpn(IpUtils.toIpLong("127.0.0.1"), port));
        Gateway.await(() -> listener.got("1,17") || listener.got("-2,17"));
    }

    @Test
    public void loginAndLogout() throws Exception {
        init(gateway.getPort());
        assertTrue(listener.got("1,17"));
        vpn.setLoginParam(AuthConstants.NAME_PASSWORD_NAME_KEY, "alice");
        vpn.setLoginParam(AuthConstants.NAME_PASSWORD_PASSWORD_KEY, "secret");
        // A true return only means the request was taken; the logged-in pair "2,17" arrives later
        // through the listener.
        assertTrue(vpn.login(1));
        Gateway.await(() -> listener.got("2,17"));
        assertEquals(5, vpn.queryStatus());
        assertEquals(1, vpn.getAuthModule());
        assertNotNull(gateway.loggedInSession());

        assertTrue(vpn.logout());
        Gateway.await(() -> listener.got("3,17"));
        // After logout the gateway holds no logged-in session, and quit then succeeds.
        assertNull(gateway.loggedInSession());
        assertTrue(vpn.quit());
    }

    @Test
    public void wrongPasswordFails() throws Exception {
        init(gateway.getPort());
        vpn.setLoginParam(AuthConstants.NAME_PASSWORD_NAME_KEY, "alice");
        vpn.setLoginParam(AuthConstants.NAME_PASSWORD_PASSWORD_KEY, "wrong");
        assertTrue(vpn.login(1));
        Gateway.await(() -> listener.got("-1,1"));
        assertTrue(vpn.getError().contains("user or password error"));
        assertNull(gateway.loggedInSession());
        // No session was established, so logout returns false.
        assertFalse(vpn.logout());
    }

    @Test
    public void unknownHostFailsInit() throws Exception {
        // a port held by a socket that does not listen: nothing else can serve it meanwhile
        try (Socket held = new Socket()) {
            held.bind(new InetSocketAddress("127.0.0.1", 0));
            int closed = held.getLocalPort();
            // initVpn still returns true here. The failure arrives later as "-2,17", with an error
            // naming the https URL and the port.
            init(closed);
            assertTrue(listener.got("-2,17"));
            assertTrue(vpn.getError().startsWith("connect https://127.0.0.1:" + closed));
        }
        // Login is refused immediately after a failed init.
        assertFalse(vpn.login(1));
    }

    @Test
    public void initFailures() {
        try {
            // MODULE_L3VPN needs an Activity, so the application context is rejected with an
            // SFException saying so.
            vpn.initWithModule(RuntimeEnvironment.getApplication(), listener, VpnAuthManager.MODULE_L3VPN);
            fail();
        } catch (SFException e) {
            assertTrue(e.getMessage().contains("not ACTIVITY"));
        }
        try {
            // Module number 3 is not accepted.
            vpn.initWithModule(RuntimeEnvironment.getApplication(), listener, 3);
            fail();
        } catch (SFException e) {
            assertTrue(e.getMessage().startsWith("Unknow auth module"));
        }
        // A zero host is rejected before any connection is made, with this fixed error text.
        assertFalse(vpn.initVpn(0, 443));
        assertEquals("vpnInit, vpn host or port is zero.", vpn.getError());
    }

    @Test
    public void randCodeMustBeGiven() throws Exception {
        init(gateway.getPort());
        // getRandCode returns 0 here, yet a message still arrives. A login without that code fails
        // with "-1,1" until RAND_CODE_KEY is set to the message text.
        assertEquals(0, vpn.getRandCode());
        Gateway.await(() -> listener.message != null);
        vpn.setLoginParam(AuthConstants.NAME_PASSWORD_NAME_KEY, "alice");
        vpn.setLoginParam(AuthConstants.NAME_PASSWORD_PASSWORD_KEY, "secret");
        vpn.login(1);
        Gateway.await(() -> listener.got("-1,1"));
        vpn.setLoginParam(AuthConstants.RAND_CODE_KEY, new String(listener.message));
        vpn.login(1);
        Gateway.await(() -> listener.got("2,17"));
    }
}
