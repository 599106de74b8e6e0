/*
 * Click listener that closes the privacy activity by finishing it when its view is tapped.
 */
package app.ui.handlers;

import android.view.View;

import com.dorvotra.powerapp.activity.PrivacyActivity;

public class PrivacyCloseListener implements View.OnClickListener {
    public final PrivacyActivity activity;
    public PrivacyCloseListener(PrivacyActivity activity) { this.activity = activity; }
    @Override public void onClick(View v) { activity.finish(); }
}
