/*
 * Holds the settings and per-request state of one authentication run: the identifiers sent with
 * requests, the chosen biometric type and its Authenticator, and the session token and payload set
 * by startSession. The Authenticator is built through DeviceInfoUtil for the current type and
 * environment, with EmptyAuthenticator used when none is found. It is built either by
 * initAuthenticator or eagerly when setAuthType changes the type. enabledFlag and checkEnabled are
 * static, so their instance setters change the value for every config.
 */
package ifaa;

import android.content.Context;

import com.valmeza.ifaa.IFAAAuthTypeEnum;

import app.log.Logger2;

import authkit.api.Authenticator;
import authkit.device.DeviceInfoUtil;

import ifaa.util.EnvUtils;

public class IFAAConfig {

    public static final String VERSION_SHORT = "2.0";
    public static final String VERSION_FULL = "2.0.0";
    /**
     * Static and boxed, so it is shared by all configs and could be set to null through
     * setEnabledFlag.
     */
    public static Boolean enabledFlag = true;
    public static boolean checkEnabled = true;

    public String sdkVersion = VERSION_SHORT;
    public String sdkVersionFull = VERSION_FULL;
    /**
     * setAuthType compares against this default, so asking for fingerprint on a new config changes
     * nothing.
     */
    public IFAAAuthTypeEnum authType = IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT;
    /**
     * Stays null until initAuthenticator runs or setAuthType switches to a different type.
     */
    public Authenticator authenticator = null;

    public String appId = "simpleIFAA_android";
    public String telecomId = "YOUR_TELECOM_APP_ID";

    public String payloadKey = "transPayload";
    public String bizId = "simpleIFAA_android";

    public Context context;
    public String sessionToken = null;
    public String requestPayload = null;
    /**
     * Set to true by startSession and cleared only through setPending.
     */
    public boolean pending = false;
    public String phoneNumber = null;
    public String requestId = null;
    public String reasonTitle = null;

    /**
     * Keeps the context exactly as passed, unlike setContext, which stores the application
     * context.
     */
    public IFAAConfig(Context context) {
        this.context = context;
        Logger2.init(context);
    }

    private void setRequestPayload(String requestPayload) {
        this.requestPayload = requestPayload;
    }

    private void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    private Authenticator createAuthenticator(IFAAAuthTypeEnum authType) {
        Authenticator ifaaAuthenticator = DeviceInfoUtil.getAuthenticator(this.context, authType.getValue(), EnvUtils.getEnvironment(this.context));
        // The fallback means createAuthenticator never returns null.
        if (ifaaAuthenticator == null) {
            ifaaAuthenticator = new EmptyAuthenticator(this);
        }
        return ifaaAuthenticator;
    }

    public Authenticator initAuthenticator() {
        authenticator = createAuthenticator(authType);
        return authenticator;
    }

    public String getReasonTitle() {
        return reasonTitle;
    }

    public void setReasonTitle(String reasonTitle) {
        this.reasonTitle = reasonTitle;
    }

    public String getRequestPayload() {
        return requestPayload;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getSdkVersionFull() {
        return sdkVersionFull;
    }

    public Boolean getEnabledFlag() {
        return enabledFlag;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Marks the config pending once the token and payload are stored.
     */
    public void startSession(String sessionToken, String requestPayload) {
        setSessionToken(sessionToken);
        setRequestPayload(requestPayload);
        setPending(true);
    }

    public String getPayloadKey() {
        return payloadKey;
    }

    public String getBizId() {
        return bizId;
    }

    public String getTelecomId() {
        return telecomId;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isCheckEnabled() {
        return checkEnabled;
    }

    public void clearAuthenticator() {
        // Only drops the reference; release is not called on the authenticator.
        if (this.authenticator != null) {
            this.authenticator = null;
        }
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPayloadKey(String payloadKey) {
        this.payloadKey = payloadKey;
    }

    public void setTelecomId(String telecomId) {
        this.telecomId = telecomId;
    }

    public void setAuthType(IFAAAuthTypeEnum type) {
        // Example: on a new config with default FINGERPRINT, setAuthType(FINGERPRINT) is a no-op
        // that leaves authenticator null, while setAuthType(FACE) builds a face authenticator
        // first and then records the type.
        if (type != this.authType) {
            this.authenticator = createAuthenticator(type);
            this.authType = type;
        }
    }

    public void setEnabledFlag(Boolean enabledFlag) {
        // Writes the static field, so the change is visible through every config.
        IFAAConfig.enabledFlag = enabledFlag;
    }

    public IFAAAuthTypeEnum getAuthType() {
        return this.authType;
    }

    public Context getContext() {
        return this.context;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setCheckEnabled(boolean checkEnabled) {
        IFAAConfig.checkEnabled = checkEnabled;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setContext(Context context) {
        // Calls getApplicationContext on the argument, so a null context throws here.
        this.context = context.getApplicationContext();
    }
}
