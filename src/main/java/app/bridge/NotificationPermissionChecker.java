/*
 * Reports whether the app may post notifications. It calls AppOpsManager's checkOpNoThrow, looked
 * up by name through reflection, with the OP_POST_NOTIFICATION operation code for this app's uid
 * and package name.
 */
package app.bridge;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import app.ui.Logger2;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotificationPermissionChecker {

    /**
     * Names resolved at run time; the method is found only if it takes (int, int, String).
     */
    public static final String CHECK_OP_NO_THROW_METHOD = "checkOpNoThrow";
    public static final String OP_POST_NOTIFICATION_FIELD = "OP_POST_NOTIFICATION";

    /**
     * 判断 Context 所属的包名是否允许推送通知
     *
     * @param context Context
     * @return true -> 允许
     */
    public static boolean isNotificationAllowed(Context context) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class appOpsClazz;
            appOpsClazz = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClazz.getMethod(CHECK_OP_NO_THROW_METHOD, Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClazz.getDeclaredField(OP_POST_NOTIFICATION_FIELD);
            // The field is static, so the object passed to get is ignored and the result is the
            // operation code.
            int value = (int) opPostNotificationValue.get(Integer.class);
            // Only MODE_ALLOWED counts as allowed; every other mode returns false.
            return ((int) checkOpNoThrowMethod.invoke(manager, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (ClassNotFoundException e1) {
            Logger2.logException(e1);
            return false;
        } catch (NoSuchMethodException e2) {
            Logger2.logException(e2);
            return false;
        } catch (NoSuchFieldException e3) {
            Logger2.logException(e3);
            return false;
        } catch (InvocationTargetException e4) {
            Logger2.logException(e4);
            return false;
        } catch (IllegalAccessException e5) {
            Logger2.logException(e5);
            return false;
        }
    }
}
