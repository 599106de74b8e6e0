/*
 * Links an upload's network progress to its dialog and its cancel flag, both taken from the task's
 * params.
 */
package app.bridge;

import com.dorvotra.powerapp.service.PowerUploaderMgr;
import com.dorvotra.powerapp.service.utils.NetClient;

public class UploadNetClientCallback extends NetClient.ProgressListener {
    public final PowerUploaderMgr.UploadTask uploadTask;

    public UploadNetClientCallback(PowerUploaderMgr.UploadTask uploadTask) {
        this.uploadTask = uploadTask;
    }

    @Override
    public boolean isCancelled() {
        // Returns the pending flag that UploadCancelClickListener sets, which is how the network
        // client learns to stop.
        return uploadTask.params.pending;
    }

    @Override
    public void onProgress(int percent) {
        // Progress is dropped when the task has no dialog.
        if (uploadTask.params.progressDialog != null) {
            uploadTask.params.progressDialog.setProgress(percent);
        }
    }
}
