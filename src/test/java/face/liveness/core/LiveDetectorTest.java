/*
 * Robolectric tests of LiveDetector and the camera classes around it. They cover licence refusal
 * codes, rejected action lists, a retry ending the earlier worker thread, a failed camera start,
 * and a full run driven by frames. Several tests skip the licence by setting initialized to true
 * and giving the detector a main-looper Handler that has the detector itself as its callback.
 * Messages the detector posts are therefore handled only when a test idles the main looper. Frames
 * are small synthetic NV21 buffers of one grey level.
 */
package face.liveness.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.dravelin.ivs.alg.Action;
import com.dravelin.ivs.alg.ActionStatus;
import com.dravelin.ivs.alg.LiveException;
import com.dravelin.ivs.alg.LiveStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.liveness.camera.CameraConfig;
import app.liveness.camera.CameraPreviewSource;
import app.liveness.camera.CallbackForwarder;
import app.liveness.camera.FrameForwarder;
import app.liveness.camera.LivenessCallback;
import app.liveness.camera.LivenessDetector;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LiveDetectorTest {

    /**
     * Frame size in pixels; with the rotation used below, a result image comes out H wide and W
     * tall.
     */
    static final int W = 16, H = 8;

    /** NV21 frame of one grey level. */
    static byte[] frame(int luma) {
        // NV21 holds a full luma plane plus a half-size interleaved chroma plane: 16*8 = 128 luma
        // bytes and 64 chroma bytes, 192 in all.
        byte[] f = new byte[W * H * 3 / 2];
        Arrays.fill(f, 0, W * H, (byte) luma);
        // A chroma value of 128 means no colour, so each frame is a flat grey whose brightness the
        // luma argument sets.
        Arrays.fill(f, W * H, f.length, (byte) 128);
        return f;
    }

    @Test
    public void licenceIsRefusedMissingOrNot() {
        try {
            // An empty licence is refused with code 1.
            new LiveDetector(RuntimeEnvironment.getApplication(), "");
            fail();
        } catch (LiveException e) {
            assertEquals(1, e.getCode());
        }
        try {
            // Non-empty text that is not a valid licence is refused with code 3 and the message
            // shown.
            new LiveDetector(RuntimeEnvironment.getApplication(), "some licence text");
            fail();
        } catch (LiveException e) {
            assertEquals(3, e.getCode());
            assertEquals("ERROR_LIC_ERROR:3", e.getMessage());
        }
        assertEquals("0", LivenessDetector.getLibraryProperty("some licence text"));
        assertEquals("3.2.17", LivenessDetector.getVersion());
    }

    @Test
    public void actionListRules() {
        // Built without a context or licence; the lists must be refused before that matters.
        LiveDetector detector = new LiveDetector();
        for (List<ActionConfig> list : Arrays.<List<ActionConfig>>asList(
                Arrays.asList(new ActionConfig(Action.Idle, 1000, 0), new ActionConfig(Action.Still, 1000, 0)),
                Arrays.asList(new ActionConfig(Action.Nod, 1000, 0)),
                Arrays.asList(new ActionConfig(Action.Still, 1000, 0), new ActionConfig(Action.Nod, 1000, 0)))) {
            try {
                // The list is copied into an ArrayList in case the detector changes it, and the
                // callback is null because refusal should come first.
                detector.startDetect(new ArrayList<>(list), null);
                fail();
            } catch (LiveException e) {
                // Either message prefix is accepted, so the test does not fix which rule each list
                // breaks.
                assertTrue(e.getMessage().startsWith("sdk not support action") || e.getMessage().startsWith("you should set action"));
            }
        }
    }

    /** Starting detection again, as a retry does, ends the worker of the earlier run. */
    @Test
    public void retryEndsThePreviousWorker() throws Exception {
        LiveDetector detector = new LiveDetector();
        // Stands in for a passed licence check, and the handler runs the detector's messages on
        // the main looper.
        detector.initialized = true;
        detector.handler = new Handler(Looper.getMainLooper(), detector);
        // Null actions and a null callback are enough to start a worker thread.
        detector.startDetect(null, null);
        // detectThread is read by reflection as a public field, to hold on to the first run's
        // thread.
        Thread first = (Thread) LiveDetector.class.getField("detectThread").get(detector);
        detector.startDetect(null, null);
        // Waits up to 2 s for the first worker to end after the second start.
        first.join(2000);
        // Recorded before reset() so that reset's own shutdown cannot hide a worker the second
        // start left alive.
        boolean stillRunning = first.isAlive();
        detector.reset();
        assertFalse(stillRunning);
    }

    /** A preview size the camera lacks fails start(), and no opened camera is left held. */
    @Test
    public void unsupportedPreviewSizeLeavesNoCameraOpen() {
        CameraPreviewSource source = new CameraPreviewSource();
        source.config = new CameraConfig();
        // A 123x45 preview is not a size the camera offers, so start() must throw.
        source.config.previewWidth = 123;
        source.config.previewHeight = 45;
        try {
            source.start();
            fail();
        } catch (LiveException e) {
            assertEquals("invalid preview size", e.getMessage());
        }
        // After the failure the camera field must be null, so no opened camera is kept.
        assertNull(source.camera);
    }

    /** Behind the licence check: frames pushed through FrameForwarder drive Blink, then Still, to Live. */
    @Test
    public void framesDriveActionsToLive() throws Exception {
        final List<String> events = new ArrayList<>();
        LivenessDetector owner = new LivenessDetector();
        owner.source = new CameraPreviewSource();
        // A display rotation of 90 rotates the result image, which the last asserts check.
        owner.source.displayRotation = 90;
        final LiveDetector detector = new LiveDetector();
        owner.algorithm = detector;
        detector.initialized = true;
        detector.handler = new Handler(Looper.getMainLooper(), detector);
        final FaceResult[] live = new FaceResult[1];
        LivenessCallback callback = new LivenessCallback() {
            @Override public void onAction(Action action) { events.add("action " + action); }
            @Override public void onActionStatus(Action action, ActionStatus status) { events.add(action + " " + status); }
            @Override public void onLiveStatus(FaceResult result, LiveStatus status) {
                // None and Check statuses are dropped, so events holds only actions, action
                // statuses and the final live status, whose FaceResult is kept.
                if (status != LiveStatus.None && status != LiveStatus.Check) { events.add("live " + status); live[0] = result; }
            }
        };
        detector.startDetect(new ArrayList<>(Arrays.asList(new ActionConfig(Action.Blink, 8000, 0), new ActionConfig(Action.Still, 8000, 0))),
                new CallbackForwarder(owner, callback));
        FrameForwarder forwarder = new FrameForwarder(owner);
        // Two darker frames followed by three brighter ones are enough to pass Blink and then
        // Still.
        int[] lumas = {100, 100, 180, 180, 180};
        for (int luma : lumas) {
            Thread.sleep(3);
            // Feeds the frame through the owner with rotation 0 and size W by H.
            forwarder.onFrame(frame(luma), 0, W, H);
            long end = System.currentTimeMillis() + 5000;
            Object worker = LiveDetector.class.getField("detectThread").get(detector);
            // frameReady is read from the worker by reflection and is true while a handed-over
            // frame is still waiting to be processed.
            java.lang.reflect.Field ready = worker.getClass().getField("frameReady");
            ready.setAccessible(true);
            while (ready.getBoolean(worker) && System.currentTimeMillis() < end) Thread.sleep(1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        detector.reset();
        // Order matters: the live status comes before Still's Pass.
        assertEquals(Arrays.asList("action Blink", "Blink Pass", "action Still", "live Live", "Still Pass"), events);
        assertNotNull(live[0].bitmap);
        // Rotated by 90: the image is H wide and W tall.
        assertEquals(H, live[0].bitmap.getWidth());
        // With H = 8 the face's x comes out as 8 / 4 = 2.
        assertEquals(H / 4, (int) live[0].x);
    }
}
