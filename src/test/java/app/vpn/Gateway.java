/*
 * Helpers shared by the VPN tests. start clears static VPN state, then brings up a VpnGateway over
 * TLS on loopback with a fresh self-signed certificate, and points the default HTTPS socket
 * factory at a trust store holding only that certificate. reset stops any running TimeQuery and
 * clears or quits each singleton; tests call it again after shutting the gateway down. await polls
 * a condition while idling the main looper. Listener records callbacks as strings so tests can
 * wait for a given pair.
 */
package app.vpn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sangfor.ssl.easyapp.SangforAuthForward;
import com.sangfor.ssl.l3vpn.service.SvpnServiceManager;
import com.sangfor.ssl.service.utils.network.HttpConnect;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import app.config2.RemoteConfig;
import app.config2.ResourceConfig;
import app.config2.SettingsStore;
import app.vpn.auth.AuthConstants;
import app.vpn.auth.VpnAuthManager;
import app.vpn.auth2.AuthManager;
import app.vpn.auth2.L3vpnManager;
import app.vpn.auth2.VpnManager;
import app.vpn.protocol.TimeQuery;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import portal.api.PortalApi;
import vpn.gateway.VpnGateway;

/** Starts the gateway stand-in with a certificate for 127.0.0.1 that the client trusts; resets the VPN singletons. */
public class Gateway {
    /**
     * user and password are the only credentials the new gateway accepts. A new certificate is
     * made on each call, and the client trusts only that one.
     */
    public static VpnGateway start(String user, String password) throws Exception {
        HeldCertificate cert = new HeldCertificate.Builder().commonName("gateway").addSubjectAlternativeName("127.0.0.1").build();
        HandshakeCertificates server = new HandshakeCertificates.Builder().heldCertificate(cert).build();
        HandshakeCertificates client = new HandshakeCertificates.Builder().addTrustedCertificate(cert.certificate()).build();
        // JDK TLS on both ends: a sandbox shared with Conscrypt tests would otherwise hand out Conscrypt contexts
        SSLContext clientContext = SSLContext.getInstance("TLS", "SunJSSE");
        clientContext.init(null, new TrustManager[] {client.trustManager()}, null);
        // This changes the process-wide default for HttpsURLConnection, so every later HTTPS
        // connection in the same JVM uses this trust store until it is replaced.
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
        SSLContext serverContext = SSLContext.getInstance("TLS", "SunJSSE");
        serverContext.init(new KeyManager[] {server.keyManager()}, null, null);
        // Runs before the gateway is built, so static state left by an earlier test is cleared
        // before the new gateway starts.
        reset();
        VpnGateway gateway = new VpnGateway(serverContext, user, password);
        gateway.start();
        return gateway;
    }

    public static void reset() throws InterruptedException {
        TimeQuery old = TimeQuery.instance;
        if (old != null) {
            // no keep-alive of this test may reach the next one
            Thread query = old.queryThread;
            old.stop();
            if (query != null) query.join(20000);
        }
        VpnAuthManager.instance = null;
        SangforAuthForward.instance = null;
        VpnManager.instance = null;
        // These two managers are ended through quit() rather than by clearing a field.
        AuthManager.quit();
        L3vpnManager.quit();
        SvpnServiceManager.instance = null;
        TimeQuery.instance = null;
        PortalApi.instance = null;
        SettingsStore.reset();
        RemoteConfig.reset();
        ResourceConfig.reset();
        // The cookie collection is static, so a session cookie would otherwise carry into the next
        // test.
        HttpConnect.cookies.clear();
    }

    /**
     * Polls every 10 ms for up to 40 seconds. The main looper is idled each round so callbacks
     * posted there are delivered while waiting.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 40000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Records what the VPN reports. */
    public static class Listener implements AuthConstants {
        public final List<String> results = new ArrayList<>();
        public final List<String> statuses = new ArrayList<>();
        /**
         * Holds only the latest message; each onMessage overwrites the one before.
         */
        public byte[] message;

        @Override public void onMessage(byte[] m) { message = m; }
        /**
         * Pairs are stored as "first,second", so tests match them with strings such as "1,17".
         */
        @Override public void onStatus(int s, int e) { statuses.add(s + "," + e); }
        @Override public void onResult(int r, int t) { results.add(r + "," + t); }

        public boolean got(String result) { return results.contains(result); }
    }
}
