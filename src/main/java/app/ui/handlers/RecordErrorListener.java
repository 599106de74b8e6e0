package app.ui.handlers;

import android.media.MediaRecorder;
import android.widget.Toast;

import com.dorvotra.powerapp.activity.RecordVideoActivity;

public class RecordErrorListener implements MediaRecorder.OnErrorListener {
    public final RecordVideoActivity activity;
    public RecordErrorListener(RecordVideoActivity activity) { this.activity = activity; }
    @Override public void onError(MediaRecorder mr, int what, int extra) {
        RecordVideoActivity.getRecorder(activity).stop();
        RecordVideoActivity.getRecorder(activity).release();
        RecordVideoActivity.setRecorder(activity, null);
        Toast.makeText(activity, "录制出错", Toast.LENGTH_LONG).show();
    }
}
