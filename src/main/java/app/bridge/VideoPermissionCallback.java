/*
 * Starts video recording once every requested permission is granted, passing quality and timeLimit
 * to RecordVideoActivity and waiting for its result under request code 2.
 */
package app.bridge;

import android.app.Activity;
import android.content.Intent;

import com.dorvotra.powerapp.activity.RecordVideoActivity;
import com.dorvotra.powerapp.service.PowerVideo;
import permissions.PermissionCallback;

import java.util.List;

public class VideoPermissionCallback implements PermissionCallback {
    public final PowerVideo video;
    public final int index;
    public final int quality;
    public final int timeLimit;

    public VideoPermissionCallback(PowerVideo video, int index, int quality, int timeLimit) {
        this.video = video;
        this.index = index;
        this.quality = quality;
        this.timeLimit = timeLimit;
    }

    @Override
    public void onGranted(List<String> permissions, boolean all) {
        if (all) {
            // The index is stored in the shared PowerVideo before launching, so later code that
            // reads activityId finds the window that asked for the recording.
            video.activityId = index;

            Activity activity = video.getActivity(index);
            Intent intent = new Intent(activity, RecordVideoActivity.class);

            intent.putExtra("quality", quality);
            intent.putExtra("timeLimit", timeLimit);

            // This repeats the lookup with the same index, so the activity named in the intent and
            // the one starting it come from the same window.
            Activity windowActivity = video.getActivity(index);
            windowActivity.startActivityForResult(intent, 2);
        }
    }
}
