/*
 * Permission callback that starts the system camera once every requested permission is granted. It
 * reads the capture settings from the camera's params map and creates the parent directories of
 * the target file. It then copies the settings onto the PowerCamera and launches an image-capture
 * intent with request code 1 that writes the photo to the save path. A partial grant does nothing,
 * and a denial falls through to the interface default.
 */
package app.bridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.dorvotra.powerapp.service.PowerCamera;

import permissions.PermissionCallback;
import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.util.List;

public class CameraCaptureCallback implements PermissionCallback {

    public final PowerCamera camera;

    public CameraCaptureCallback(PowerCamera camera) {
        super();
        this.camera = camera;
    }

    @Override
    public void onGranted(List<String> permissions, boolean all) {
        if (all) {
            // Each key must be present with the matching boxed type, because these casts unbox and
            // a missing or differently typed entry throws.
            int sid = (int) this.camera.params.get("sid");
            Activity activity = (Activity) this.camera.params.get("activity");
            String savePath = (String) this.camera.params.get("savePath");
            boolean bOrgImg = (boolean) this.camera.params.get("bOrgImg");
            int quality = (int) this.camera.params.get("quality");
            float scale = (float) this.camera.params.get("scale");
            // Walks each separator in turn: for "/a/b/c.jpg" it checks "/", then makes "/a/" and
            // then "/a/b/", so each level exists before its child. The file itself is not created,
            // and a path with no separator skips the loop.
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

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri = Uri.fromFile(new File(savePath));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // These fields are set before the camera launches because later processing reads them;
            // PhotoProcessRunnable uses callbackId, imagePath, orgImg, quality and scale.
            this.camera.callbackId = sid;
            this.camera.imagePath = savePath;
            this.camera.orgImg = bOrgImg;
            this.camera.quality = quality;
            this.camera.scale = scale;
            activity.startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onDenied(@NotNull List<String> permissions, boolean all) {
        PermissionCallback.super.onDenied(permissions, all);
    }
}
