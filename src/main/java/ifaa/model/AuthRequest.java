/*
 * Plain message bean that is filled through setters and serialised by JsonUtil; toFinalJson wraps
 * that JSON in Base64 for posting.
 */
package ifaa.model;

import android.util.Base64;

import ifaa.util.JsonUtil;

/**
 * The JSON message the SDK sends to the IFAA server.
 */
public class AuthRequest {
    public String version;
    public String action;
    public String uid;
    public String transactionId;
    public String transType;
    public String userId;
    public String secret;
    public String platform;
    public String deviceId;
    public int authType;
    public String token;
    public String signature;
    public String encryptedData;
    public String timestamp;
    public String clientData;

    /**
     * Each setter only assigns and returns nothing, so calls cannot be chained.
     */
    public void setVersion(String v) { version = v; }
    public void setAction(String v) { action = v; }
    public void setUid(String v) { uid = v; }
    public void setTransactionId(String v) { transactionId = v; }
    public void setTransType(String v) { transType = v; }
    public void setUserId(String v) { userId = v; }
    public void setSecret(String v) { secret = v; }
    public void setPlatform(String v) { platform = v; }
    public void setDeviceId(String v) { deviceId = v; }
    public void setAuthType(int v) { authType = v; }
    public void setToken(String v) { token = v; }
    public void setSignature(String v) { signature = v; }
    public void setEncryptedData(String v) { encryptedData = v; }
    public void setTimestamp(String v) { timestamp = v; }
    public void setClientData(String v) { clientData = v; }

    public String toJson() {
        // Serialisation is left to JsonUtil, so the field names in the output follow its mapping
        // of this bean.
        return JsonUtil.toJSON(this);
    }

    /**
     * The form the server takes in the ifaaMsg field: the JSON in Base64 (as initSimple posts it).
     */
    public String toFinalJson() {
        // getBytes uses the default charset, which is UTF-8 on Android. NO_WRAP keeps the Base64
        // on one line so it fits a single form field.
        return Base64.encodeToString(toJson().getBytes(), Base64.NO_WRAP);
    }
}
