/*
 * Dialog click listener that finishes the splash activity whatever button is pressed, since the
 * button code is ignored.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import com.dorvotra.powerapp.activity.SplashActivity;

public class SplashExitListener implements DialogInterface.OnClickListener {
    public final SplashActivity activity;
    public SplashExitListener(SplashActivity activity) { this.activity = activity; }
    @Override
    public void onClick(DialogInterface dialog, int which) { activity.finish(); }
}
