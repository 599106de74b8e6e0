/*
 * Background task that fetches recommendations for one pid through RecommendManager and hands a
 * non-empty result to the gallery on the UI thread. IndoorAlbumProvider creates it with the
 * gallery and panorama view and calls execute with the entry pid. Context, gallery and panorama
 * view are fixed when the task is constructed.
 */
package app.panorama.indoor;

import android.content.Context;
import android.os.AsyncTask;

import com.baidu.lbsapi.panoramaview.PanoramaView;

import java.util.ArrayList;

import app.panorama.indoor.model.RecommendItem;
import app.panorama.indoor.view.RecommendGallery;

public class RecommendTask extends AsyncTask<String,Integer,ArrayList<RecommendItem>> {
    public final Context context;
    public final RecommendGallery recommendView;
    public final PanoramaView panoramaView;
    public final IndoorAlbumProvider provider;

    public RecommendTask(IndoorAlbumProvider provider, Context context, RecommendGallery albumView, PanoramaView panoramaView) {
        super();
        this.provider = provider;
        this.context = context;
        this.recommendView = albumView;
        this.panoramaView = panoramaView;
    }

    @Override
    public ArrayList<RecommendItem> doInBackground(String... params) {
        // params[0] is the entry pid; a call with no arguments would throw here.
        return RecommendManager.getInstance(this.context).fetchRecommendations(params[0]);
    }

    @Override
    public void onPostExecute(ArrayList<RecommendItem> result) {
        // A null or empty result leaves the gallery with no tiles, and setData is never called.
        if(result != null && result.size() > 0) {
            this.recommendView.setData(this.panoramaView, result);
        }
    }

    @Override
    public void onPreExecute() {
    }
}
