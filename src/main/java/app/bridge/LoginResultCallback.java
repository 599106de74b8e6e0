/*
 * Reports a fingerprint login result to the page by calling the named function with JSON text
 * holding status and desc.
 */
package app.bridge;

import app.ui.FingerprintAuth;
import app.ui.Logger2;
import com.google.gson.Gson;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.service.PowerFingerprintLogin;

import java.util.HashMap;
import java.util.Map;

public class LoginResultCallback implements FingerprintAuth.ResultCallback {
    public final PowerFingerprintLogin login;
    public final WindowActivity activity;
    public final String callbackName;

    public LoginResultCallback(PowerFingerprintLogin login, WindowActivity activity, String callbackName) {
        this.login = login;
        this.activity = activity;
        this.callbackName = callbackName;
    }

    @Override
    public void onResult(int code, String msg) {
        Logger2.debug("onResult ss ", "code " + code + "  msg " + msg);
        Map<String, Object> jsonReturn = new HashMap<>();
        jsonReturn.put("status", code);
        jsonReturn.put("desc", msg);

        // The JSON is wrapped in single quotes, so the function receives a string that it must
        // parse, not an object. For example, code 0 with msg ok sends a quoted string holding
        // status 0 and desc ok.
        activity.runJavascript(callbackName + "('" + new Gson().toJson(jsonReturn) + "')");
    }
}
