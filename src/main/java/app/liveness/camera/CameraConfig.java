/*
 * Holds the requested camera facing and preview size, which CameraPreviewSource reads.
 */
package app.liveness.camera;

public class CameraConfig {
    public static final String CAMERA_FACING_BACK = "0";
    public static final String CAMERA_FACING_FRONT = "1";
    public String cameraId;
    public int previewWidth;
    public int previewHeight;

}
