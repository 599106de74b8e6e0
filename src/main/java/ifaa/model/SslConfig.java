/*
 * Mutable holder for TLS settings: an on/off switch, a session object and cipher suite codes.
 */
package ifaa.model;

public class SslConfig {
    public boolean enabled;
    public SessionInfo session;
    public int[] cipherSuites;

    public void setEnabled(boolean v) { enabled = v; }
    public void setSession(SessionInfo v) { session = v; }
    public void setCipherSuites(int[] v) { cipherSuites = v; }
}
