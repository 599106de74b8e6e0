package app.liveness.camera;

/**
 * Bridges source frames to the algorithm. It runs on whichever thread delivers frames: the camera
 * callback or the render thread.
 */
public class FrameForwarder implements FrameListener {

    public final LivenessDetector owner;
    public FrameForwarder(LivenessDetector owner) {
        this.owner = owner;
    }

    /**
     * Passes a frame to the detector together with the source's rotation and mirroring.
     *
     * @param frame   frame data
     * @param offset  offset of the frame data
     * @param width   frame width
     * @param height  frame height
     */
    @Override
    public void onFrame(byte[] frame, int offset, int width, int height) {
        // Rotation and mirroring are read again for every frame, so changing the source fields
        // affects the next frame.
        LivenessDetector.getAlgorithm(owner).
                pushFrame(frame, width, height,
                        LivenessDetector.getSource(owner).displayRotation, LivenessDetector.getSource(owner).displayRotation, LivenessDetector.getSource(owner).mirrored);
    }
}
