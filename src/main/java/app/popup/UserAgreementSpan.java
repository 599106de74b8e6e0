/*
 * Clickable user-agreement phrase in PrivacyPopup: it starts PrivacyActivity from the popup's
 * context with proviceType 0. PrivacyPolicySpan differs only in sending 1.
 */
package app.popup;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dorvotra.powerapp.activity.PrivacyActivity;

public class UserAgreementSpan extends ClickableSpan {
    public final PrivacyPopup popup;

    public UserAgreementSpan(PrivacyPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(popup.getContext(), PrivacyActivity.class);
        intent.putExtra("proviceType", 0);
        popup.getContext().startActivity(intent);

    }
}
