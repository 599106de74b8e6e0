// Stand-in for the swipe-back library's activity (SwipeBackActivity, shrunk to n.a.a.a.a.a_2; not served here).
package n.a.a.a.a;

import android.app.Activity;
import android.view.MotionEvent;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class a_2 extends Activity {

    private SwipeBackLayout swipeBackLayout;

    public SwipeBackLayout getSwipeBackLayout() {
        if (swipeBackLayout == null) swipeBackLayout = new SwipeBackLayout(this);
        return swipeBackLayout;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        getSwipeBackLayout().onTouch(ev);
        return super.dispatchTouchEvent(ev);
    }
}
