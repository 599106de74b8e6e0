/*
 * Cancel button of FailTipPopup: it only dismisses the popup and, unlike SettingClickListener,
 * never calls the ClickCallback.
 */
package app.popup;

import android.view.View;

public class CancelClickListener implements View.OnClickListener {
    public final FailTipPopup popup;

    public CancelClickListener(FailTipPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        popup.dismiss();
    }
}
