package app.popup;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dorvotra.powerapp.activity.PrivacyActivity;

public class PrivacyPolicySpan extends ClickableSpan {
    public final PrivacyPopup popup;

    public PrivacyPolicySpan(PrivacyPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(popup.getContext(), PrivacyActivity.class);
        // Type 1 goes with the 《隐私政策》 marker. The user agreement spans pass 0 instead.
        intent.putExtra("proviceType", 1);
        popup.getContext().startActivity(intent);
    }
}
