/*
 * Permission callback that, once every requested permission is granted, prepares the save location
 * and opens IdenPhotoActivity for a result. Unlike CameraCaptureCallback, it receives its settings
 * through the constructor rather than the camera's params map. It copies them onto the same
 * PowerCamera fields and launches with the same request code 1.
 */
package app.bridge;

import android.content.Intent;

import com.dorvotra.powerapp.activity.IdenPhotoActivity;
import com.dorvotra.powerapp.service.PowerCamera;

import permissions.PermissionCallback;
import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.util.List;

public class IdenPhotoCallback implements PermissionCallback {
    public final PowerCamera camera;
    public final String savePath;
    public final int sid;
    public final boolean keepOriginal;
    public final int quality;
    public final float scale;
    public IdenPhotoCallback(
            PowerCamera camera,
            String savePath,
            int sid,
            boolean keepOriginal,
            int quality,
            float scale
    ) {
        super();
        this.camera = camera;
        this.savePath = savePath;
        this.sid = sid;
        this.keepOriginal = keepOriginal;
        this.quality = quality;
        this.scale = scale;
    }

    @Override
    public void onGranted(List<String> permissions, boolean all) {
        if (all) {
            // Creates missing directories one level at a time, starting from the outermost:
            // "/a/b/c.jpg" yields "/a/" and then "/a/b/". With no separator, nothing is created.
            int i = savePath.indexOf(File.separator);
            // Create every parent directory of the save path
            while (i >= 0) {
                i++;
                String path = savePath.substring(0, i);
                File file = new File(path);
                if (!file.isDirectory()) {
                    file.mkdir();
                }
                i = savePath.indexOf(File.separator, i);
            }

            Intent intent = new Intent(this.camera.getActivity(this.sid), IdenPhotoActivity.class);
            intent.putExtra("SAVEPATH", savePath);
            // The camera state is recorded before launch so that later processing, such as
            // PhotoProcessRunnable, finds the path, quality and scale for this sid.
            this.camera.callbackId = sid;
            this.camera.imagePath = savePath;
            this.camera.orgImg = keepOriginal;
            this.camera.quality = quality;
            this.camera.scale = scale;
            this.camera.getActivity(sid).startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onDenied(@NotNull List<String> permissions, boolean all) {
        PermissionCallback.super.onDenied(permissions, all);
    }
}
