/*
 * Decline area of PrivacyPopup: it closes that popup and shows a RejectPopup. That popup's confirm
 * path runs through RejectConfirmListener back to this listener's popup callback.
 */
package app.popup;

import android.view.View;

public class ConfuseClickListener implements View.OnClickListener {
    public final PrivacyPopup popup;

    public ConfuseClickListener(PrivacyPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        popup.dismiss();
        g.m.c.c_2.a_2 builder = new g.m.c.c_2.a_2(popup.getContext());
        // i(false) and j(false) are applied before c receives the new RejectPopup and show
        // displays it.
        builder.i(false).j(false).c(new RejectPopup(popup.getContext(), new RejectConfirmListener(this))).show();
    }
}
