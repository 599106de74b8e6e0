/*
 * Runs a legacy android.hardware.Camera as a preview source. The constructor resolves a camera
 * index from the configured facing and derives the orientation and mirroring. start opens and
 * configures the camera and installs a PreviewFrameCallback, which hands NV21 frames to the
 * current frame listener; stop releases the camera. createView returns a SurfaceView whose
 * SurfaceCallback feeds its holder into applyPreviewHolder. The holder is remembered, so a surface
 * created before start is attached when the camera opens, and one created later is attached at
 * once.
 */
package app.liveness.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dravelin.ivs.alg.LiveException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraPreviewSource extends PreviewSource {
    public int orientation;
    public int cameraIndex;
    public Camera camera;
    public SurfaceHolder holder;
    public FrameListener frameListener;

    /**
     * Returns the index of the first back-facing camera, or -1 when there is none; one CameraInfo
     * is reused across the loop.
     */
    public static int findBackCameraId() {
        int cameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    public static int findFrontCameraId() {
        int cameraId = -1;
        // Search for the front facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    /**
     * Prefers the requested facing and falls back to the other one, so on a device with only a
     * front camera "0" still yields an index. Any string other than the two facing codes returns
     * -1, which the constructor turns into a LiveException. A null argument throws
     * NullPointerException at equals.
     */
    public static int findCameraId(String cameraId) {
        int id = -1;
        if (cameraId.equals(CameraConfig.CAMERA_FACING_BACK)) {
            id = findBackCameraId();
            if (id == -1) {
                id = findFrontCameraId();
            }
        } else if ((cameraId.equals(CameraConfig.CAMERA_FACING_FRONT))) {
            id = findFrontCameraId();
            if (id == -1) {
                id = findBackCameraId();
            }
        }
        return id;
    }

    public static void setPreviewHolder(CameraPreviewSource cameraPreviewSource, SurfaceHolder holder) {
        cameraPreviewSource.applyPreviewHolder(holder);
    }

    /**
     * Repeated calls with the same holder do nothing. The holder is stored even when no camera is
     * open, so start can attach it later. With an open camera, a null holder stops the preview,
     * and a new holder is attached and the preview restarted. An IOException from
     * setPreviewDisplay is only printed, and the preview starts anyway.
     */
    private void applyPreviewHolder(SurfaceHolder holder) {
        if (this.holder == holder) {
            return;
        }
        this.holder = holder;
        if (camera == null) return;
        if (holder == null) {
            camera.stopPreview();
        } else {
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            camera.startPreview();
        }
    }

    /**
     * Fixes the format to NV21 and requires an exact match among the supported preview sizes. For
     * example, 640x480 is accepted only if the camera lists 640x480; otherwise the exception
     * aborts start.
     */
    private void configurePreviewSize() throws Exception {
        Camera.Parameters params = camera.getParameters();
        params.setPreviewFormat(ImageFormat.NV21);

        // enable continuous-video focus
        List<String> modes = params.getSupportedFocusModes();
        // Continuous-video focus is used only where supported; otherwise the camera's default
        // focus mode stays.
        if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }

        boolean supported = false;
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        for (Camera.Size size : sizes) {
            if (size.width == config.previewWidth && size.height == config.previewHeight) {
                params.setPreviewSize(config.previewWidth, config.previewHeight);
                supported = true;
                break;
            }
        }
        if (!supported) {
            throw new Exception("invalid preview size");
        }

        // Nothing is applied to the camera until the parameters are written back, so a failed size
        // check leaves the camera unchanged.
        camera.setParameters(params);
    }


    /**
     * The frame callback is installed before the preview starts, so early frames already reach the
     * listener. Any failure, such as an unavailable camera or an unsupported size, releases the
     * partly opened camera through stop and is rethrown as a LiveException that carries only the
     * message.
     */
    @Override
    public void start() throws LiveException {
        try {
            camera = Camera.open(cameraIndex);
            camera.setDisplayOrientation(orientation);

            configurePreviewSize();
            camera.setPreviewCallback(new PreviewFrameCallback(this));

            if (holder != null) {
                camera.setPreviewDisplay(holder);
            }

            camera.startPreview();
        } catch (Exception e) {
            stop();
            throw new LiveException(e.getMessage());
        }
    }

    /**
     * Does nothing when no camera is open. The callback is cleared before stopping so no frame
     * reaches the listener after release. Nulling camera makes later holder changes only store the
     * holder.
     */
    @Override
    public void stop() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Combines the sensor orientation with the display rotation in degrees as (360 - (sensor +
     * display) % 360) % 360, whatever the facing. For example, sensor 90 at rotation 0 gives 270,
     * and sensor 270 at rotation 90 gives 0. The constructor stores the result as displayRotation.
     * The context must be an Activity, or the cast throws.
     */
    static public int getDisplayOrientation(Context context, int cameraIndex) {
        int rotation = ((Activity)context).getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraIndex, info);
        Log.i("DeviceCamera" , "cameraInfo = " + info.orientation + "degree = " + degrees);

        return (360 - ((info.orientation + degrees)%360))%360;
    }

    /**
     * Front cameras use the same formula as getDisplayOrientation. Back cameras use (sensor -
     * display + 360) % 360, so sensor 90 gives 90 at rotation 0 and 0 at rotation 90. The result
     * becomes the camera's display orientation in start.
     */
    static public int getCameraOrientation(Context context, int cameraIndex) {
        int rotation = ((Activity)context).getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraIndex, info);

        int result = 0;

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (360 - ((info.orientation + degrees)%360))%360;
        }
        else {
            result = (info.orientation - degrees + 360) % 360;
        }

        return result;
    }

    /**
     * Lists each camera index as a decimal string from "0" to count-1. findCameraId reads "0" and
     * "1" as facing codes, not as indices.
     */
    public List<String> listCameraIds() {
        List<String> cameraIds = new ArrayList<>(0);
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            cameraIds.add(String.valueOf(i));
        }
        return cameraIds;
    }

    @Override
    public void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    public static FrameListener getFrameListener(CameraPreviewSource cameraPreviewSource) {
        return cameraPreviewSource.frameListener;
    }

    /**
     * Presets the view's bounds to the preview size, swapping the dimensions when the orientation
     * is 90 or 270, so a 640x480 preview becomes a 480x640 view. PreviewLayout reads these bounds
     * as its preview size.
     */
    @Override
    public View createView(Context context) {
        SurfaceView surface = new SurfaceView(context);
        if (orientation == 90 || orientation == 270) {
            surface.setRight(config.previewHeight);
            surface.setBottom(config.previewWidth);
        } else {
            surface.setRight(config.previewWidth);
            surface.setBottom(config.previewHeight);
        }
        surface.getHolder().addCallback(new SurfaceCallback(this));
        return surface;
    }

    public CameraPreviewSource() {

    }
    /**
     * Rejects an unmatched facing before any orientation lookup. mirrored is true exactly when the
     * chosen index is the first front camera, which includes the fallback case: a "0" request on a
     * front-only device ends up mirrored.
     */
    public CameraPreviewSource(Context context, CameraConfig config) throws LiveException {
        this.config = config;
        cameraIndex = findCameraId(config.cameraId);
        if (cameraIndex == -1) {
            throw new LiveException("invalid camera id: " + config.cameraId);
        }
        orientation = getCameraOrientation(context, cameraIndex);
        displayRotation = getDisplayOrientation(context, cameraIndex);
        mirrored = cameraIndex == findFrontCameraId();
    }


}
