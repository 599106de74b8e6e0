/*
 * Marks an upload as cancelled when any button of its dialog is pressed; the which argument is
 * ignored.
 */
package app.bridge;

import android.content.DialogInterface;

import com.dorvotra.powerapp.service.PowerUploaderMgr;

public class UploadCancelClickListener implements DialogInterface.OnClickListener {
    public final PowerUploaderMgr uploaderMgr;
    public final PowerUploaderMgr.UploadParams cancelState;

    public UploadCancelClickListener(PowerUploaderMgr uploaderMgr, PowerUploaderMgr.UploadParams cancelState) {
        this.uploaderMgr = uploaderMgr;
        this.cancelState = cancelState;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This only sets the flag. The upload stops when UploadNetClientCallback.isCancelled reads
        // pending from the task's params.
        cancelState.pending = true;
    }
}
