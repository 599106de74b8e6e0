/*
 * Finishes a photo taken through PowerCamera and tells the page its path. It reads the state that
 * the capture callbacks stored on the camera: callbackId, imagePath, orgImg, scale and quality.
 * Unless the original is to be kept, it decodes the file, rotates it by its EXIF orientation,
 * scales it and saves it back over the same path. It then queues PowerCamera.onPhoto with the path
 * on the web view for callbackId.
 */
package app.bridge;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import app.download.MainApplication;
import app.ui.Logger2;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.service.PowerCamera;

import java.io.IOException;

public class PhotoProcessRunnable implements Runnable {

    public final PowerCamera camera;

    public PhotoProcessRunnable(PowerCamera camera) {
        this.camera = camera;
    }

    @Override
    public void run() {
        int callbackId = this.camera.callbackId;
        WindowActivity activity = (WindowActivity) this.camera.getActivity(callbackId);
        // With no activity for the callback id, nothing is reported to the page.
        if (activity == null) {
            return;
        } else {
            if (!this.camera.orgImg) {

                String imgPath = this.camera.imagePath;
                Bitmap decodeFile = BitmapFactory.decodeFile(imgPath, null);
                // A file that cannot be decoded reports an empty path to the page, and any error
                // while reporting it is ignored.
                if (decodeFile == null) {
                    this.camera.logger.error("拍照错误，未得到图片, path:" + imgPath);
                    try {
                        activity.enqueueExecScriptOnView(MainApplication.getInstance().getServiceManager().getWebView(this.camera.callbackId),
                                "javascript:PowerCamera.onPhoto(\"\");");
                    } catch (Exception ignored) {

                    }
                    return;
                }

                ExifInterface exifInterface = null;
                try {
                    exifInterface = new ExifInterface(this.camera.imagePath);
                } catch (IOException e) {
                    Logger2.logException(e);
                }

                int degree = 0;
                if (exifInterface != null) {
                    int ori = exifInterface.getAttributeInt(
                            ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_UNDEFINED);

                    // Only the three rotation values map to degrees; normal, undefined and
                    // mirrored orientations leave 0, so no rotation is applied.
                    switch (ori) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            degree = 90;
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_180:
                            degree = 180;
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_270:
                            degree = 270;
                            break;
                    }
                }

                Matrix matrix = new Matrix();
                if (degree != 0) {
                    matrix.postRotate(degree);
                }

                // A scale above 1 is a target size in pixels for the longer side
                float scale = this.camera.scale;
                // For a scale of 1024 on a 4000x3000 image, the factor becomes 1024/4000 = 0.256,
                // giving 1024x768. The factor is written back to camera.scale, so later uses see
                // the fraction. A scale of 1 or less is used directly as the factor.
                if (scale > 1.0f) {
                    if (decodeFile.getWidth() > decodeFile.getHeight()) {
                        this.camera.scale =
                                this.camera.scale / decodeFile.getWidth();
                    } else {
                        this.camera.scale =
                                this.camera.scale / decodeFile.getHeight();
                    }
                }

                // Scaling is applied after the rotation, and createBitmap applies both with
                // filtering in one copy of the full image.
                matrix.postScale(this.camera.scale, this.camera.scale);
                Bitmap bitmap = Bitmap.createBitmap(decodeFile, 0, 0,
                        decodeFile.getWidth(), decodeFile.getHeight(), matrix, true);
                // If saving fails, the page is not notified at all.
                if (!this.camera.saveBitmap(bitmap, this.camera.imagePath,
                        this.camera.quality)) {
                    return;
                }
            }
            // Also reached when orgImg is set, in which case the captured file is reported
            // untouched.
            activity.enqueueExecScriptOnView(MainApplication.getInstance().getServiceManager().getWebView(this.camera.callbackId),
                    "javascript:PowerCamera.onPhoto(\"" + this.camera.imagePath + "\");");
        }
    }
}
