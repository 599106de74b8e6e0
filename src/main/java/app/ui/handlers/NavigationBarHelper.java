/*
 * Keeps a view's height equal to the window's visible display height, and separately reports
 * whether the device shows a software navigation bar. The constructor registers a layout listener
 * that, on every global layout, calls computeVisibleHeight and then applyHeight through the static
 * bridges. applyHeight writes the view's layout params only when the height changed. The
 * registered listener holds the helper, so attachTo can drop its own reference.
 */
package app.ui.handlers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;

public class NavigationBarHelper {
    public int lastHeight;
    public View targetView;
    public ViewGroup.LayoutParams layoutParams;
    public NavigationBarHelper(View targetView) {
        this.targetView = targetView;
        this.targetView.getViewTreeObserver().addOnGlobalLayoutListener(new NavBarLayoutListener(this));
        // Layout params are captured once, so the view must already have them at construction;
        // every later height write goes to this same object.
        this.layoutParams = targetView.getLayoutParams();
    }

    public static boolean hasNavigationBar(Context context) {
        boolean result = false;
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            result = resources.getBoolean(id);
        }
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method method = systemPropertiesClass.getMethod("get", String.class);
            String value = (String) method.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            // A qemu.hw.mainkeys value of 1 forces false and 0 forces true; any other value, or a
            // reflection failure, leaves the resource answer.
            if ("1".equals(value)) {
                result = false;
            } else if ("0".equals(value)) {
                result = true;
            }
        } catch (Exception e) {
            // SystemProperties not reachable: keep the resource-based result
        }

        return result;
    }

    public static int getVisibleHeight(NavigationBarHelper activity) {
        return activity.computeVisibleHeight();
    }

    public static void updateHeight(NavigationBarHelper activity, int visibleHeight) {
        activity.applyHeight(visibleHeight);
    }
    public static void attachTo(View content) {
        new NavigationBarHelper(content);
    }

    private int computeVisibleHeight() {
        Rect rect = new Rect();
        targetView.getWindowVisibleDisplayFrame(rect);
        // Example: a visible frame from top 72 to bottom 1920 gives 1848 pixels.
        return rect.bottom - rect.top;
    }

    private void applyHeight(int height) {
        // lastHeight starts at 0, so the first nonzero measurement is always applied; equal
        // heights skip requestLayout, so the layout pass it triggers does not request another.
        if (height != lastHeight) {
            layoutParams.height = height;
            targetView.requestLayout();
            lastHeight = height;
        }
    }
}
