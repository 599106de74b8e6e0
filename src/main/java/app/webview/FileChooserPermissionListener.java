/*
 * Handles the answer to the camera and storage permission request made when a page asks to choose
 * a file. The pending ValueCallback lives in the chrome client's public fileChooserCallback field,
 * which this class reads and clears. If every permission is granted, it passes the callback to the
 * activity and starts the picker from buildImagePickerIntent under REQUEST_FILE_CHOOSER. Otherwise
 * it answers the page with null.
 */
package app.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.dorvotra.powerapp.activity.WindowActivity;

import app.ui.Logger2;

import permissions.PermissionCallback;

import java.util.List;

class FileChooserPermissionListener implements PermissionCallback {
    private final PowerWebChromeClient chromeClient;
    private final WindowActivity activity;

    FileChooserPermissionListener(PowerWebChromeClient owner, WindowActivity activity) {
        this.chromeClient = owner;
        this.activity = activity;
    }

    @Override
    public void onGranted(List<String> permissions, boolean all) {
        if (all) {
            if (chromeClient.fileChooserCallback == null) {
                // the page's request was already answered when some permissions were refused
                return;
            }
            Intent intent = chromeClient.buildImagePickerIntent();
            try {
                activity.setFileChooserCallback(chromeClient.fileChooserCallback);
                PowerWebChromeClient.getActivity(chromeClient).startActivityForResult(intent, WindowActivity.REQUEST_FILE_CHOOSER);
            } catch (ActivityNotFoundException e) {
                Logger2.logException(e);
                chromeClient.fileChooserCallback = null;
                Toast.makeText(PowerWebChromeClient.getActivity(chromeClient), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
            }
        } else if (chromeClient.fileChooserCallback != null) {
            // A null answer tells the page no file was chosen, and clearing the field makes a
            // later all-granted call return early.
            chromeClient.fileChooserCallback.onReceiveValue(null);
            chromeClient.fileChooserCallback = null;
        }
    }
}
