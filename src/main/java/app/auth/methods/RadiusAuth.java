/*
 * RADIUS challenge login: b posts the "challenge" bundle value as svpn_inputradius to the RADIUS
 * login path and returns the reply text, or null after logging a network exception.
 */
package app.auth.methods;

import android.os.Bundle;

import app.config2.RemoteConfig;
import com.sangfor.ssl.service.auth.Authentication;
import com.sangfor.ssl.service.utils.network.HttpConnect;
import vpn.log.FileLogger;

import java.util.HashMap;
import java.util.Map;

public class RadiusAuth extends Authentication {
    public static final String RADIUS_LOGIN_PATH = "/por/login_radius.csp";

    public static final String TAG = "b";

    public RadiusAuth() {
        super(6);
    }

    @Override
    public String b(String host, Bundle args) {
        String url = host + RADIUS_LOGIN_PATH + DV();
        Map<String, String> params = new HashMap<>();
        // A missing "challenge" key leaves a null value in the map.
        params.put("svpn_inputradius", args.getString("challenge"));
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
