/*
 * Forwards the outcome of a framework fingerprint authentication, started by
 * FingerprintPermissionCallback, to the page as a numeric fingerCallBack code: 0 for error, 1 for
 * help, 2 for success and 3 for an unmatched finger. Each handler finds the current window through
 * the permission callback's PowerFingerprint, runs the script there and logs at error level.
 */
package app.bridge;

import android.hardware.fingerprint.FingerprintManager;

import app.ui.Logger2;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.service.PowerFingerprint;

public class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {

    public final FingerprintPermissionCallback permissionCallback;

    public FingerprintAuthCallback(FingerprintPermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        // The framework reports an unrecoverable error here and ends the attempt, so code 0 is the
        // last callback the page gets for it.
        super.onAuthenticationError(errorCode, errString);
        WindowActivity activity = PowerFingerprint.getWindowActivity(permissionCallback.fingerprint);
        activity.runJavascript("fingerCallBack(0)");
        Logger2.error("Fingerprint", "多次指纹密码验证错误后");
    }

    @Override
    public void onAuthenticationFailed() {
        // A finger was read but not matched, and the sensor keeps listening, so code 3 can be
        // followed by more callbacks.
        super.onAuthenticationFailed();
        WindowActivity activity = PowerFingerprint.getWindowActivity(permissionCallback.fingerprint);
        activity.runJavascript("fingerCallBack(3)");
        Logger2.error("Fingerprint", "指纹验证失败，指纹识别失败，可再验，错误原因为：该指纹不是系统录入的指纹。");
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        // This is a recoverable hint, such as a dirty or fast-moving finger. helpCode and
        // helpString are not passed on, so the page only sees code 1.
        super.onAuthenticationHelp(helpCode, helpString);
        WindowActivity activity = PowerFingerprint.getWindowActivity(permissionCallback.fingerprint);
        activity.runJavascript("fingerCallBack(1)");
        Logger2.error("Fingerprint", "指纹验证失败，可再验，可能手指过脏，或者移动过快等原因。");
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        WindowActivity activity = PowerFingerprint.getWindowActivity(permissionCallback.fingerprint);
        activity.runJavascript("fingerCallBack(2)");
        Logger2.error("Fingerprint", "指纹验证成功");
    }
}
