// Stand-in for the pull-to-refresh library's base view (not served here): hosts a refreshable child and reports pulls.
package platform.pull.refresh.library;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public abstract class RefreshableView<T extends View> extends LinearLayout {

    /** Told when the view is pulled down (refresh) or up (load more). */
    public interface Callback<T extends View> {
        void onPullScreenOn(RefreshableView<T> view);

        void onPullScreenOff(RefreshableView<T> view);
    }

    private final T refreshableView;
    private boolean pullRefreshEnabled;
    private boolean pullLoadEnabled;
    private boolean refreshing;
    private Callback<T> listener;
    private float downY;

    public RefreshableView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        refreshableView = createRefreshableView(context);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setPullLoadEnabled(boolean enabled) {
        pullLoadEnabled = enabled;
    }

    public void setOnRefreshListener(Callback<T> listener) {
        this.listener = listener;
    }

    public void completeRefresh() {
        refreshing = false;
    }

    public void resetState() {
        refreshing = false;
        downY = 0;
    }

    /**
     * No header or footer moves and no indicator shows; this stub only compares the finger's start
     * and end on release. With a height of 800, a travel over 200 fires, and only if the child can
     * scroll no further that way. A pull-to-refresh library's view follows the finger during the
     * drag.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && !refreshing && listener != null) {
            float dy = ev.getY() - downY;
            if (dy > getHeight() / 4f && pullRefreshEnabled && !refreshableView.canScrollVertically(-1)) {
                refreshing = true;
                listener.onPullScreenOn(this);
            } else if (-dy > getHeight() / 4f && pullLoadEnabled && !refreshableView.canScrollVertically(1)) {
                refreshing = true;
                listener.onPullScreenOff(this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
