package app.panorama.indoor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.pano.platform.plugin.indooralbum.IndoorAlbumCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

import app.panorama.indoor.view.RecommendGallery;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** The indoor album plugin from the SDK's call: recommendations, thumbnails, a panorama click and the exit. */
@RunWith(RobolectricTestRunner.class)
public class IndoorAlbumTest {

    /** Recommendations of a panorama: two rooms around the exit (Type 3); thumbnails as PNG. */
    static class PanoServer extends Dispatcher {
        @Override
        public MockResponse dispatch(RecordedRequest request) {
            String qt = request.getRequestUrl().queryParameter("qt"), sid = request.getRequestUrl().queryParameter("sid");
            if ("prec".equals(qt)) {
                String content = "[{\"Type\":\"1\",\"PID\":\"" + sid + "-lobby\",\"Info\":\"Lobby\"},"
                        + "{\"Type\":\"3\",\"PID\":\"" + sid + "-door\",\"Info\":\"Exit\"},"
                        + "{\"Type\":\"2\",\"PID\":\"" + sid + "-hall\",\"Info\":\"Hall\"}]";
                return new MockResponse().setBody("{\"content\":" + org.json.JSONObject.quote(content) + "}");
            }
            if ("pdata".equals(qt)) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
                return new MockResponse().setBody(new Buffer().write(png.toByteArray()));
            }
            return new MockResponse().setResponseCode(404);
        }
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    private static ImageView thumbnail(RecommendGallery gallery, int i) {
        return (ImageView) ((FrameLayout) gallery.container.getChildAt(i)).getChildAt(0);
    }

    @Test
    public void albumLoadsAndSwitchesPanoramas() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new PanoServer());
        server.start(18580);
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
            assertEquals("/scape/?qt=prec&sid=P7", server.takeRequest().getPath());

            until(() -> thumbnail(gallery, 0).getScaleType() == ImageView.ScaleType.CENTER_CROP
                    && thumbnail(gallery, 2).getScaleType() == ImageView.ScaleType.CENTER_CROP);
            assertEquals("/scape/?qt=pdata&sid=P7-door&pos=0_0&z=0", server.takeRequest().getPath());

            gallery.thumbnailViews[2].performClick();
            assertEquals("P7-hall", pano.panoramaId);
            assertEquals(gallery.selectedBorder, gallery.thumbnailViews[2].getBackground());

            gallery.thumbnailViews[0].performClick();
            assertEquals("U-street", pano.uid);
            assertEquals(0x10002, pano.uidType);
            assertEquals(0, pano.getChildCount());
        } finally {
            server.shutdown();
        }
    }
}
