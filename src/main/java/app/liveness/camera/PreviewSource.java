/*
 * Common base for frame providers: each supplies a view, start and stop, and a frame listener. The
 * rotation and mirroring fields are passed with each frame to the algorithm.
 */
package app.liveness.camera;

import android.content.Context;
import android.view.View;

import com.dravelin.ivs.alg.LiveException;

public abstract class PreviewSource {
    public abstract View createView(Context context);
    public abstract void start() throws LiveException;
    public abstract void stop();

    public int displayRotation;
    public boolean mirrored;
    public CameraConfig config;
    public abstract void setFrameListener(FrameListener frameListener);
}
