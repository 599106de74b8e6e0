package ifaa;

import android.content.Context;

import auth.params.AuthInfo;
import authkit.api.Authenticator;
import sdk.tee.client.auth.TeeCallback;
import sdk.tee.client.auth.model.TeeRequest;

/**
 * Fallback used by IFAAConfig when no device authenticator is found. It reports unsupported and
 * not enrolled, and returns 0, null or an empty array. Callers of getAuthData, getAuthInfo and
 * getDeviceId must handle null.
 */
public class EmptyAuthenticator implements Authenticator {
    public final IFAAConfig config;

    public EmptyAuthenticator(IFAAConfig config) {
        this.config = config;
    }

    @Override
    public int init(Context context) {
        return 0;
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public boolean hasEnrolled() {
        return false;
    }

    @Override
    public int queryStatus(String token) {
        return 0;
    }

    @Override
    public void attach(Context context) {
    }

    @Override
    public void authenticate(TeeRequest request, TeeCallback callback) {
    }

    @Override
    public String getAuthData(TeeRequest request) {
        return null;
    }

    @Override
    public AuthInfo getAuthInfo() {
        return null;
    }

    @Override
    public String getDeviceId() {
        return null;
    }

    @Override
    public void release() {
    }

    @Override
    public void cancel() {
    }

    @Override
    public int getEnabled() {
        return 0;
    }

    @Override
    public int[] getIdList() {
        // Returns an empty array rather than null, so callers can iterate without a null check.
        return new int[0];
    }
}
