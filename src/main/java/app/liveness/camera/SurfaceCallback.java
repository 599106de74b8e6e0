/*
 * Ties the SurfaceView's lifecycle to the camera. A created surface becomes the preview display,
 * and a destroyed one stops the preview, both through CameraPreviewSource.setPreviewHolder. Size
 * changes are ignored, so the preview size stays as configured.
 */
package app.liveness.camera;

import android.view.SurfaceHolder;

public class SurfaceCallback implements SurfaceHolder.Callback {

    public final CameraPreviewSource owner;

    public SurfaceCallback(CameraPreviewSource owner) {
        this.owner = owner;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        CameraPreviewSource.setPreviewHolder(owner, holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        CameraPreviewSource.setPreviewHolder(owner, null);
    }
}
