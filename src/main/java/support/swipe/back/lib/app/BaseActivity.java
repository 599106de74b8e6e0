package support.swipe.back.lib.app;

import android.view.View;

import n.a.a.a.a.a_2;

/**
 * Swipe-back activity that can also hide the navigation bar (windows other than the root one).
 */
public class BaseActivity extends a_2 {

    public void enableHideNavigateBar(boolean hide) {
        View decor = getWindow().getDecorView();
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decor.setSystemUiVisibility(hide ? decor.getSystemUiVisibility() | flags : decor.getSystemUiVisibility() & ~flags);
    }
}
