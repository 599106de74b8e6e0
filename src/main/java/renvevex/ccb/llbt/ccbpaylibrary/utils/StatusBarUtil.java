/*
 * Status bar helpers. The colour is resolved from a resource and handed to StatusBarUtil2, and
 * light or dark icons are toggled through one system UI flag.
 */
package renvevex.ccb.llbt.ccbpaylibrary.utils;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import app.ui.handlers.StatusBarUtil2;

/**
 * 状态栏颜色与浅色/深色模式
 */
public class StatusBarUtil {

    public static void setStatusBarColor(Activity activity, int colorRes) {
        StatusBarUtil2.setStatusBarColor2(activity, ResUtils.getColor(activity, colorRes));
    }

    public static void setStatusBarLightMode(Window window, int colorRes) {
        View decor = window.getDecorView();
        // OR-ing keeps every other visibility flag set; the dark variant clears only this bit with
        // AND-NOT.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void setStatusBarDarkMode(Window window, int colorRes) {
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
