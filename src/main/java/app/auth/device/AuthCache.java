/*
 * Keeps one process-wide token with the time it was stored, plus a result code, a fixed protocol
 * version and a random challenge. A token stored through setToken is returned by getValidToken
 * only within tokenTimeout milliseconds of that call; any later read throws instead.
 */
package app.auth.device;

import com.zenletra.sdk.authenticatorservice.compat.exception.AuthenticatorException;

import app.crypto.util.BeBytes;

import java.security.SecureRandom;

public class AuthCache {
    public static AuthCache sInstance;
    public byte[] token;
    public long tokenTime;
    /**
     * Lifetime in milliseconds, counted from the most recent setToken call.
     */
    public long tokenTimeout = 3000;
    public int result;

    public static synchronized AuthCache getInstance() {
        if (sInstance == null) {
            sInstance = new AuthCache();
        }
        return sInstance;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /**
     * Authenticator protocol version, as the 4-byte little-endian value the responses carry.
     */
    public byte[] getAuthVersion() {
        return BeBytes.intToBytesLe(1);
    }

    public byte[] getChallenge() {
        byte[] challenge = new byte[4];
        // Four fresh random bytes on every call; nothing is kept, so a caller that must compare
        // them later has to hold on to them.
        new SecureRandom().nextBytes(challenge);
        return challenge;
    }


    /**
     * With no token stored, returns a new 10-byte zero array instead of throwing. Example: stored
     * at t=1000, a read at t=3999 returns the token, while a read at t=4000 throws, because
     * 1000+3000 is not greater than 4000.
     */
    public byte[] getValidToken() throws AuthenticatorException {
        if (token == null || token.length < 1) {
            return new byte[10];
        }
        long nowTime = System.currentTimeMillis();
        if (tokenTime + tokenTimeout > nowTime) {
            return token;
        } else {
            throw new AuthenticatorException("authentication timeout");
        }
    }

    public void setToken(byte[] token) {
        this.token = token;
        // Restarts the validity window on every store.
        this.tokenTime = System.currentTimeMillis();
    }

    public int getResult() {
        return result;
    }
}
