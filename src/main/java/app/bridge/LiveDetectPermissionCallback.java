/*
 * Opens the live-detection screen once every requested permission is granted, handing it an action
 * sequence and waiting for its result under request code 11.
 */
package app.bridge;

import android.content.Intent;

import com.dravelin.ivs.easy.app.LiveDetectActivity;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.service.PowerRealName;
import permissions.PermissionCallback;

import java.util.List;

public class LiveDetectPermissionCallback implements PermissionCallback {

    public final PowerRealName realName;
    public final WindowActivity activity;

    public LiveDetectPermissionCallback(PowerRealName realName, WindowActivity activity) {
        this.realName = realName;
        this.activity = activity;
    }

    @Override
    public void onGranted(List<String> permissions, boolean all) {
        if (all) {
            Intent intent = new Intent(activity, LiveDetectActivity.class);
            int minStepCount = 2;

            // randomActions draws from the characters 2345 with a minimum count of 2, and 1 is
            // always appended last, so the list ends in 1 whatever was drawn.
            String actionList = realName.randomActions("2345", minStepCount).append("1").toString();
            intent.putExtra("actionList", actionList);

            activity.startActivityForResult(intent, 11);
        }
    }
}
