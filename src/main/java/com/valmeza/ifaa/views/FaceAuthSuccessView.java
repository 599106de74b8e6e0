/*
 * Custom view that strokes a green ring centred in its bounds once setRadius gives a positive
 * radius. It also runs the success handler 600 ms after the handler is set.
 */
package com.valmeza.ifaa.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import ifaa.ui.callback.FaceAuthSuccessHandler;

/**
 * Draws the success ring of the face dialog; when the ring is shown the handler ends the dialog.
 */
public class FaceAuthSuccessView extends View {
    public static final long SHOW_MS = 600;
    public int radius;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FaceAuthSuccessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x2E, 0xB8, 0x72));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public void setSuccessHandler(FaceAuthSuccessHandler handler) {
        // postDelayed runs the handler on the view's UI thread after SHOW_MS.
        postDelayed(handler, SHOW_MS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (radius > 0) {
            // The stroke is centred on the path, so drawing at radius - 3 keeps the 6-px ring
            // inside the radius; for example, radius 50 puts the path at 47 and the outer edge at
            // 50.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - 3, paint);
        }
    }
}
