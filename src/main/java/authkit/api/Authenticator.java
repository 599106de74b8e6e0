package authkit.api;

import android.content.Context;

import auth.params.AuthInfo;
import sdk.tee.client.auth.TeeCallback;
import sdk.tee.client.auth.model.TeeRequest;

/**
 * One biometric authenticator of the device (fingerprint or face) and the trusted operations run
 * behind it: TeeRequest operation 2 registers, 3 authenticates, 4 deregisters.
 */
public interface Authenticator {
    int init(Context context);

    boolean isSupported();

    boolean hasEnrolled();

    /**
     * 2 registered, 0 not registered, 1 or -1 registered but the biometric data was deleted.
     */
    int queryStatus(String token);

    void attach(Context context);

    void authenticate(TeeRequest request, TeeCallback callback);

    String getAuthData(TeeRequest request);

    AuthInfo getAuthInfo();

    String getDeviceId();

    void release();

    void cancel();

    int getEnabled();

    int[] getIdList();
}
