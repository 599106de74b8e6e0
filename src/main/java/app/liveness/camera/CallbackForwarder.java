/*
 * Relays the detection algorithm's callbacks to an optional app-supplied LivenessCallback. It also
 * passes each live-status result to the owning detector's preview layout so the result can be
 * drawn. When the callback is null, the app-side forwarding is skipped.
 */
package app.liveness.camera;

import com.dravelin.ivs.alg.Action;
import com.dravelin.ivs.alg.ActionStatus;
import com.dravelin.ivs.alg.LiveStatus;

import face.liveness.core.FaceResult;

import callback.LiveCallback;

public class CallbackForwarder implements LiveCallback {

    public final LivenessDetector owner;
    public final LivenessCallback callback;

    public CallbackForwarder(LivenessDetector owner, LivenessCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onAction(Action action) {
        if (callback != null) {
            callback.onAction(action);
        }
    }

    @Override
    public void onActionStatus(Action action, ActionStatus actionStatus) {
        if (callback != null) {
            callback.onActionStatus(action, actionStatus);
        }
    }

    @Override
    public void onLiveStatus(FaceResult livenessResult, LiveStatus status) {
        if (callback != null) {
            callback.onLiveStatus(livenessResult, status);
        }
        // The layout exists only after createPreviewView has been called on the owner, and
        // showResult also waits until the layout has been measured.
        if(LivenessDetector.getPreviewView(owner) != null)
        {
            LivenessDetector.getPreviewView(owner).showResult(livenessResult);
        }
    }
}
