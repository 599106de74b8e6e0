/*
 * Dialog click listener for the window activity that, on the positive button, calls exit(0) on the
 * service registered as pexWidgetOne and then finishes the activity.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import app.download.MainApplication;

import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.service.PowerWidgetOne;

public class ExitDialogListener implements DialogInterface.OnClickListener {
    public final WindowActivity activity;
    public ExitDialogListener(WindowActivity activity) { this.activity = activity; }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button passes this test; negative, neutral and list-item clicks do
        // nothing.
        if (which != DialogInterface.BUTTON_NEGATIVE && which == DialogInterface.BUTTON_POSITIVE) {
            ((PowerWidgetOne) MainApplication.getInstance().getServiceManager().getService("pexWidgetOne")).exit(0);
            activity.finish();
        }
    }
}
