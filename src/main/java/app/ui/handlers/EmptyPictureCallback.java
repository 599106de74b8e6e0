/*
 * Camera picture callback that holds the photo activity but discards the image data it receives,
 * so taking a picture triggers nothing here.
 */
package app.ui.handlers;

import android.hardware.Camera;

import com.dorvotra.powerapp.activity.IdenPhotoActivity;

public class EmptyPictureCallback implements Camera.PictureCallback {
    public final IdenPhotoActivity activity;
    public EmptyPictureCallback(IdenPhotoActivity activity) { this.activity = activity; }
    @Override public void onPictureTaken(byte[] data, Camera camera) { }
}
