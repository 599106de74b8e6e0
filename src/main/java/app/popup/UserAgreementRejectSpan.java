/*
 * Clickable user-agreement phrase in RejectPopup: it opens PrivacyActivity with proviceType 0, the
 * value UserAgreementSpan also sends, while the privacy-policy spans send 1.
 */
package app.popup;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dorvotra.powerapp.activity.PrivacyActivity;

public class UserAgreementRejectSpan extends ClickableSpan {
    public final RejectPopup popup;

    public UserAgreementRejectSpan(RejectPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(popup.getContext(), PrivacyActivity.class);
        intent.putExtra("proviceType", 0);
        popup.getContext().startActivity(intent);

    }
}
