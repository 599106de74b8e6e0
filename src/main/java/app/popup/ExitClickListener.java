/*
 * Refuse button of RejectPopup: it dismisses the popup and finishes the host screen, so the
 * popup's context must be an Activity for the cast to work.
 */
package app.popup;

import android.app.Activity;
import android.view.View;

public class ExitClickListener implements View.OnClickListener {
    public final RejectPopup popup;

    public ExitClickListener(RejectPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        popup.dismiss();
        ((Activity) popup.getContext()).finish();
    }
}
