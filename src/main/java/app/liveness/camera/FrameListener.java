/*
 * Receives raw frame bytes together with their offset and dimensions.
 */
package app.liveness.camera;

public interface FrameListener {
    void onFrame(byte[] frame, int offset, int width, int height);
}
