/*
 * Checks for a banking app and opens it by its fixed package and splash activity. It passes the
 * method, the token, and the caller's package and activity so that the app can return to the
 * caller.
 */
package app.launcher.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * 农行掌银：是否安装，以及带支付参数拉起（显式Intent），支付后掌银回到调用方的Activity
 */
public class AppLauncher {
    public static final String BANK_PACKAGE = "com.android.bankabc";
    public static final String BANK_ACTIVITY = "com.android.bankabc.SplashActivity";

    /**
     * Decides presence by whether the package manager returns info for the package.
     */
    public static boolean isAppInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(BANK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchApp(Context context, String callerPackage, String callerActivity, String method, String tokenId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setComponent(new ComponentName(BANK_PACKAGE, BANK_ACTIVITY));
        intent.putExtra("method", method);
        intent.putExtra("tokenID", tokenId);
        intent.putExtra("callbackPackageName", callerPackage);
        intent.putExtra("callbackClassName", callerActivity);
        // NEW_TASK lets the launch work from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When the app is absent, startActivity throws ActivityNotFoundException, so
        // isAppInstalled is the check to make first.
        context.startActivity(intent);
    }
}
