/*
 * Pairs a LiveDetector algorithm with a preview source, built either from a camera configuration
 * or from an external FrameQueue. startDetection installs a FrameForwarder, which pushes each
 * delivered frame to the algorithm with the source's rotation and mirroring. It then starts the
 * source and starts detection with a CallbackForwarder that relays events to the app and to the
 * preview layout. stopDetection and destroy reset the algorithm and detach the listener before
 * stopping the source; destroy also releases the algorithm. Results are drawn only once
 * createPreviewView has been called.
 */
package app.liveness.camera;

import android.content.Context;

import com.dravelin.ivs.alg.LiveConfig;
import com.dravelin.ivs.alg.LiveException;

import face.liveness.core.ActionConfig;
import face.liveness.core.LiveDetector;

import java.util.ArrayList;

public class LivenessDetector {

    public static String getLibraryName() {
        return LiveDetector.getSdkInfo();
    }
    public static String getLibraryProperty(String key) {
        return LiveDetector.checkLicense(key);
    }

    public PreviewSource source;
    public PreviewLayout previewView;
    public LiveDetector algorithm;

    public LivenessDetector() {

    }

    /**
     * Static accessors through which the forwarders reach this detector's fields.
     */
    public static PreviewSource getSource(LivenessDetector livenessDetector) {
        return livenessDetector.source;
    }
    public static LiveDetector getAlgorithm(LivenessDetector livenessDetector) {
        return livenessDetector.algorithm;
    }
    public static PreviewLayout getPreviewView(LivenessDetector livenessDetector)
    {
        return livenessDetector.previewView;
    }

    public static String getVersion () { return LiveDetector.getVersion(); }

    /*Factory pattern for creating previewLayout*/
    public PreviewLayout createPreviewView(Context context) {
        // The source's view is created first, so the layout picks up the view's preset size and
        // the source's mirroring. Each call replaces the layout that results are drawn on.
        previewView = new PreviewLayout(context, source.createView(context), source.mirrored);
        return previewView;
    }

    public void startDetection(ArrayList<ActionConfig> actionList, LivenessCallback callback) throws LiveException {
        // The listener is in place before start, so frames produced right away already reach the
        // algorithm.
        source.setFrameListener(new FrameForwarder(this));

        source.start();

        algorithm.startDetect(actionList, new CallbackForwarder(this, callback));
    }

    /**
     * Stops the detection and the frame source.
     * */
    public void stopDetection() {
        algorithm.reset();
        source.setFrameListener(null);
        source.stop();
    }

    /**
     * The same as stopDetection, except that the algorithm is also released, after the listener
     * has been cleared but before the source stops.
     */
    public void destroy() {
        algorithm.reset();
        source.setFrameListener(null);
        algorithm.release();
        source.stop();
    }

    public void setConfig(LiveConfig livenessConfig) {
        algorithm.applyConfig(livenessConfig);
    }

    /**
     * Camera-backed variant. An unmatched facing throws from CameraPreviewSource after the
     * algorithm has already been created.
     */
    public LivenessDetector(Context context, String token, CameraConfig config) throws LiveException {
        algorithm = new LiveDetector(context, token);
        source = new CameraPreviewSource(context, config);
    }

    /**
     * Frame-queue variant. Frames are whatever callers put into the queue, read at the queue's
     * width and height.
     */
    public LivenessDetector(Context context, String token, FrameQueue queue) throws LiveException {
        algorithm = new LiveDetector(context, token);
        source = new TextureViewSource(queue);
    }

}
