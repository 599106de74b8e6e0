/*
 * Static helpers that look up color, string, integer and drawable resources through a given
 * Context.
 */
package renvevex.ccb.llbt.ccbpaylibrary.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntegerRes;
import android.support.annotation.StringRes;
import android.support.v7.content.res.AppCompatResources;

public class ResUtils {
    public static int getColor(Context context, @ColorRes int colorId) {
        // Context.getColor exists from API 23; older versions fall back to Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(colorId);
        } else {
            return context.getResources().getColor(colorId);
        }
    }

    /**
     * Formats the string resource with the given arguments, in the manner of String.format.
     */
    public static String getString(Context context, @StringRes int id, Object... objects) {
        return context.getResources().getString(id, objects);
    }

    public static String getString(Context context, @StringRes int id) {
        return context.getResources().getString(id);
    }

    public static int getInteger(Context context, @IntegerRes int id) {
        return context.getResources().getInteger(id);
    }

    /**
     * AppCompatResources can also load vector drawables on older versions; any exception is
     * printed and null is returned, so callers must check for null.
     */
    public static Drawable getDrawable(Context context, @DrawableRes int id) {
        try {
            return AppCompatResources.getDrawable(context, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
