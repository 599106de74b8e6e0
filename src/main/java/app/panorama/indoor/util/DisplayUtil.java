/*
 * Converts between dp, sp and pixels and reports display sizes for building the gallery layout.
 * Density values and the Display are cached in static fields the first time they are read, and
 * later calls reuse them whatever context is passed.
 */
package app.panorama.indoor.util;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public class DisplayUtil {
    public static Display display;
    public static float density;
    public static int densityDpi;
    public static float scaledDensity;

    public DisplayUtil() {
        super();
    }

    public static int dpToPx(int dp, Context context) {
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values: 60 dp at
        // density 2.625 is 157.5, plus 0.5 gives 158.
        return (int) (dp * DisplayUtil.getDensity(context) + 0.500000f);
    }

    public static Display getDisplay(Context context) {
        // Cached for the life of the process, so later size changes are not picked up here.
        if(DisplayUtil.display == null) {
            DisplayUtil.display = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
        }

        return DisplayUtil.display;
    }

    public static int getDisplayHeight(Context context) {
        return DisplayUtil.getDisplay(context).getHeight();
    }

    public static int getDisplayWidth(Context context) {
        return DisplayUtil.getDisplay(context).getWidth();
    }

    public static float getDensity(Context context) {
        // Zero means the value is not cached yet, so a lookup is done on every call until a
        // non-zero density is read.
        if(DisplayUtil.density == 0f) {
            DisplayUtil.density = context.getResources().getDisplayMetrics().density;
        }

        return DisplayUtil.density;
    }

    public static int getDensityDpi(Context context) {
        if(DisplayUtil.densityDpi == 0) {
            DisplayUtil.densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        }

        return DisplayUtil.densityDpi;
    }

    /**
     * Unlike getDisplayHeight, this reads the current metrics on every call and caches nothing.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getScaledDensity(Context context) {
        if(DisplayUtil.scaledDensity == 0f) {
            DisplayUtil.scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        }

        return DisplayUtil.scaledDensity;
    }

    public static int percentOfHeight(float percent, Context context) {
        // percent is a fraction: 0.5 of a 1920-pixel display height gives 960.
        return (int) (getDisplayHeight(context) * percent);
    }

    public static int percentOfWidth(float percent, Context context) {
        return (int) (getDisplayWidth(context) * percent);
    }

    public static int pxToDp(int px, Context context) {
        // Reverse of dpToPx with the same rounding: 158 px at 2.625 is about 60.2, plus 0.5
        // truncates to 60.
        return (int) (px / DisplayUtil.getDensity(context) + 0.500000f);
    }

    public static int pxToSp(float px, Context context) {
        return (int) (px / DisplayUtil.getScaledDensity(context) + 0.500000f);
    }

    public static int spToPx(float sp, Context context) {
        return (int) (sp * DisplayUtil.getScaledDensity(context) + 0.500000f);
    }
}
