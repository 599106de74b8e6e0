/*
 * Status bar helpers that read the system status bar height and tint the bar by API level. On 21
 * and up the window's status bar color is set directly; on 19 and 20 a colored view of status-bar
 * height is added to the content view instead. NO_COLOR keeps the system color on 21 and up and
 * uses the default translucent black below.
 */
package app.ui.handlers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

public class StatusBarUtil2 {
    public static final int NO_COLOR = -1;
    /**
     * ARGB with alpha 0x20, roughly 12 percent opaque black.
     */
    public static final int COLOR_DEFAULT = Color.parseColor("#20000000");

    public static void setDefaultStatusBar(Activity activity) {
        setStatusBarColor2(activity, NO_COLOR);
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform dimension is not found.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarColor2(Activity activity, int statusColor) {
        if (Build.VERSION.SDK_INT >= 21) {
            if (statusColor != NO_COLOR) {
                activity.getWindow().setStatusBarColor(statusColor);
            }
        } else if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
            int color = COLOR_DEFAULT;
            // The strip is added as the content view's last child, so where it appears depends on
            // that view's layout.
            ViewGroup decorView = (ViewGroup) activity.findViewById(android.R.id.content);
            if (statusColor != NO_COLOR) {
                color = statusColor;
            }
            View view = new View(activity);
            // -1 is MATCH_PARENT, so the strip spans the full width.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, getStatusBarHeight(activity));
            view.setBackgroundColor(color);
            decorView.addView(view, layoutParams);
        }
    }
}
