/*
 * Forwards every global layout pass of the observed view tree to KeyboardResizer, so it can
 * re-check the visible window height.
 */
package app.ui;

import android.view.ViewTreeObserver;

public class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final KeyboardResizer resizer;

    public GlobalLayoutListener(KeyboardResizer resizer) {
        this.resizer = resizer;
    }

    @Override
    public void onGlobalLayout() {
        KeyboardResizer.onLayoutChanged(this.resizer);
    }
}
