/*
 * Permission callback that opens the system image picker over external media once every requested
 * permission is granted. It uses the activity stored under "activity" in the camera's params map
 * and request code 4, which differs from the code 1 used by the capture callbacks.
 */
package app.bridge;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.dorvotra.powerapp.service.PowerCamera;

import permissions.PermissionCallback;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class GalleryPickCallback implements PermissionCallback {
    public final PowerCamera camera;

    public GalleryPickCallback(PowerCamera camera) {
        super();
        this.camera = camera;
    }

    @Override
    public void onGranted(
            List<String> permissions,
            boolean all
    ) {
        // A partial grant starts nothing.
        if (all) {
            Activity activity = (Activity) this.camera.params.get("activity");
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(intent, 4);
        }
    }

    @Override
    public void onDenied(@NotNull List<String> permissions, boolean all) {
        PermissionCallback.super.onDenied(permissions, all);
    }
}
