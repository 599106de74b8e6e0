/*
 * Static helpers that read or override the brightness of one Activity's window, and that read the
 * display's pixel size and density from a Context's resources.
 */
package app.sign.player;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public class ScreenUtils {



    /**
     * 设置窗口亮度;
     *
     * @param activity activity对象
     * @param brightness 亮度值
     */
    public static void setScreenBrightness(Activity activity, float brightness) {
        // The attributes must be written back with setAttributes for the change to apply. Values
        // from 0 to 1 set the window brightness, and a negative value hands control back to the
        // user's system setting.
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.screenBrightness = brightness;
        activity.getWindow().setAttributes(layoutParams);
    }

    /**
     * 获取屏幕亮度
     *
     * @param activity activity对象
     * @return float
     */
    public static float getScreenBrightness(Activity activity) {

        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        // Returns the window's own override, not the system brightness; it is negative when no
        // override is set.
        return layoutParams.screenBrightness;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
