// Stand-in for the vendor crypto SDK's isc.auth.client.AuthException (not served anywhere).
package isc.auth.client;

public class AuthException extends Exception {
    private final int code;

    public AuthException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
