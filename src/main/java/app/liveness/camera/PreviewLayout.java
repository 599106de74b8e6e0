/*
 * Centers a preview view and a ResultView overlay in a RelativeLayout, scaling both to fit the
 * measured space while keeping the preview's aspect ratio. The preview size comes from the view's
 * bounds at construction, which the sources preset in createView. Each onMeasure recomputes the
 * sizes and marks the layout ready. showResult draws face results only after that, passing the
 * mirroring flag to the overlay.
 */
package app.liveness.camera;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import face.liveness.core.FaceResult;

import overlay.ResultView;

public class PreviewLayout extends RelativeLayout {

    public ResultView scaleView;
    public LayoutParams viewParams;
    public LayoutParams overlayParams;
    public int previewWidth;
    public int previewHeight;
    public boolean mirrored;
    public boolean ready;
    public boolean resultPrepareOnThread;

    private void adjustOverlay(int width, int height) {
        // For example, a 480x640 preview in a 1080x1920 space gives min(2.25, 3.0) = 2.25. The
        // overlay becomes 1080x1440, and the ResultView scales its drawing by 2.25.
        float scale = Math.min(width * 1.0f / previewWidth, height * 1.0f / previewHeight);
        overlayParams.width = (int) (previewWidth * scale);
        overlayParams.height = (int) (previewHeight * scale);
        scaleView.setScale(scale);
    }

    private void adjustViewParams(int width, int height) {
        float scale = Math.min(width * 1.0f / previewWidth, height * 1.0f / previewHeight);
        viewParams.width = (int)(previewWidth * scale);
        viewParams.height = (int)(previewHeight * scale);
    }

    private void adjustLayout(int width, int height) {
        // A zero dimension skips the layout and leaves ready unchanged, so nothing is drawn before
        // the first non-empty measure.
        if (width * height == 0) return;
        adjustViewParams(width, height);
        adjustOverlay(width, height);
        ready = true;
    }

    public PreviewLayout(Context context) {
        super(context);
    }

    public PreviewLayout(Context context, View view, boolean mirrored) {
        super(context);
        this.previewWidth = view.getWidth();
        this.previewHeight = view.getHeight();

        viewParams = new LayoutParams(0, 0);
        viewParams.addRule(CENTER_IN_PARENT);
        this.addView(view, viewParams);

        scaleView = new ResultView(context);
        overlayParams = new LayoutParams(0, 0);
        overlayParams.addRule(CENTER_IN_PARENT);
        this.addView(scaleView, overlayParams);

        /*Set mirrored = source.mirrored calling from LivenessDetector*/
        this.mirrored = mirrored;
    }

    public void showResult(FaceResult result) {
        if (ready) {
            scaleView.show(result, mirrored);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        adjustLayout (
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
    }
}
