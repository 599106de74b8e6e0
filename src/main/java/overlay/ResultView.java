/*
 * Overlay that keeps the latest face result and redraws a green four-pixel outline of its box. The
 * box is scaled from result coordinates to view pixels and can be flipped horizontally for a
 * mirrored preview.
 */
package overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import face.liveness.core.FaceResult;

/**
 * Draws the face rectangle of the last result over the preview, in preview coordinates times scale.
 */
public class ResultView extends View {
    public float scale = 1f;
    public FaceResult result;
    public boolean mirrored;
    public final Paint paint = new Paint();

    public ResultView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.GREEN);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void show(FaceResult result, boolean mirrored) {
        this.result = result;
        this.mirrored = mirrored;
        // postInvalidate lets show be called from a non-UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no result or zero faces nothing is drawn, so the overlay appears cleared.
        if (result == null || result.faceNum <= 0) return;
        float left = result.x * scale, right = (result.x + result.width) * scale;
        // Mirroring reflects the x span about the view width. For example, width 100, x 10, box
        // width 20 and scale 1 give 10..30, which becomes 70..90.
        if (mirrored) {
            float w = getWidth();
            float l = w - right;
            right = w - left;
            left = l;
        }
        canvas.drawRect(left, result.y * scale, right, (result.y + result.height) * scale, paint);
    }
}
