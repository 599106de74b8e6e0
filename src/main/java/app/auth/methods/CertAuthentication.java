/*
 * Returns the gateway's reply to the certificate login, or null when the file has no key entry or
 * when any step of reading, signing or sending throws. Each null case is logged under TAG.
 */
package app.auth.methods;

import android.os.Bundle;
import android.util.Base64;

import app.config2.RemoteConfig;
import com.sangfor.ssl.service.auth.Authentication;
import com.sangfor.ssl.service.utils.network.HttpConnect;
import vpn.log.FileLogger;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * Certificate login: opens the P12 file with its password and posts the certificate with a
 * signature over the session id (TWFID) the gateway gave at pre-authentication.
 */
public class CertAuthentication extends Authentication {
    public static final String LOGIN_CERT_PATH = "/por/login_cert.csp";

    public static final String TAG = "CertAuth";

    public CertAuthentication() {
        super(0);
    }

    @Override
    public String b(String host, Bundle args) {
        String url = host + LOGIN_CERT_PATH + DV();
        Map<String, String> params = new HashMap<>();
        HttpConnect sender = new HttpConnect();
        try (InputStream in = new FileInputStream(args.getString("fileName"))) {
            char[] password = args.getString("certPasswd").toCharArray();
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password);
            Enumeration<String> aliases = store.aliases();
            String alias = null;
            // Only the first key entry in alias order is used, and certificate-only entries are
            // skipped.
            while (aliases.hasMoreElements()) {
                String a = aliases.nextElement();
                if (store.isKeyEntry(a)) {
                    alias = a;
                    break;
                }
            }
            if (alias == null) {
                FileLogger.warn(TAG, "No key in certificate file.");
                return null;
            }
            Certificate cert = store.getCertificate(alias);
            // The same password opens both the file and the key.
            PrivateKey key = (PrivateKey) store.getKey(alias, password);
            // When this is null, the signature below is made over empty bytes.
            String twfid = sender.ac(host, "TWFID");
            // The name is built from the key type: an EC key gives SHA256withECDSA and an RSA key
            // gives SHA256withRSA.
            Signature signature = Signature.getInstance("SHA256with"
                    + ("EC".equals(key.getAlgorithm()) ? "ECDSA" : key.getAlgorithm()));
            signature.initSign(key);
            signature.update((twfid == null ? "" : twfid).getBytes("UTF-8"));
            // NO_WRAP keeps each Base64 value on one line for the form parameters.
            params.put("svpn_cert", Base64.encodeToString(cert.getEncoded(), Base64.NO_WRAP));
            params.put("svpn_sign", Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
        } catch (Exception e) {
            FileLogger.warn(TAG, "Can't read certificate file.", e);
            return null;
        }
        // The cipher suite comes from remote configuration and is passed on to the POST.
        String cipherSuite = RemoteConfig.getInstance().getCipherSuite();
        try {
            return sender.a(url, params, "POST", cipherSuite);
        } catch (Exception e1) {
            FileLogger.warn(TAG, "Network exception.", e1);
            return null;
        }
    }
}
