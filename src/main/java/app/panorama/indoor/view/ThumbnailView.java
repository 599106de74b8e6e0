/*
 * ImageView that remembers its tile type and loads its own thumbnail through ThumbnailLoadTask.
 * ThumbnailLoadTask reads the type to decide whether to show a placeholder first.
 */
package app.panorama.indoor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ThumbnailView extends ImageView {
    public int mType;

    public ThumbnailView(Context context, int type) {
        super(context, null);
        this.mType = type;
    }

    public static int getType(ThumbnailView view) {
        return view.mType;
    }

    /**
     * Each call starts a new task, and earlier tasks are not cancelled.
     */
    public void loadThumbnail(String uri) {
        new ThumbnailLoadTask(this).execute(uri);
    }

    /**
     * This constructor leaves mType at 0, so a view built this way is treated as a regular tile.
     */
    public ThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
