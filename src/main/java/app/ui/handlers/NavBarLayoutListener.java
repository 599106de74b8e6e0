/*
 * Global layout listener that, on each layout pass, measures the visible window height through the
 * helper and passes it back for resizing.
 */
package app.ui.handlers;

import android.view.ViewTreeObserver;

public class NavBarLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final NavigationBarHelper activity;
    public NavBarLayoutListener(NavigationBarHelper activity) { this.activity = activity; }
    @Override public void onGlobalLayout() { NavigationBarHelper.updateHeight(activity, NavigationBarHelper.getVisibleHeight(activity)); }
}
