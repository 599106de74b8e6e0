// Stand-in for the SSL VPN gateway (server): HTTPS login/portal paths and the TIMQ/ACKQ keep-alive on one 127.0.0.1 port.
package vpn.gateway;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import app.vpn.protocol.HandshakeTemplates;

/**
 * Users log in by name and password (plus an SMS code when {@link #smsStep} is set, or by a
 * certificate whose CN is the user name). A session is a 16-character TWFID cookie issued by the
 * pre-auth page; logout ends it, and the keep-alive channel then answers "shutdown".
 */
public class VpnGateway {
    /** The fixed ClientHello prefix the keep-alive client sends, up to its session id. */
    private static final byte[] KEEPALIVE_PREFIX = Arrays.copyOf(HandshakeTemplates.TEMPLATE_A.clone(), 44);
    private static final int HELLO_LEN = HandshakeTemplates.TEMPLATE_A.length;
    private static final byte[] SERVER_HELLO = HandshakeTemplates.TEMPLATE_B.clone();
    private static final int FINISH_LEN = HandshakeTemplates.TEMPLATE_C.length;

    public static class Session {
        public final String twfid;
        public boolean loggedIn;
        public String randCode;
        public String smsCode;
        public boolean passwordOk;

        Session(String twfid) {
            this.twfid = twfid;
        }
    }

    public final String user;
    public final String password;
    public boolean smsStep = false;
    /** Password logins must then be bound to a registered hardware id. */
    public boolean hidStep = false;
    public final Map<String, String> hids = new ConcurrentHashMap<>();
    /** Seconds each keep-alive answer keeps the session. */
    public int keepSeconds = 300;
    public String version = "6.2.2.0";
    public String conf = "<Conf><Other><isPubUser>0</isPubUser><sslctx></sslctx></Other>"
            + "<RemoteApp><MapClipboard>3</MapClipboard></RemoteApp></Conf>";
    public String rclist = "<Resource><Dns data=\"1:oa.intra:10.1.2.3;\"/>"
            + "<Rcs><Rc id=\"1\" name=\"OA\" type=\"0\" attr=\"0\" svc=\"HTTP\" host=\"oa.intra\" port=\"80\" rc_grp_id=\"1\" enable_disguise=\"0\"/>"
            + "<Rc id=\"2\" name=\"Mail\" type=\"2\" attr=\"0\" svc=\"TCP\" host=\"10.1.2.4~10.1.2.9\" port=\"25~110\" rc_grp_id=\"1\" enable_disguise=\"0\"/></Rcs>"
            + "<RcGroups><Group id=\"1\" name=\"Office\"/><Group id=\"2\" name=\"Empty\"/></RcGroups></Resource>";

    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** The next keep-alive answer of this session hands out a new TWFID. */
    public final Map<String, Boolean> renew = new ConcurrentHashMap<>();
    public final Map<String, Integer> hits = new ConcurrentHashMap<>();

    private final SSLContext ssl;
    private final SecureRandom random = new SecureRandom();
    private ServerSocket server;

    public VpnGateway(SSLContext ssl, String user, String password) {
        this.ssl = ssl;
        // Only this one name and password are accepted, unlike a gateway that checks users against
        // its own account store.
        this.user = user;
        this.password = password;
    }

