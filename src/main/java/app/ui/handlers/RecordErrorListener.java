/*
 * Recorder error listener for the video activity that tears down its recorder by stopping it where
 * possible, releasing it and clearing the activity's reference, then shows a long toast.
 */
package app.ui.handlers;

import android.media.MediaRecorder;
import android.widget.Toast;

import com.dorvotra.powerapp.activity.RecordVideoActivity;

public class RecordErrorListener implements MediaRecorder.OnErrorListener {
    public final RecordVideoActivity activity;
    public RecordErrorListener(RecordVideoActivity activity) { this.activity = activity; }
    @Override public void onError(MediaRecorder mr, int what, int extra) {
        try {
            RecordVideoActivity.getRecorder(activity).stop();
        } catch (RuntimeException e) {
            // stop is not valid in the error state; the recorder is released below
        }
        RecordVideoActivity.getRecorder(activity).release();
        // Clearing the reference leaves no released recorder on the activity for later code to
        // reuse.
        RecordVideoActivity.setRecorder(activity, null);
        Toast.makeText(activity, "录制出错", Toast.LENGTH_LONG).show();
    }
}
