/*
 * Configures a supplied PopupWindow: content from a layout resource or a ready view, size, touch
 * and focus behaviour, window dimming and animation. Builder collects these as public fields, and
 * apply pushes them into a helper in a fixed order, failing when no content was given. The private
 * setters are reached through the static helpers.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class PopupHelper {

    private Context context;

    View contentView;

    private PopupWindow popupWindow;

    private Window mWindow;

    private View mView;

    /**
     * Zero means no layout resource, in which case mView supplies the content.
     */
    private int layoutResId;

    public PopupHelper(Context pContext, PopupWindow pPopupWindow) {
        context = pContext;
        popupWindow = pPopupWindow;
    }

    /**
     * A nonzero resource wins over mView; with neither, contentView keeps whatever it held before
     * and that value is set again.
     */
    private void applyContentView() {
        if (layoutResId != 0) {
            contentView = LayoutInflater.from(context).inflate(layoutResId, null);
        } else if (mView != null) {
            contentView = mView;
        }
        //请求将当前布局设置到PopUpWindow作为其内部内容
        popupWindow.setContentView(contentView);
    }

    /**
     * Either dimension being zero makes both wrap content (-2). For example, (300, 0) gives a
     * wrap-by-wrap popup, while (300, 200) is used as given.
     */
    private void applySize(int width, int height) {
        if (width == 0 || height == 0) {
            popupWindow.setWidth(-2);
            popupWindow.setHeight(-2);
        } else {
            popupWindow.setWidth(width);
            popupWindow.setHeight(height);
        }
    }

    private void setAnimationStyle(int animationStyle) {
        popupWindow.setAnimationStyle(animationStyle);
    }

    /**
     * A transparent background drawable is set; focusability follows outsideTouchable, so a popup
     * that ignores outside touches also stays unfocusable.
     */
    private void setOutsideTouchable(boolean outsideTouchable) {
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        if (!outsideTouchable) {
            popupWindow.setTouchable(true);
        }
        popupWindow.setOutsideTouchable(outsideTouchable);
        popupWindow.setFocusable(outsideTouchable);
    }

    /**
     * The context must be an Activity or the cast throws. The dim applies to the whole activity
     * window and stays until set again; for example, 0.5f halves its opacity.
     */
    public void setBackgroundAlpha(float alpha) {
        this.mWindow = ((Activity) context).getWindow();
        WindowManager.LayoutParams lp = this.mWindow.getAttributes();
        lp.alpha = alpha;
        this.mWindow.setAttributes(lp);
    }

    /* 
     * @Description set view via res
     *
     */
    public void setView(int layoutResId) {
        this.mView = null;
        this.layoutResId = layoutResId;
        applyContentView();
    }

    /* 
     * @Description set view via mView
     *
     */
    public void setView(View view) {
        this.mView = view;
        this.layoutResId = 0;
        applyContentView();
    }

    public static void applyOutsideTouchable(PopupHelper helper, boolean outsideTouchable) {
        helper.setOutsideTouchable(outsideTouchable);
    }

    public static void applyAnimationStyle(PopupHelper helper, int animationStyle) {
        helper.setAnimationStyle(animationStyle);
    }

    public static void setSize(PopupHelper helper, int width, int height) {
        helper.applySize(width, height);
    }


    public static class Builder {

        Context mContext;

        public View mView;

        public int layoutResId;

        public int width;

        public int height;

        public boolean alphaEnabled;

        public float alpha;

        /**
         * Defaults to true while every other field starts at zero, false or null, so a width and
         * height of 0 mean wrap content.
         */
        public boolean outsideTouchable = true;

        public boolean animationEnabled;

        public int animationStyle;

        public Builder(Context context) {
            this.mContext = context;
        }

        /**
         * A view takes precedence over a layout resource; with neither set, an
         * IllegalArgumentException is thrown before anything else is applied.
         */
        public void apply(PopupHelper helper) {
            View view = this.mView;
            if (view != null) {
                helper.setView(view);
            } else if (this.layoutResId != 0) {
                helper.setView(this.layoutResId);
            } else {
                throw new IllegalArgumentException("PopupView's contentView is null");
            }
            PopupHelper.setSize(helper, this.width, this.height);
            PopupHelper.applyOutsideTouchable(helper, this.outsideTouchable);
            // Gated by its flag because alpha defaults to 0, which would make the activity window
            // fully transparent.
            if (this.alphaEnabled) {
                helper.setBackgroundAlpha(this.alpha);
            }
            if (this.animationEnabled) {
                PopupHelper.applyAnimationStyle(helper, this.animationStyle);
            }
        }
    }
}
