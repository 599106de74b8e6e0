/*
 * Keeps the activity's content view sized to the visible part of the window, so it shrinks when
 * the soft keyboard covers part of the screen. The constructor registers a GlobalLayoutListener on
 * the content view's tree observer. On each layout pass, resizeContent reads the visible display
 * frame. Only when that frame's height differs from the last applied height does it set the view's
 * height and lay the view out again. The stored input mode chooses between two sizing rules.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardResizer {

    /**
     * Starts at 0, so the first pass that reports a nonzero visible height always applies a size.
     */
    public int lastHeight = 0;
    public Activity activity;
    public FrameLayout.LayoutParams contentLayoutParams;

    public View contentView;

    public ViewTreeObserver.OnGlobalLayoutListener listener;
    public FrameLayout content;
    
    public String inputMode = null;

    public KeyboardResizer(Activity activity) {
        this.listener = new GlobalLayoutListener(this);
        this.activity = activity;
        // The view at index 0 of the android.R.id.content frame is the activity's root layout, so
        // setContentView must already have run.
        this.content = activity.findViewById(android.R.id.content);
        this.contentView = this.content.getChildAt(0);
        ViewTreeObserver viewTreeObserver = this.contentView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(this.listener);
        this.contentLayoutParams = (FrameLayout.LayoutParams) this.contentView.getLayoutParams();
    }

    /**
     * 元素触发onGlobalLayoutChanged事件的回调函数
     * 用于触发变化和刷新
     * @param resizer 当前类实例
     */
    public static void onLayoutChanged(KeyboardResizer resizer) {
        resizer.resizeContent();
    }

    private void resizeContent() {
        Rect r = new Rect();
        this.content.getWindowVisibleDisplayFrame(r);
        int height = r.height();
        Logger2.debug("possibly_Resize", " height: " + height + "  left: " + r.left + " top:" + r.top + " right:" + r.right + "  bottom:" + r.bottom);
        if (height != lastHeight) {
            Logger2.debug("xxxxx ","windos: "+ activity.getWindow().getDecorView().getSystemUiVisibility());


            // With frame top 72 and bottom 1200, a non-empty mode gives height 1128 placed at y
            // 72, while an empty mode gives height 1200 from y 0, keeping the area above the
            // frame.
            if (CommonUtils.isStringNotEmpty(inputMode)) {
                contentLayoutParams.height = height;
                contentView.layout(r.left, r.top, r.right, r.bottom);
                contentView.requestLayout();
            } else {
                contentLayoutParams.height = r.bottom;
                contentView.layout(r.left,0, r.right, r.bottom);
                contentView.requestLayout();
            }
            // Changing the height starts another layout pass, which finds the same height and
            // stops here instead of looping.
            lastHeight = height;
        }
    }

    /**
     * 虚拟工厂方法
     * @param activity 当前当前活动的Activity
     */
    public static void attach(Activity activity,String inputMode) {
        KeyboardResizer keyboardResizer = new KeyboardResizer(activity);
        keyboardResizer.setInputMode(inputMode);
    }

    public void setInputMode(String inputMode) {
        this.inputMode = inputMode;
    }

    public void remove() {
        this.contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this.listener);
    }

}
