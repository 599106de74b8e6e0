/*
 * Receives a liveness detector's progress: the action requested, that action's status, and the
 * overall live status with its face result.
 */
package callback;

import com.dravelin.ivs.alg.Action;
import com.dravelin.ivs.alg.ActionStatus;
import com.dravelin.ivs.alg.LiveStatus;

import face.liveness.core.FaceResult;

/**
 * Detector events, delivered on the main thread.
 */
public interface LiveCallback {
    void onAction(Action action);
    void onActionStatus(Action action, ActionStatus actionStatus);
    void onLiveStatus(FaceResult result, LiveStatus status);
}
