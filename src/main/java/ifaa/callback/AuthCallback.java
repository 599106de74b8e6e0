/*
 * Receives status updates during authentication and the final AuthResult.
 */
package ifaa.callback;

import com.valmeza.ifaa.AuthStatusCode;

import ifaa.model.AuthResult;

public interface AuthCallback {
    void onResult(AuthResult result);

    void onStatus(AuthStatusCode status);
}
