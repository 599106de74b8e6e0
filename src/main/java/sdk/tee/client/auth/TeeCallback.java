package sdk.tee.client.auth;

import sdk.tee.client.auth.model.TeeResult;

public interface TeeCallback {
    /**
     * 1 waiting for input, 2 inputting, 103 no match, 100 success, 113 timeout.
     */
    void onStatus(int status);

    void onResult(TeeResult result);
}