    public int start() throws IOException {
        // Listens on the loopback address only, on a port the system picks, which start returns,
        // unlike a gateway that serves clients over the network.
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> serve(s), "gateway-conn").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "gateway");
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void shutdown() throws IOException {
        server.close();
    }

    public int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    public Session loggedInSession() {
        for (Session s : sessions.values()) {
            if (s.loggedIn) return s;
        }
        return null;
    }

    private void serve(Socket socket) {
        try {
            socket.setSoTimeout(30000);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] head = new byte[44];
            in.readFully(head);
            if (Arrays.equals(head, KEEPALIVE_PREFIX)) {
                keepAlive(socket, in);
                return;
            }
            SSLSocket tls = (SSLSocket) ssl.getSocketFactory().createSocket(socket, new ByteArrayInputStream(head), true);
            tls.setUseClientMode(false);
            http(tls);
        } catch (Exception e) {
            // the client went away
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---- keep-alive: fake TLS prelude, then 28-byte TIMQ queries and 60-byte ACKQ answers ----

    private void keepAlive(Socket socket, DataInputStream in) throws IOException {
        byte[] rest = new byte[HELLO_LEN - 44];
        in.readFully(rest);
        OutputStream out = socket.getOutputStream();
        out.write(SERVER_HELLO);
        out.flush();
        in.readFully(new byte[FINISH_LEN]);
        byte[] query = new byte[28];
        while (true) {
            in.readFully(query);
            if (query[0] != 'T' || query[1] != 'I' || query[2] != 'M' || query[3] != 'Q') {
                return;
            }
            ByteBuffer q = ByteBuffer.wrap(query);
            int cmd = q.getInt(4);
            int seq = q.getInt(8);
            String twfid = new String(query, 12, 16, "ISO-8859-1");
            Session session = sessions.get(twfid);
            int type;
            int length = 0;
            String sessionOut = twfid;
            if (session == null || !session.loggedIn) {
                type = 3;
            } else if (renew.remove(twfid) != null) {
                Session next = newSession();
                next.loggedIn = true;
                type = 4;
                sessionOut = next.twfid;
            } else if (cmd == 4) {
                type = 5;
            } else {
                type = 1;
                length = keepSeconds;
            }
            ByteBuffer a = ByteBuffer.allocate(60);
            a.put(new byte[]{'A', 'C', 'K', 'Q'}).putInt(type).putInt(0).putInt(length);
            a.put(sessionOut.getBytes("ISO-8859-1"), 0, 16);
            long now = System.currentTimeMillis();
            a.putInt(32, seq).putInt(36, seq + 1).putLong(40, now).putLong(48, now + length * 1000L).putInt(56, 0);
            out.write(a.array());
            out.flush();
        }
    }

    // ---- HTTPS ----

    private Session newSession() {
        byte[] b = new byte[8];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        Session s = new Session(sb.toString());
        sessions.put(s.twfid, s);
        return s;
    }

    private static String auth(int result, String message, int next) {
        return "<Auth><Result>" + result + "</Result><Message>" + message + "</Message>"
                + (next >= 0 ? "<NextAuth>" + next + "</NextAuth>" : "") + "</Auth>";
    }

    private void http(SSLSocket socket) throws Exception {
        InputStream in = socket.getInputStream();
        String requestLine = line(in);
        if (requestLine == null) return;
        Map<String, String> headers = new HashMap<>();
        String h;
        while ((h = line(in)) != null && !h.isEmpty()) {
            int c = h.indexOf(':');
            if (c > 0) headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
        }
        byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
        new DataInputStream(in).readFully(body);
        String[] parts = requestLine.split(" ");
        String target = parts[1];
        String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
        Map<String, String> form = parse(target.contains("?") ? target.substring(target.indexOf('?') + 1) : "");
        form.putAll(parse(new String(body, "UTF-8")));
        String twfid = null;
        for (String c : headers.getOrDefault("cookie", "").split(";")) {
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("TWFID")) twfid = kv[1];
        }
        Session session = twfid == null ? null : sessions.get(twfid);
        hits.merge(path, 1, Integer::sum);

        int status = 200;
        String setCookie = null;
        byte[] reply;
        String text = null;
        switch (path) {
            case "/com/PhoneModule.xml":
                text = "<Modules><Module><ModuleName>iPhone</ModuleName><Version>" + version + "</Version></Module>"
                        + "<Module><ModuleName>Android Phone</ModuleName><Version>" + version
                        + "</Version><BugReport>0</BugReport></Module></Modules>";
                break;
            case "/por/login_auth.csp":
                session = newSession();
                setCookie = session.twfid;
                text = "<Auth><SSLCipherSuite><EC>AES128-SHA</EC></SSLCipherSuite><DeviceType>SSL</DeviceType>"
                        + "<SmsAuth>" + (smsStep ? 1 : 0) + "</SmsAuth></Auth>";
                break;
            case "/por/rand_code.csp":
                if (session == null) { status = 403; break; }
                session.randCode = String.format("%04d", random.nextInt(10000));
                reply = session.randCode.getBytes("US-ASCII");
                respond(socket, 200, null, reply);
                return;
            case "/por/login_psw.csp":
                if (session == null) { text = auth(0, "no session", -1); break; }
                if (session.randCode != null && !session.randCode.equals(form.get("svpn_rand_code"))) {
                    text = auth(0, "rand code error", -1);
                } else if (!user.equals(form.get("svpn_name")) || !password.equals(form.get("svpn_password"))) {
                    text = auth(0, "user or password error", -1);
                } else if (hidStep) {
                    session.passwordOk = true;
                    text = auth(2, "hardware id required", 4);
                } else if (smsStep) {
                    session.passwordOk = true;
                    text = auth(2, "sms code required", 2);
                } else {
                    session.loggedIn = true;
                    text = auth(1, "ok", -1);
                }
                break;
            case "/por/post_sms.csp":
                if (session == null || !session.passwordOk) { text = "1"; break; }
                // The code is only kept on the session and sent nowhere, so a caller reads smsCode
                // from the session, whereas a gateway's SMS step delivers the code to the user's
                // phone.
                session.smsCode = String.format("%06d", random.nextInt(1000000));
                text = "0";
                break;
            case "/por/login_sms1.csp":
                if (session != null && session.passwordOk && session.smsCode != null
                        && session.smsCode.equals(form.get("svpn_inputsms"))) {
                    session.loggedIn = true;
                    text = auth(1, "ok", -1);
                } else {
                    text = auth(0, "sms code error", -1);
                }
                break;
            case "/por/hardid.csp":
                // stage 1: this user has no hardware id yet; 2: one is registered
                text = session == null || !session.passwordOk ? auth(-1, "no session", -1)
                        : auth(hids.containsKey(user) ? 2 : 1, "hid stage", -1);
                break;
            case "/por/submithid.csp":
            case "/por/login_hid.csp":
                String hid = form.get("hid");
                boolean known = hid != null && hid.equals(hids.get(user));
                if (session == null || !session.passwordOk || hid == null || (path.endsWith("login_hid.csp") && !known)) {
                    text = auth(path.endsWith("login_hid.csp") ? 0 : 5, "hardware id refused", -1);
                    break;
                }
                hids.put(user, hid);
                session.loggedIn = true;
                text = auth(path.endsWith("login_hid.csp") ? 1 : 0, "ok", -1);
                break;
            case "/por/login_cert.csp":
                text = session != null && certOk(session, form) ? auth(1, "ok", -1) : auth(0, "certificate error", -1);
                if (session != null && text.contains("<Result>1<")) session.loggedIn = true;
                break;
            case "/por/conf.csp":
            case "/por/rclist.csp":
                if (session == null || !session.loggedIn) { status = 403; break; }
                text = path.equals("/por/conf.csp") ? conf : rclist;
                break;
            case "/por/logout.csp":
                if (twfid != null) sessions.remove(twfid);
                text = "<Logout>ok</Logout>";
                break;
            case "/por/timequery.csp":
                if ("logout".equals(form.get("msg")) && form.get("oldsessid") != null) sessions.remove(form.get("oldsessid"));
                text = "ok";
                break;
            default:
                status = 404;
        }
        respond(socket, status, setCookie, text == null ? new byte[0] : text.getBytes("UTF-8"));
    }

    private boolean certOk(Session session, Map<String, String> form) {
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(form.get("svpn_cert"))));
            // The certificate is checked only for its dates, for a CN containing the user name and
            // for its signature over the TWFID; it is not matched to any issuer, unlike a gateway
            // that validates client certificates against its trusted authorities.
            cert.checkValidity();
            if (!cert.getSubjectX500Principal().getName().contains("CN=" + user)) return false;
            Signature sig = Signature.getInstance("SHA256with"
                    + ("EC".equals(cert.getPublicKey().getAlgorithm()) ? "ECDSA" : cert.getPublicKey().getAlgorithm()));
            sig.initVerify(cert.getPublicKey());
            sig.update(session.twfid.getBytes("UTF-8"));
            return sig.verify(Base64.getDecoder().decode(form.get("svpn_sign")));
        } catch (Exception e) {
            return false;
        }
    }

    private static void respond(SSLSocket socket, int status, String twfid, byte[] body) throws IOException {
        StringBuilder sb = new StringBuilder("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n");
        if (twfid != null) sb.append("Set-Cookie: TWFID=").append(twfid).append("; path=/\r\n");
        sb.append("Content-Length: ").append(body.length).append("\r\nConnection: close\r\n\r\n");
        OutputStream out = socket.getOutputStream();
        out.write(sb.toString().getBytes("ISO-8859-1"));
        out.write(body);
        out.flush();
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String p : query.split("&")) {
            if (p.isEmpty()) continue;
            String[] kv = p.split("=", 2);
            map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return map;
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') break;
            if (c != '\r') buf.write(c);
        }
        return c == -1 && buf.size() == 0 ? null : buf.toString("ISO-8859-1");
    }
}
