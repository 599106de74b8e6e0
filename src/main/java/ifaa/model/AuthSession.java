package ifaa.model;

/**
 * Key synchronisation answer: requestId carries the encrypted device key, privateKey the encrypted
 * hardware key, publicKey the encrypted auth info.
 */
public class AuthSession {
    public String requestId;
    public String privateKey;
    public String publicKey;
    public SessionInfo session;

    public String getRequestId() { return requestId; }
    public String getPrivateKey() { return privateKey; }
    public String getPublicKey() { return publicKey; }
    public SessionInfo getSession() { return session; }
}
