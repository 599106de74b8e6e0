package app.bridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.dorvotra.powerapp.service.PowerCamera;

import app.permission.callback.PermissionCallback;
import app.permission.callback.PermissionUtils;
import compat.annotation.nullness.NotNull;

import java.io.File;
import java.util.List;

/**
 * Once permissions are granted, reads the capture options from the camera's params map and starts
 * the system camera writing to savePath.
 */
public class CameraCaptureCallback implements PermissionCallback {

    public final PowerCamera camera;

    public CameraCaptureCallback(PowerCamera camera) {
        super();
        this.camera = camera;
    }

    @Override
    public void onGranted(List<String> permissions, boolean all) {
        // A partial grant does nothing; the camera starts only when all requested permissions are
        // granted.
        if (all) {
            // The params map must hold each key with exactly this boxed type, or the cast or
            // unboxing throws.
            int sid = (int) PowerCamera.getParams(this.camera).get("sid");
            Activity activity = (Activity) PowerCamera.getParams(this.camera).get("activity");
            String savePath = (String) PowerCamera.getParams(this.camera).get("savePath");
            boolean bOrgImg = (boolean) PowerCamera.getParams(this.camera).get("bOrgImg");
            int quality = (int) PowerCamera.getParams(this.camera).get("quality");
            float scale = (float) PowerCamera.getParams(this.camera).get("scale");
            int i = savePath.indexOf(File.separator);

            // Create every parent directory of the save path
            while (i >= 0) {
                // Stepping past the separator keeps it at the end of each prefix; for example,
                // "/a/b/c.jpg" gives "/", "/a/" and "/a/b/".
                i++;
                String path = savePath.substring(0, i);
                File file = new File(path);
                if (!file.isDirectory()) {
                    file.mkdir();
                }
                i = savePath.indexOf(File.separator, i);
            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri = Uri.fromFile(new File(savePath));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // These values are stored on the camera for PhotoProcessRunnable, which reads them
            // after the capture.
            PowerCamera.setCallbackId(this.camera, sid);
            PowerCamera.setImagePath(this.camera, savePath);
            PowerCamera.setOrgImg(this.camera, bOrgImg);
            PowerCamera.setQuality(this.camera, quality);
            PowerCamera.setScale(this.camera, scale);
            activity.startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onDenied(@NotNull List<String> permissions, boolean all) {
        PermissionUtils.handleDenied(this, permissions, all);
    }
}
