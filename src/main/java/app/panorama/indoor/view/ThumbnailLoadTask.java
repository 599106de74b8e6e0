/*
 * Downloads one tile thumbnail in the background and decodes it into a Bitmap. onPreExecute shows
 * the placeholder on a type 0 tile. onPostExecute swaps in the downloaded image only when decoding
 * succeeded. ThumbnailView.loadThumbnail creates the task and passes the URL as the single
 * parameter.
 */
package app.panorama.indoor.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.baidu.pano.platform.plugin.PluginHttpExecutor;

import app.panorama.indoor.resource.BitmapResources;

public class ThumbnailLoadTask extends AsyncTask<String,Integer,Bitmap> {
    public final ThumbnailView thumbnailView;

    public ThumbnailLoadTask (ThumbnailView view) {
        super();
        this.thumbnailView= view;
    }

    @Override
    public Bitmap doInBackground(String... params) {
        Bitmap bitmap = null;
        byte[] data = null;
        try {
            data = PluginHttpExecutor.getThumbnail(this.thumbnailView.getContext(), params[0]);
            // A null or empty body returns null, so the tile keeps whatever image it showed before
            // the download.
            if((data == null) || (data.length == 0)) {
                return null;
            }

            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        catch(Exception e) {
            return null;
        }

        return bitmap;
    }

    @Override
    public void onPostExecute(Bitmap result) {
        if(result != null) {
            // CENTER_CROP fills the square tile, cropping the image instead of letting the view
            // bounds change.
            this.thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            this.thumbnailView.setAdjustViewBounds(false);
            this.thumbnailView.setImageBitmap(result);
        }
    }

    @Override
    public void onPreExecute() {
        // Runs on the UI thread before the download starts. Exit tiles (type 1) get no placeholder
        // because the exit image covers them.
        if(ThumbnailView.getType(this.thumbnailView) == 0) {
            this.thumbnailView.setScaleType(ImageView.ScaleType.CENTER);
            this.thumbnailView.setImageBitmap(BitmapResources.placeholderBitmap);
        }
    }
}
