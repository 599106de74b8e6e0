/*
 * Camera shutter callback tied to the photo activity whose onShutter does nothing, so the shutter
 * moment triggers no action.
 */
package app.ui.handlers;

import android.hardware.Camera;

import com.dorvotra.powerapp.activity.IdenPhotoActivity;

public class EmptyShutterCallback implements Camera.ShutterCallback {
    public final IdenPhotoActivity activity;
    public EmptyShutterCallback(IdenPhotoActivity activity) { this.activity = activity; }
    @Override public void onShutter() { }
}
