/*
 * Session holder pairing a RandomPayload with string IV, session key and encrypted key. random and
 * encryptedKey have setters, and all fields are public.
 */
package ifaa.model;

public class SessionInfo {
    public RandomPayload random;
    public String iv;
    public String sessionKey;
    public String encryptedKey;

    public RandomPayload getRandom() { return random; }
    public String getIv() { return iv; }
    public String getSessionKey() { return sessionKey; }
    public void setRandom(RandomPayload random) { this.random = random; }
    public void setEncryptedKey(String encryptedKey) { this.encryptedKey = encryptedKey; }
}
