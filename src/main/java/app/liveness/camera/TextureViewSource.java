/*
 * Preview source fed by a FrameSource instead of a camera. start starts the frame source and a
 * render thread that reads frames with a 40 ms timeout, hands each to the frame listener, and
 * converts it to ARGB to draw scaled onto the TextureView. stop stops the source, signals the
 * thread and joins it. Frames are reported with no rotation and no mirroring.
 */
package app.liveness.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.TextureView;
import android.view.View;

import face.liveness.core.ImageConverter;

public class TextureViewSource extends PreviewSource {
    public FrameListener frameListener;
    public FrameSource source;
    public TextureView view;
    public RenderThread renderThread;

    /**
     * The volatile flag is checked between reads, so a stop takes effect after at most one 40 ms
     * read plus any frame already being handled.
     */
    private class RenderThread extends Thread {
        public volatile boolean stop = false;
        public void setStopped(boolean stopped) {
            stop = stopped;
        }

        @Override
        public void run() {
            super.run();

            // The buffers are allocated once per run from the source's dimensions; 640x480 gives
            // 460800 YUV bytes and 307200 ARGB ints. The listener receives this same array each
            // time, so its contents change on the next read.
            byte[] yuv = new byte[getSource(TextureViewSource.this).width * getSource(TextureViewSource.this).height * 3 / 2];
            int[] argb = new int[getSource(TextureViewSource.this).width * getSource(TextureViewSource.this).height];
            while (!stop) {
                // A timeout just loops again, so the stop flag is rechecked.
                if (!getSource(TextureViewSource.this).read(yuv, 40)) {
                    continue;
                }
                if (getFrameListener(TextureViewSource.this) != null) {
                    getFrameListener(TextureViewSource.this).onFrame(yuv, 0, getSource(TextureViewSource.this).width, getSource(TextureViewSource.this).height);
                }

                if (getView(TextureViewSource.this) != null) {
                    ImageConverter.yuv2argb(yuv, getSource(TextureViewSource.this).width, getSource(TextureViewSource.this).height, argb);
                    // lockCanvas returns null while the surface is unavailable; the frame has
                    // still gone to the listener but is not drawn.
                    Canvas canvas = getView(TextureViewSource.this).lockCanvas();
                    if (canvas != null){
                        // A new bitmap is made for each frame and recycled right after drawing;
                        // the destination rectangle stretches it over the whole canvas.
                        Bitmap bitmap = Bitmap.createBitmap(argb, getSource(TextureViewSource.this).width, getSource(TextureViewSource.this).height, Bitmap.Config.ARGB_8888);
                        canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
                        bitmap.recycle();
                    }
                    if (canvas != null)
                        getView(TextureViewSource.this).unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    public static FrameSource getSource(TextureViewSource textureViewSource) {return textureViewSource.source;}
    public static FrameListener getFrameListener(TextureViewSource textureViewSource) {return textureViewSource.frameListener;}
    public static TextureView getView(TextureViewSource textureViewSource) {return textureViewSource.view;}

    @Override
    public View createView(Context context) {
        // The bounds are preset to the source's dimensions so that PreviewLayout takes them as the
        // preview size; unlike the camera source, there is no rotation swap.
        view = new TextureView(context);
        view.setRight(source.width);
        view.setBottom(source.height);
        return view;
    }

    @Override
    public void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    public TextureViewSource() {

    }

    /**
     * config is an empty CameraConfig, so code that reads config finds an object whose preview
     * size is zero.
     */
    public TextureViewSource(FrameSource frameSource) {
        this.source = frameSource;
        config = new CameraConfig();
        displayRotation = 0;
        mirrored = false;
    }

    @Override
    public void start() {
        // Each start creates and starts a new render thread.
        source.start();
        renderThread = new RenderThread();
        renderThread.setStopped(false);
        renderThread.start();
    }

    @Override
    public void stop() {
        // The source is stopped first; for a FrameQueue this returns queued frames to the pool.
        // The render thread then exits after its current read or frame. An interrupted join is
        // printed, and the thread reference is cleared anyway.
        source.stop();
        if (renderThread != null) {
            renderThread.setStopped(true);
            try {
                renderThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            renderThread = null;
        }
    }

}
