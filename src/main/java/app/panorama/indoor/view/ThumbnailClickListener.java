/*
 * Click handler for one gallery tile overlay. It first moves the selected border to the clicked
 * overlay and gives every other overlay a new unselected border. It then acts on the item's type:
 * type 0 loads the item's panorama, and type 1 calls the gallery's exit listener if one is set.
 */
package app.panorama.indoor.view;

import android.view.View;

import app.panorama.indoor.model.RecommendItem;

public class ThumbnailClickListener implements View.OnClickListener {
    public final RecommendGallery gallery;
    public final RecommendItem item;

    public ThumbnailClickListener(RecommendGallery gallery, RecommendItem item) {
        super();
        this.gallery = gallery;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        View[] views = RecommendGallery.getThumbnailViews(this.gallery);
        // Depends on setData having run; otherwise the array is null. The views are compared by
        // equality, and each overlay is a distinct object.
        for(int index = 0; index < views.length; ++index) {
            View child = views[index];
            if(child.equals(view)) {
                child.setBackgroundDrawable(RecommendGallery.getSelectedBorder(this.gallery));
            }
            else {
                child.setBackgroundDrawable(RecommendGallery.getUnselectedBorder(this.gallery));
            }
        }

        // Types other than 0 and 1 only update the borders.
        int type = this.item.type;
        if(type == 0) {
            RecommendGallery.getPanoramaView(this.gallery).setPanorama(this.item.pid);
        }
        else if(type == 1 && RecommendGallery.getExitListener(this.gallery) != null) {
            RecommendGallery.getExitListener(this.gallery).onExit();
        }
    }
}
