/*
 * Drives the VPN bridge that the root page exposes as "pexVpn" against a local VPN gateway that
 * accepts one user and password. setUp starts the gateway and the root window. tearDown shuts the
 * gateway down and resets the Gateway helper, so the next test starts clean. Results reach the
 * page as javascript calls to PowerVpn.onReturn, with 1 for success or 0 followed by a message.
 * awaitReturn waits through Gateway.await until such a call is the last URL loaded.
 */
package com.dorvotra.powerapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dorvotra.powerapp.activity.RootWindow;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.sangfor.ssl.l3vpn.service.SvpnServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowVpnService;

import app.vpn.Gateway;
import app.vpn.auth.AuthConstants;
import app.vpn.auth.VpnAuthManager;
import app.vpn.auth.util.IpUtils;
import vpn.gateway.VpnGateway;

/** pexVpn.login / logout as the root page calls them, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PowerVpnTest {
    VpnGateway gateway;
    PowerVpn vpn;

    @Before
    public void setUp() throws Exception {
        // The gateway knows only alice/secret, and the wrong-password case depends on that.
        gateway = Gateway.start("alice", "secret");
        RootWindow.open();
        vpn = (PowerVpn) shadowOf(RootWindow.page()).getJavascriptInterface("pexVpn");
    }

    @After
    public void tearDown() throws Exception {
        gateway.shutdown();
        Gateway.reset();
    }

    private String awaitReturn() throws InterruptedException {
        // Login answers from background work, so this blocks until the page shows the onReturn
        // call.
        Gateway.await(() -> lastScript().contains("PowerVpn.onReturn("));
        return lastScript();
    }

    private static String lastScript() {
        String url = shadowOf(RootWindow.page()).getLastLoadedUrl();
        // Maps "nothing loaded yet" to "", so the contains and startsWith checks cannot throw.
        return url == null ? "" : url;
    }

    @Test
    public void loginAndLogoutFromThePage() throws Exception {
        vpn.login(1, "127.0.0.1", gateway.getPort(), "alice", "secret");
        assertEquals("javascript:javascript:PowerVpn.onReturn(1,'VPN登录成功');", awaitReturn());
        assertNotNull(gateway.loggedInSession());

        vpn.logout(1);
        // Logout is asynchronous, so the test waits for the session map to empty before counting
        // the logout hit.
        Gateway.await(() -> gateway.sessions.isEmpty());
        assertEquals(1, gateway.hits("/por/logout.csp"));
        assertNull(gateway.loggedInSession());
    }

    @Test
    public void vpnConsentInTheWindowStartsTheTunnelOfModule2() throws Exception {
        WindowActivity window = (WindowActivity) vpn.getActivity(1);
        Gateway.Listener listener = new Gateway.Listener();
        VpnAuthManager auth = VpnAuthManager.getInstance();
        // The auth flow is built by hand on the page's window, using the L3VPN module, to reach
        // the system VPN consent step.
        auth.initWithModule(window, listener, VpnAuthManager.MODULE_L3VPN);
        auth.initVpn(IpUtils.toIpLong("127.0.0.1"), gateway.getPort());
        // The listener records events as "a,b" strings. Login is sent only after "1,17" arrives,
        // and the consent is looked for only after "2,17".
        Gateway.await(() -> listener.got("1,17"));
        auth.setLoginParam(AuthConstants.NAME_PASSWORD_NAME_KEY, "alice");
        auth.setLoginParam(AuthConstants.NAME_PASSWORD_PASSWORD_KEY, "secret");
        auth.login(1);
        Gateway.await(() -> listener.got("2,17"));
        // the consent comes back under request code 1, the camera's code
        Intent consent = shadowOf(window).getNextStartedActivityForResult().intent;
        // With a null prepare result, VpnService.prepare reports that no further consent is
        // needed, so the tunnel can start once RESULT_OK is delivered.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(window).receiveResult(consent, Activity.RESULT_OK, null);
        Gateway.await(() -> listener.got("5,0"));
        assertTrue(SvpnServiceManager.getInstance().xV());
    }

    @Test
    public void wrongPasswordUnknownHostAndFailedInitReturnZero() throws Exception {
        vpn.login(1, "127.0.0.1", gateway.getPort(), "alice", "wrong");
        assertTrue(awaitReturn(), lastScript().startsWith("javascript:javascript:PowerVpn.onReturn(0,'VPN认证失败:"));
        assertNull(gateway.loggedInSession());

        // "[vpn" cannot be parsed as a host, so the answer is posted at once and idling the looper
        // is enough, with no await.
        vpn.login(1, "[vpn", gateway.getPort(), "alice", "secret");
        RootWindow.idle();
        assertEquals("javascript:javascript:PowerVpn.onReturn(0,'vpn服务器地址信息解析失败');", lastScript());

        // The port is kept and the gateway shut down, giving an address that refuses connections.
        // The message then names that connect target.
        int closed = gateway.getPort();
        gateway.shutdown();
        vpn.login(1, "127.0.0.1", closed, "alice", "secret");
        Gateway.await(() -> lastScript().contains("初始化失败"));
        assertTrue(lastScript().startsWith("javascript:javascript:PowerVpn.onReturn(0,'VPN 初始化失败，错误信息:connect https://127.0.0.1:" + closed));
    }
}
