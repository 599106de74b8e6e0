/*
 * Handles the exit tile of the indoor recommendation gallery. It takes RecommendGallery children
 * off the panorama view and then switches the panorama to the entry's exit uid. The panorama view
 * and entry info come from IndoorAlbumProvider when the gallery is built.
 */
package app.panorama.indoor;

import android.view.View;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.pano.platform.plugin.indooralbum.IndoorAlbumCallback;

import app.panorama.indoor.view.RecommendGallery;

public class ExitClickListener implements RecommendGallery.ExitListener {
    public final PanoramaView panoramaView;
    public final IndoorAlbumCallback.EntryInfo info;
    public final IndoorAlbumProvider provider;

    public ExitClickListener(IndoorAlbumProvider provider, PanoramaView panoramaView, IndoorAlbumCallback.EntryInfo info) {
        super();
        this.provider = provider;
        this.panoramaView = panoramaView;
        this.info = info;
    }

    @Override
    public void onExit() {
        // Removing a view shifts the later children down one index while i still advances, so the
        // child right after a removed gallery is not checked in this pass.
        int i;
        for(i = 0; i < this.panoramaView.getChildCount(); ++i) {
            View child = this.panoramaView.getChildAt(i);
            if(!(child instanceof RecommendGallery)) {
                continue;
            }

            this.panoramaView.removeViewAt(i);
        }

        // The gallery is detached before the scene changes, so it no longer sits over the exit
        // panorama.
        this.panoramaView.setPanoramaByUid(this.info.getExitUid(), 0x10002);
    }
}
