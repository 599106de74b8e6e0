/*
 * Abstract pull-style frame provider whose width and height consumers use to size their buffers.
 */
package app.liveness.camera;

public abstract class FrameSource {
    public abstract boolean read(byte[] buffer, long timeout);
    public abstract void start();
    public abstract void stop();

    public int width;
    public int height;
}
