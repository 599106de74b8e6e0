/*
 * Confirm button of RejectPopup: when a RejectCallback is set, it dismisses the popup and then
 * calls onConfirm. With no callback set, the click is ignored.
 */
package app.popup;

import android.view.View;

public class ConfirmClickListener implements View.OnClickListener {
    public final RejectPopup popup;

    public ConfirmClickListener(RejectPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        if (popup.getCallback() != null) {
            popup.dismiss();
            popup.getCallback().onConfirm();
        }
    }
}
