/*
 * Hands each camera preview frame to the source's current frame listener, labelled with the
 * configured preview size. Frames arriving while no listener is set are dropped.
 */
package app.liveness.camera;

import android.hardware.Camera;

public class PreviewFrameCallback implements Camera.PreviewCallback {

    public final CameraPreviewSource owner;

    public PreviewFrameCallback(CameraPreviewSource owner) {
        this.owner = owner;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (CameraPreviewSource.getFrameListener(owner) != null) {
            CameraPreviewSource.getFrameListener(owner).onFrame(data, 0, owner.config.previewWidth, owner.config.previewHeight);
        }
    }
}
