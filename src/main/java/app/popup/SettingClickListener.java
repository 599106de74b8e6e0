/*
 * Settings button of FailTipPopup: it always dismisses the popup, then calls the ClickCallback if
 * one was supplied.
 */
package app.popup;

import android.view.View;

public class SettingClickListener implements View.OnClickListener {
    public final FailTipPopup popup;

    public SettingClickListener(FailTipPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        popup.dismiss();
        if (popup.getCallback() != null) popup.getCallback().onClick();
    }
}
