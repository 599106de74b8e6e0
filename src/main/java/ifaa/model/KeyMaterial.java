/*
 * Mutable holder of raw session key, IV and MAC key bytes. Getters return the stored arrays
 * themselves, so changes made through them are shared.
 */
package ifaa.model;

public class KeyMaterial {
    public byte[] sessionKey;
    public byte[] iv;
    public byte[] macKey;

    public byte[] getSessionKey() { return sessionKey; }
    public void setSessionKey(byte[] v) { sessionKey = v; }
    public byte[] getIv() { return iv; }
    public void setIv(byte[] v) { iv = v; }
    public byte[] getMacKey() { return macKey; }
    public void setMacKey(byte[] v) { macKey = v; }
}
