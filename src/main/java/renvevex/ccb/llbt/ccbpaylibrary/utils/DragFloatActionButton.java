/*
 * A floating action button that the user can drag inside its parent; on release it slides to the
 * nearer left or right edge. onTouchEvent tracks raw screen coordinates across down, move and up
 * events, sharing the parent size, last position and drag flag in fields. isNotDrag decides
 * whether the event goes on to normal button handling, so a tap can still click.
 */
package renvevex.ccb.llbt.ccbpaylibrary.utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

public class DragFloatActionButton extends FloatingActionButton {

    public int parentHeight;
    public int parentWidth;

    public int lastX;
    public int lastY;
    public boolean isDrag;

    public DragFloatActionButton(Context context) {
        super(context);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        int rawX = (int) ev.getRawX();
        int rawY = (int) ev.getRawY();
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                //按下时设置按压状态
                setPressed(true);
                isDrag = false;
                //解决事件冲突
                getParent().requestDisallowInterceptTouchEvent(true);
                //记录xy
                lastX = rawX;
                lastY = rawY;
                //获取父控件的宽高
                if (getParent() != null) {
                    // Parent size is read on every press; until the first press both values are
                    // zero, and the move branch skips dragging.
                    ViewGroup parent = (ViewGroup) getParent();
                    parentHeight = parent.getHeight();
                    parentWidth = parent.getWidth();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                //控制边界，超出父控件边界不能移动
                if (parentHeight > 0 && parentWidth != 0) {
                    isDrag = true;
                    // Moves by the raw change since the last event; for example, going from
                    // (100,200) to (130,180) shifts the button by 30 and -20.
                    int scrollX = rawX - lastX;
                    int scrollY = rawY - lastY;
                    // Both deltas are ints, so this is zero only when neither changed, which keeps
                    // a still finger from counting as a drag.
                    float distance = (int) Math.sqrt(scrollX * scrollX + scrollY * scrollY);
                    if (distance == 0) {
                        isDrag = false;
                        break;
                    }
                    float x = getX() + scrollX;
                    float y = getY() + scrollY;

                    // Clamps x to [0, parentWidth - width] and y to [0, parentHeight - height] so
                    // the button stays inside the parent.
                    if (x < 0) {
                        x = 0;
                    } else if (x > (parentWidth - getWidth())) {
                        x = parentWidth - getWidth();
                    }

                    //超出上下边界时贴边
                    if (y < 0) {
                        y = 0;
                    } else if ((y + getHeight()) > parentHeight) {
                        y = parentHeight - getHeight();
                    }
                    setX(x);
                    setY(y);
                    lastX = rawX;
                    lastY = rawY;
                } else {
                    isDrag = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!isNotDrag()) {
                    //恢复按压效果
                    setPressed(false);
                    // Compares the finger's screen X with half the parent width; with parent 1080,
                    // button 150 and x 400, a release at rawX 600 animates right by 1080-150-400 =
                    // 530.
                    if (rawX >= parentWidth / 2) {
                        //靠右吸附
                        animate().setInterpolator(new DecelerateInterpolator()).setDuration(500).xBy(parentWidth - getWidth() - getX()).start();
                    } else {
                        //靠左吸附
                        ObjectAnimator oa = ObjectAnimator.ofFloat(this, "x", getX(), 0);
                        oa.setInterpolator(new DecelerateInterpolator());
                        oa.setDuration(500);
                        oa.start();
                    }
                }
                break;
        }
        // Consumes the event while the button is dragged or away from both edges, so only a press
        // that ends with the button resting at an edge reaches super and can click.
        return isNotDrag() ? super.onTouchEvent(ev) : true;
    }

    private boolean isNotDrag() {
        return !isDrag && (getX() == 0 || getX() == (parentWidth - getWidth()));
    }
}
