package app.util;

import android.view.View;

public class ViewUtils {

    /**
     * Measures the popup's content at its natural size, so PopupDialog's width and height read it.
     */
    public static void setupContentView(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
    }
}
