/*
 * Hardware-ID login in up to two requests. b asks the server for the current HID stage, or assumes
 * one when skipStageQuery is set, then either submits the device fingerprint or logs in with it.
 * The fingerprint is the uppercase MD5 hex of the telephony device ID, or of the Wi-Fi MAC when
 * that is missing. It is sent with the Base64 device model and the MAC address. The stage reached
 * is kept in hidStage for getHidStage.
 */
package app.auth.methods;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import app.config2.RemoteConfig;
import android.util.Base64;
import com.sangfor.ssl.service.auth.Authentication;
import com.sangfor.ssl.service.utils.network.HttpConnect;
import vpn.log.FileLogger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class HardIdAuthentication extends Authentication {
    public static final int STATE_ERROR = -1;
    public static final int STATE_NONE = 0;
    public static final int STATE_HID_REQUIRED = 1;
    public static final int STATE_HID_SUBMITTED = 2;

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_PENDING = 1;
    public static final int RESULT_FAILED = 2;
    public static final int RESULT_LOCKED = 3;
    public static final int RESULT_EXPIRED = 4;
    public static final int RESULT_DENIED = 5;
    public static final int RESULT_TIMEOUT = 6;
    public static final int RESULT_CANCELED = 7;
    public static final int RESULT_UNKNOWN = 8;
    public static final int RESULT_OTHER = 9;

    public static final String HARDID_PATH = "/por/hardid.csp";
    public static final String SUBMIT_HID_PATH = "/por/submithid.csp";
    public static final String LOGIN_HID_PATH = "/por/login_hid.csp";

    public static final String TAG = "d";

    public Context mContext;
    /**
     * Last stage seen by b: STATE_ERROR after a failed query, otherwise the query result, or
     * STATE_HID_REQUIRED when skipping.
     */
    public int hidStage;
    /**
     * Fixed at construction; when true, every b call goes straight to submitHid.
     */
    public boolean skipStageQuery;

    public HardIdAuthentication(Context context, boolean skipStageQuery) {
        super(4);
        this.mContext = context;
        this.skipStageQuery = skipStageQuery;
    }

    @Override
    public String b(String baseUrl, Bundle args) {
        // Ask the server for the current HID stage unless going straight to submission
        if (!skipStageQuery) {
            hidStage = queryHidStage();
            // Only STATE_NONE is logged here; STATE_ERROR and any other unexpected value fall
            // through both checks below and also return null.
            if (hidStage == STATE_NONE) {
                FileLogger.error(TAG, "Unexpected hid auth stage returned: " + hidStage);
                return null;
            }
        } else {
            this.hidStage = STATE_HID_REQUIRED;
        }

        if (hidStage == STATE_HID_REQUIRED) {
            return submitHid();
        }

        if (hidStage == STATE_HID_SUBMITTED) {
            return loginHid();
        }

        return null;
    }

    private String submitHid() {
        String url = getBaseUrl() + SUBMIT_HID_PATH + DV();
        Map<String, String> params = new HashMap<>();
        // submitHid and loginHid send identical fields and differ only in the path; hardwareId()
        // reads the device again on each call rather than caching.
        params.put("hid", hardwareId());
        params.put("hostname", getModel());
        params.put("macaddress", getMacAddress());
        params.put("ignore", "0");
        String cipherSuite = RemoteConfig.getInstance().getCipherSuite();
        HttpConnect sender = new HttpConnect();
        try {
            return sender.a(url, params, "POST", cipherSuite);
        } catch (Exception e1) {
            FileLogger.warn(TAG, "Network exception.", e1);
            return null;
        }
    }

    private int queryHidStage() {
        String url = getBaseUrl() + HARDID_PATH + DV();
        HttpConnect sender = new HttpConnect();
        String cipherSuite = RemoteConfig.getInstance().getCipherSuite();
        try {
            // The reply is passed to in() and the stage is then taken from getResult(); only an
            // exception maps to STATE_ERROR.
            String responseText = sender.a(url, null, "POST", cipherSuite);
            in(responseText);
        } catch (Exception e1) {
            FileLogger.warn(TAG, "Network exception.", e1);
            return STATE_ERROR;
        }
        return getResult();
    }

    private String loginHid() {
        String url = getBaseUrl() + LOGIN_HID_PATH + DV();
        Map<String, String> params = new HashMap<>();
        params.put("hid", hardwareId());
        params.put("hostname", getModel());
        params.put("macaddress", getMacAddress());
        params.put("ignore", "0");
        String cipherSuite = RemoteConfig.getInstance().getCipherSuite();
        HttpConnect sender = new HttpConnect();
        try {
            return sender.a(url, params, "POST", cipherSuite);
        } catch (Exception e1) {
            FileLogger.warn(TAG, "Network exception.", e1);
            return null;
        }
    }

    private String getMacAddress() {
        return getMacAddressFrom(mContext);
    }

    private String getModel() { return getModelEncoded(mContext); }

    public static String getHardwareId(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Falls back to the Wi-Fi MAC when the device ID is null; if both are null, no ID can be
        // formed and null is returned.
        String hardwareId = telephonyManager.getDeviceId();
        if (hardwareId == null) {
            WifiManager wifiManager =
                    (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            hardwareId = wifiManager.getConnectionInfo().getMacAddress();
        }

        if (hardwareId == null) {
            FileLogger.error(TAG, "Can't get device's hardware Information.");
            return null;
        }

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset. The 16-byte digest is written as two
            // uppercase hex digits per byte with %02X, giving 32 characters: a byte 0x0A becomes
            // "0A" and -1 becomes "FF".
            byte[] digestBytes = digest.digest(hardwareId.getBytes());
            StringBuilder hexString = new StringBuilder(32);
            for (byte b : digestBytes) {
                hexString.append(String.format("%02X", b));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            FileLogger.error(TAG, "Can't generate device's hardware ID.", e);
            return null;
        }
    }

    public static String getMacAddressFrom(Context context) {
        WifiManager wifiManager =
                (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        String mac = wifiManager.getConnectionInfo().getMacAddress();
        // A null MAC is replaced by the placeholder, so the request field is never null.
        return mac == null ? "00-00-00-00-00-00" : mac;
    }

    public static String getModelEncoded(Context context) {
        // Flag 0 is Base64.DEFAULT, so the model text is encoded with the standard alphabet and
        // line wrapping.
        return Base64.encodeToString(Build.MODEL.getBytes(), 0);
    }

    public int getHidStage() {
        return hidStage;
    }

    public String hardwareId() { return getHardwareId(mContext); }

    public boolean isSkipStageQuery() { return skipStageQuery; }
}
