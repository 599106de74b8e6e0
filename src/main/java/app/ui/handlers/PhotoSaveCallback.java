/*
 * Handles a captured photo for the photo activity: decodes the JPEG bytes, rotates the bitmap,
 * writes it at full quality to the activity's path, then reloads that file into the preview and
 * switches the buttons from start to use and retry.
 */
package app.ui.handlers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.View;

import app.ui.Logger2;

import com.dorvotra.powerapp.activity.IdenPhotoActivity;

import java.io.File;
import java.io.FileOutputStream;

public class PhotoSaveCallback implements Camera.PictureCallback {
    public final IdenPhotoActivity activity;
    public PhotoSaveCallback(IdenPhotoActivity activity) { this.activity = activity; }
    @Override public void onPictureTaken(byte[] data, Camera camera) {
        try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            Matrix matrix = new Matrix();
            // Camera id 0 rotates 90 degrees and any other id 270; either way a 4000x3000 capture
            // becomes a 3000x4000 bitmap.
            matrix.postRotate((float)(IdenPhotoActivity.getCameraId(activity) == 0 ? 90 : 270));
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The unrotated source is freed once the rotated copy exists; newBitmap itself is not
            // recycled here.
            bitmap.recycle();
            File savePhoto = new File(IdenPhotoActivity.getPath(activity));
            FileOutputStream fos = new FileOutputStream(savePhoto);
            try {
                newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            // The preview shows the file as re-read from disk, not the in-memory bitmap.
            Bitmap takePhoto = BitmapFactory.decodeFile(IdenPhotoActivity.getPath(activity));
            IdenPhotoActivity.getShowPhotoView(activity).setImageBitmap(takePhoto);
            IdenPhotoActivity.getShowPhotoView(activity).setVisibility(View.VISIBLE);
            IdenPhotoActivity.getStartButton(activity).setVisibility(View.INVISIBLE);
            IdenPhotoActivity.getUsePhotoButton(activity).setVisibility(View.VISIBLE);
            IdenPhotoActivity.getReTryButton(activity).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // Any failure in decoding, writing or updating views stops the remaining steps and is
            // only logged.
            Logger2.logException(e);
        }
    }
}
