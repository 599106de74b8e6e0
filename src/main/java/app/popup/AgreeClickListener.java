/*
 * Handles the agree area of PrivacyPopup and lets the user through only when the agreement
 * checkbox is ticked.
 */
package app.popup;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

public class AgreeClickListener implements View.OnClickListener {
    public final CheckBox checkBox;
    public final PrivacyPopup popup;

    public AgreeClickListener(PrivacyPopup popup, CheckBox checkBox) {
        this.popup = popup;

        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View view) {
        if (checkBox.isChecked()) {
            // With the box ticked but no callback set, the click does nothing and the popup stays
            // open.
            if (popup.getCallback() != null) {
                popup.dismiss();
                popup.getCallback().onAgree();
            }
        } else {
            // When unticked, a short toast asks the user to accept the agreement and policy first,
            // and the popup stays.
            Toast.makeText(popup.getContext(), "请先阅读并同意用户协议与隐私政策", Toast.LENGTH_SHORT).show();
        }
    }
}
