/*
 * Builds the indoor recommendation strip when a panorama entry is opened. It loads the shared tile
 * bitmaps and creates an empty RecommendGallery wired to an ExitClickListener. It then starts a
 * RecommendTask that fetches recommendations for the entry pid and fills the gallery later.
 */
package app.panorama.indoor;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.pano.platform.plugin.indooralbum.IndoorAlbumCallback;

import app.panorama.indoor.resource.BitmapResources;
import app.panorama.indoor.view.RecommendGallery;

public class IndoorAlbumProvider implements IndoorAlbumCallback {
    public IndoorAlbumProvider() {
        super();
    }

    /**
     * Returns null when either argument is null; otherwise returns the gallery at once, and it
     * stays empty until the background task delivers items.
     */
    public View a(PanoramaView panoramaView, EntryInfo info) {
        if(panoramaView == null || info == null) {
            return null;
        }

        Context context = panoramaView.getContext();
        // Must run before the gallery builds tiles, because the tiles read the placeholder and
        // exit bitmaps from these static fields.
        BitmapResources.loadBitmaps(context);
        RecommendGallery gallery = new RecommendGallery(context);
        gallery.setOnClickExitListner(new ExitClickListener(this, panoramaView, info));
        // MATCH_PARENT width and WRAP_CONTENT height; gravity 80 is Gravity.BOTTOM, which pins the
        // strip to the bottom of the panorama frame.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2);
        params.gravity = 80;
        gallery.setLayoutParams(params);
        new RecommendTask(this, context, gallery, panoramaView).execute(new String[]{info.getEnterPid()});
        return gallery;
    }
}
