/*
 * Password login with a graphic check code. fetchRandCode downloads the code image bytes from the
 * base URL, and getRandCodeDrawable turns them into a Drawable for display. b posts the user name,
 * the password and the typed code to the login path. Network errors are logged and reported as
 * null.
 */
package app.auth.methods;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import app.config2.RemoteConfig;
import com.sangfor.ssl.service.auth.Authentication;
import com.sangfor.ssl.service.utils.network.HttpConnect;
import vpn.log.FileLogger;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

public class CollectAuthentication extends Authentication {
    public static final String TAG = "PasswordAuth";
    public static final String RAND_CODE_PATH = "/por/rand_code.csp";
    public static final String LOGIN_PSW_PATH = "/por/login_psw.csp";

    public CollectAuthentication() {
        super(1);
    }

    public byte[] fetchRandCode() {
        byte[] bytes = null;
        String url = getBaseUrl() + RAND_CODE_PATH + DV();
        HttpConnect sender = new HttpConnect();
        try {
            // A network exception and a null reply both end in null, so callers need to test only
            // for null.
            bytes = sender.c(url, null, "GET");
        } catch (Exception e1) {
            FileLogger.warn(TAG, "Network exception.", e1);
            return null;
        }
        if (bytes == null) {
            return null;
        }
        return bytes;
    }

    public Drawable getRandCodeDrawable() {
        byte[] bytes = fetchRandCode();
        if (bytes == null) {
            return null;
        }
        // Drawable.createFromStream returns null when the bytes are not a decodable image, so null
        // here can mean either no download or unreadable data.
        return  Drawable.createFromStream(new ByteArrayInputStream(bytes), "rand_code");
    }

    @Override
    public String b(String host, Bundle args) {
        // Unlike fetchRandCode, the login URL is built from the host argument rather than from
        // getBaseUrl().
        String url = host + LOGIN_PSW_PATH + DV();
        String userName = args.getString("userName");
        String password = args.getString("password");
        // Missing bundle keys give null, and HashMap keeps them as null values in the request map.
        String graphicChecksum = args.getString("graphicChecksum");
        Map<String, String> params = new HashMap<>();
        params.put("svpn_name", userName);
        params.put("svpn_password", password);
        params.put("svpn_rand_code", graphicChecksum);
        String cipherSuite = RemoteConfig.getInstance().getCipherSuite();
        HttpConnect sender = new HttpConnect();
        try {
            return sender.a(url, params, "POST", cipherSuite);
        } catch (Exception e1) {
            FileLogger.warn(TAG, "Network exception.", e1);
            return null;
        }
    }
}
