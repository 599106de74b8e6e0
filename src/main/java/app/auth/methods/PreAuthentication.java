/*
 * SMS one-time-code login. postSms asks the server to send the code and returns its status number,
 * then b posts the code the user typed to the SMS login path. Network failures become
 * ERROR_NETWORK in postSms and null in b.
 */
package app.auth.methods;

import android.os.Bundle;

import app.config2.RemoteConfig;
import com.sangfor.ssl.service.auth.Authentication;
import com.sangfor.ssl.service.utils.network.HttpConnect;
import vpn.log.FileLogger;

import java.util.HashMap;
import java.util.Map;

public class PreAuthentication extends Authentication {
    public static final int STATUS_NONE = 0;
    public static final int STATUS_SENT = 1;
    public static final int STATUS_VERIFIED = 2;

    /**
     * Negative, unlike the STATUS constants.
     */
    public static final int ERROR_NETWORK = -1;
    public static final int ERROR_PARSE = -2;

    public static final String POST_SMS_PATH = "/por/post_sms.csp";
    public static final String LOGIN_SMS_PATH = "/por/login_sms1.csp";

    public static final String TAG = "f";

    public PreAuthentication() {
        super(2);
    }

    public int postSms() {
        String url = getBaseUrl() + POST_SMS_PATH + DV();
        HttpConnect sender = new HttpConnect();
        String response;
        try {
            response = sender.j(url, null);
        } catch (Exception e) {
            FileLogger.warn(TAG, "Network exception.", e);
            return ERROR_NETWORK;
        }

        int smsStatus;
        try {
            // The reply is trimmed before parsing, so " 1\n" yields 1 (STATUS_SENT). Any integer
            // is returned as is, even one matching no STATUS constant, and non-numeric text gives
            // ERROR_PARSE.
            smsStatus = Integer.parseInt(response.trim());
        } catch (NumberFormatException e) {
            return ERROR_PARSE;
        }

        return smsStatus;
    }

    @Override
    public String b(String host, Bundle args) {
        String url = host + LOGIN_SMS_PATH + DV();
        String smsCode = args.getString("smsCode");
        Map<String, String> params = new HashMap<>();
        // A missing "smsCode" key puts a null value in the map.
        params.put("svpn_inputsms", smsCode);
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
