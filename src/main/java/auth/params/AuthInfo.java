package auth.params;

/**
 * Mutable bundle of request fields; nothing is validated and every field stays null or 0 until
 * set.
 */
public class AuthInfo {
    public int authType;
    public String deviceModel;
    public String sessionId;
    public String extraData;
    /**
     * authLevel starts null; a caller must set an AuthLevel before reading its levels.
     */
    public AuthLevel authLevel;
    /**
     * The accessors spell it appID while the field is appId; both name this value.
     */
    public String appId;
    public String operation;

    /**
     *  get appID info.
     */
    public String getAppID() { return appId; }

    /**
     *  get auth type info.
     */
    public int getAuthType() { return authType; }

    /**
     *  get device model info.
     */
    public String getDeviceModel() { return deviceModel; }

    /**
     *  set appID info.
     */
    public void setAppID(String appID) { this.appId = appID; }

    /**
     *  set auth type info.
     */
    public void setAuthType(int authType) { this.authType = authType; }

    /**
     *  set device model info.
     */
    public void setDeviceModel(String deviceModel) { this.deviceModel = deviceModel; }

    /**
     *  get auth level info.
     */
    public AuthLevel getAuthLevel() { return authLevel; }

    /**
     *  get operation info.
     */
    public String getOperation() { return operation; }

    /**
     *  get session info.
     */
    public String getSessionId() { return sessionId; }

    /**
     *  get extra data info.
     */
    public String getExtraData() { return extraData; }

    /**
     *  set operation.
     */
    public void setOperation(String operation) { this.operation = operation; }

    /**
     *  set session id.
     */
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }

    /**
     *  set extra data.
     */
    public void setExtraData(String extraData) { this.extraData = extraData; }

    /**
     *  set auth level info.
     */
    public void setAuthLevel(AuthLevel authLevel) { this.authLevel = authLevel; }
}
