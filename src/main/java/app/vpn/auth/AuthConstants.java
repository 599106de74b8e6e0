/*
 * Groups the integer codes and string keys exchanged with the VPN authentication layer, and
 * declares the three callbacks a listener passed to VpnAuth.init must implement. Several constants
 * share a value: RESULT_SUCCESS, STATE_NONE, MODE_DEFAULT, LEVEL_NONE and FLAG_OFF are all 0, and
 * ERROR_NOT_FOUND equals ERROR_INVALID. A received code should therefore be compared only against
 * constants from the group that the calling context expects.
 */
package app.vpn.auth;

public interface AuthConstants {

    public static final int RESULT_SUCCESS = 0;
    public static final int STATE_NONE = 0;

    // authentication method
    public static final int AUTH_TYPE_NONE = 17;

    /**
     * Connection lifecycle states run from 1 to 4 in order, with STATE_NONE at 0 before any of
     * them.
     */
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_DISCONNECTING = 3;
    public static final int STATE_DISCONNECTED = 4;

    public static final int ERROR_GENERAL = 5;
    public static final int ERROR_UNKNOWN = 6;
    public static final int CODE_OK = 7;
    public static final int CODE_WARN = 8;
    public static final int CODE_ERROR = 9;
    public static final int CODE_FATAL = 10;
    public static final int CODE_ABORT = 11;
    public static final int ERROR_SYSTEM = 12;
    public static final int ERROR_IO = 13;

    /**
     * Mode values are written as hex bit flags, so MODE_ALTERNATE sets only the lowest bit.
     */
    public static final int MODE_DEFAULT = 0x00000000;
    public static final int MODE_ALTERNATE = 0x00000001;

    // auth parameter key
    public static final String NAME_PASSWORD_NAME_KEY = "NamePasswordAuth.name";
    /**
     * These keys name the entries passed to setLoginParam, each as a key paired with a string
     * value.
     */
    public static final String NAME_PASSWORD_PASSWORD_KEY = "NamePasswordAuth.password";
    public static final String HARD_ID_KEY = "HardIdAuth.harid";
    public static final String CERT_PASSWORD_KEY = "CertAuth.Certs.PassWord";
    public static final String CERT_P12_FILE_KEY = "CertAuth.Certs.P12File";
    public static final String AUTH_CODE_KEY = "Message.Auth.Code";
    public static final String RAND_CODE_KEY = "NamePasswordAuth.svpn_rand_code";
    public static final String CONNECT_TIMEOUT_KEY = "Auth.Connect.timeout";
    public static final String AUTO_LOGIN_OFF_KEY = "SangforSdk.AutoLogin.Off.Key";

    public static final int ERROR_BASE = -1000;

    public static final int ERROR_NOT_FOUND = -1;

    public static final int LEVEL_NONE = 0;

    public static final int LEVEL_BASIC = 1;
    public static final int LEVEL_STANDARD = 2;
    public static final int LEVEL_ADVANCED = 3;
    public static final int LEVEL_FULL = 4;
    public static final int FLAG_OFF = 0;
    public static final int FLAG_ON = 1;

    /**
     * These three codes are negative, so any result below zero falls into this group rather than
     * the levels and flags.
     */
    public static final int ERROR_NOT_SET = -3;
    public static final int ERROR_IO_TIMEOUT = -2;
    public static final int ERROR_INVALID = -1;

    public static final int LEVEL_HIGH = 2;
    public static final int LEVEL_MAX = 3;
    public static final int LEVEL_EXTRA = 4;
    public static final int LEVEL_CUSTOM = 5;
    public static final int LEVEL_LIMIT = 6;
    public static final int FLAG_DISABLED = 0;
    public static final int FLAG_ENABLED = 1;
    public static final int FLAG_UNSET = -1;


    /**
     * Receives the raw message bytes as they arrive; no text decoding is applied here.
     */
    void onMessage(byte[] message);

    /**
     * Reports a status code together with an error code, so both must be read to tell success from
     * failure.
     */
    void onStatus(int status, int error);

    void onResult(int type, int index);
}
