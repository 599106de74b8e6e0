/*
 * Clickable privacy-policy phrase in RejectPopup: it opens PrivacyActivity with proviceType 1, the
 * same value PrivacyPolicySpan sends, while UserAgreementRejectSpan sends 0.
 */
package app.popup;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dorvotra.powerapp.activity.PrivacyActivity;

public class PrivacyRejectSpan extends ClickableSpan {
    public final RejectPopup popup;

    public PrivacyRejectSpan(RejectPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(popup.getContext(), PrivacyActivity.class);
        intent.putExtra("proviceType", 1);
        popup.getContext().startActivity(intent);
    }
}
