/*
 * Receives detection events: the requested action, progress on that action, and face results with
 * the overall live status.
 */
package app.liveness.camera;

import com.dravelin.ivs.alg.Action;
import com.dravelin.ivs.alg.ActionStatus;
import com.dravelin.ivs.alg.LiveStatus;

import face.liveness.core.FaceResult;

public interface LivenessCallback {
    void onAction(Action action);
    void onActionStatus(Action action,  ActionStatus actionStatus);
    void onLiveStatus(FaceResult result, LiveStatus status);
}
