/*
 * Builds the indoor album overlay for a panorama view against a local PanoServer on port 18580,
 * then walks it through loading, thumbnail fetching and two clicks. The helper until polls a
 * condition while idling the main looper, so that work posted after server replies can run. The
 * server's request log checks the exact queries the gallery sends. The panorama view's fields
 * check which panorama each click selects.
 */
package app.panorama.indoor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.pano.platform.plugin.indooralbum.IndoorAlbumCallback;
import com.baidu.pano.server.PanoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import app.panorama.indoor.view.RecommendGallery;

/** The indoor album plugin from the SDK's call: recommendations, thumbnails, a panorama click and the exit. */
@RunWith(RobolectricTestRunner.class)
public class IndoorAlbumTest {

    /**
     * Polls every 20 ms for up to 10 seconds and fails with "timed out" once the deadline passes.
     * The condition is checked before each sleep, so one that is already true returns at once.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    /**
     * Each gallery child is a FrameLayout whose first child is the thumbnail image; if that layout
     * changes, the casts throw ClassCastException.
     */
    private static ImageView thumbnail(RecommendGallery gallery, int i) {
        return (ImageView) ((FrameLayout) gallery.container.getChildAt(i)).getChildAt(0);
    }

    @Test
    public void albumLoadsAndSwitchesPanoramas() throws Exception {
        // The server is stopped in finally, so a failed assertion does not leave port 18580 bound
        // for later tests.
        PanoServer server = new PanoServer(18580);
        try {
            PanoramaView pano = new PanoramaView(RuntimeEnvironment.getApplication());
            View overlay = new IndoorAlbumProvider().a(pano, new IndoorAlbumCallback.EntryInfo("P7", "U-street"));
            pano.addView(overlay);
            RecommendGallery gallery = (RecommendGallery) overlay;

            until(() -> gallery.thumbnailViews != null);
            // the exit goes first, the first room is the default and is shown at once
            assertEquals(3, gallery.thumbnailViews.length);
            assertEquals("P7-door", gallery.items.get(0).pid);
            assertEquals(1, gallery.items.get(0).type);
            assertEquals("P7-lobby", pano.panoramaId);
            assertEquals("/scape/?qt=prec&sid=P7", server.requests.get(0));

            // The wait ends once the first and third thumbnails have switched to CENTER_CROP; the
            // middle one is not awaited.
            until(() -> thumbnail(gallery, 0).getScaleType() == ImageView.ScaleType.CENTER_CROP
                    && thumbnail(gallery, 2).getScaleType() == ImageView.ScaleType.CENTER_CROP);
            // The second request asks for the first item's data with pos 0_0 and z 0, after the
            // recommendation query.
            assertEquals("/scape/?qt=pdata&sid=P7-door&pos=0_0&z=0", server.requests.get(1));

            // Clicking a room thumbnail switches the panorama id and gives that thumbnail the
            // selected border drawable.
            gallery.thumbnailViews[2].performClick();
            assertEquals("P7-hall", pano.panoramaId);
            assertEquals(gallery.selectedBorder, gallery.thumbnailViews[2].getBackground());

            // Clicking the first item sets the entry's street uid and its uid type on the panorama
            // and removes the overlay, leaving the view with no children.
            gallery.thumbnailViews[0].performClick();
            assertEquals("U-street", pano.uid);
            assertEquals(0x10002, pano.uidType);
            assertEquals(0, pano.getChildCount());
        } finally {
            server.stop();
        }
    }
}
