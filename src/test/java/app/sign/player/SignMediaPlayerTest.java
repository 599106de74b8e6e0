/*
 * Exercises SignMediaPlayer, which plays prompts on its own HandlerThread, using Robolectric's
 * media player shadow. The media info provider gives every data source a 100 ms duration and no
 * preparation delay, so prompts can finish once looper time advances. The first test blocks the
 * player thread with a latch to force two play calls to overlap, then checks that both return and
 * the later command wins. The second test puts a prompt into the error state and checks that
 * requestRelease still releases it.
 */
package app.sign.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SignMediaPlayerTest {

    /** A second prompt waits for the first one's callback without blocking the player thread. */
    @Test
    public void promptsPlayInTurnWithoutDeadlock() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(100, 0));
        final SignMediaPlayer player = new SignMediaPlayer(RuntimeEnvironment.getApplication());
        // A one-element array lets the lambda count gesture callbacks.
        final int[] gestures = new int[1];
        player.gestureListener = () -> gestures[0]++;
        // Holds the player thread so the first prompt is still queued while the second play waits.
        java.util.concurrent.CountDownLatch gate = new java.util.concurrent.CountDownLatch(1);
        // Posted before play(2), so whatever play(2) queues on the player thread waits behind this
        // latch.
        new android.os.Handler(((android.os.HandlerThread) player.thread).getLooper()).post(() -> {
            try { gate.await(); } catch (InterruptedException ignored) { }
        });
        player.play(2);
        // Called from another thread so the test thread stays free to open the latch and advance
        // the looper; the join below fails the test if this call never returns.
        Thread second = new Thread(() -> player.play(3));
        second.start();
        // The sleeps give the second thread time to reach its wait before the latch opens, and
        // give the player thread time to drain afterwards.
        Thread.sleep(300);
        gate.countDown();
        Thread.sleep(300);
        // Advances main looper time by 2100 ms, well past the 100 ms prompt, so the timed work
        // queued there runs and the waiting play can return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        second.join(3000);
        assertFalse(second.isAlive());
        shadowOf(((android.os.HandlerThread) player.thread).getLooper()).idle();
        assertNotNull(player.mediaPlayer);
        // After both prompts the player holds command 3, the later request, and the gesture
        // listener has run exactly once.
        assertEquals(1, player.state);
        assertEquals(3, player.command);
        assertEquals(1, gestures[0]);
    }

    /** A prompt that failed to play is still released with the player. */
    @Test
    public void aFailedPromptIsReleased() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(100, 0));
        SignMediaPlayer player = new SignMediaPlayer(RuntimeEnvironment.getApplication());
        Looper looper = ((android.os.HandlerThread) player.thread).getLooper();
        player.play(2);
        shadowOf(looper).idle();
        android.media.MediaPlayer prompt = player.mediaPlayer;
        // The shadow fires the error listener, so the player holds a failed prompt when release is
        // requested.
        shadowOf(prompt).invokeErrorListener(android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        player.requestRelease();
        shadowOf(looper).idle();
        assertNull(player.mediaPlayer);
        // END is the shadow's state after release() on the player, so the failed prompt was
        // released and not just dropped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(prompt).getState());
    }
}
