package app.panorama.indoor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.lbsapi.panoramaview.PanoramaView;

import java.util.ArrayList;

import app.panorama.indoor.model.RecommendItem;
import app.panorama.indoor.resource.BitmapResources;
import app.panorama.indoor.util.DisplayUtil;

/**
 * Horizontal strip of square tiles, one per RecommendItem. Each tile stacks a thumbnail, then a
 * caption or exit image, then a clickable border overlay. setData stores the panorama view and
 * items and rebuilds the tiles. The static accessors let ThumbnailClickListener read the overlays,
 * borders, panorama view and exit listener. The border of the default item is selected on build,
 * and a click moves it.
 */
public class RecommendGallery extends HorizontalScrollView {
    public ExitListener exitListener;
    public ScrollStopListener scrollStopListener;
    public ArrayList<RecommendItem> items;
    public View[] thumbnailViews;
    public GradientDrawable selectedBorder;
    public LinearLayout container;
    public LinearLayout.LayoutParams itemLayoutParams;
    public PanoramaView panoramaView;
    public int textSize;

    public RecommendGallery(Context context) {
        this(context, null);
    }

    public RecommendGallery(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Caption text size is 10; setTextSize(float) interprets it in sp.
     */
    public RecommendGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.textSize = 10;
        this.setFillViewport(true);
        // Without this a ScrollView skips onDraw, and the scroll-stop callback below would never
        // fire.
        this.setWillNotDraw(false);
        this.container = new LinearLayout(context);
        // Orientation 0 is horizontal, so tiles sit side by side and the scroll view scrolls them.
        this.container.setOrientation(0);
        this.container.setBackgroundColor(-1072424654);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        this.container.setLayoutParams(params);
        this.addView(this.container);
        // Every tile shares these params: a 60 dp square with an 8 dp margin on each side.
        this.itemLayoutParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(60, context), DisplayUtil.dpToPx(60, context));
        this.itemLayoutParams.setMargins(DisplayUtil.dpToPx(8, context), DisplayUtil.dpToPx(8, context), DisplayUtil.dpToPx(8, context), DisplayUtil.dpToPx(8, context));
        // One instance is shared by whichever overlay is selected, since only one tile is selected
        // at a time.
        this.selectedBorder = new GradientDrawable();
        this.selectedBorder.setColor(0);
        this.selectedBorder.setShape(GradientDrawable.RECTANGLE);
        this.selectedBorder.setStroke(DisplayUtil.dpToPx(2, context), -13400577);
    }

    private String buildThumbnailUrl(String pid) {
        return "https://mapsv1.bdimg.com/scape/?qt=pdata&sid=" + pid + "&pos=0_0&z=0";
    }

    /**
     * Static accessors used by ThumbnailClickListener, which lives in the same package.
     */
    public static View[] getThumbnailViews(RecommendGallery gallery) {
        return gallery.thumbnailViews;
    }

    public static GradientDrawable getSelectedBorder(RecommendGallery gallery) {
        return gallery.selectedBorder;
    }

    public static StateListDrawable getUnselectedBorder(RecommendGallery gallery) {
        return gallery.createUnselectedBorder();
    }

    public static PanoramaView getPanoramaView(RecommendGallery gallery) {
        return gallery.panoramaView;
    }

    public static ExitListener getExitListener(RecommendGallery gallery) {
        return gallery.exitListener;
    }

    /**
     * A new drawable is built on each call, so each overlay gets its own drawable state.
     */
    private StateListDrawable createUnselectedBorder() {
        StateListDrawable result = new StateListDrawable();
        GradientDrawable emptyBorder = new GradientDrawable();
        emptyBorder.setColor(0);
        emptyBorder.setShape(GradientDrawable.RECTANGLE);
        emptyBorder.setStroke(1, -11642518);
        GradientDrawable fullBorder = new GradientDrawable();
        fullBorder.setColor(0);
        fullBorder.setShape(GradientDrawable.RECTANGLE);
        fullBorder.setStroke(1, -13400577);
        // Order matters: a StateListDrawable uses the first state that matches, so the empty state
        // set must come last as the fallback.
        result.addState(new int[]{android.R.attr.state_pressed}, fullBorder);
        result.addState(new int[]{android.R.attr.state_focused}, fullBorder);
        result.addState(new int[0], emptyBorder);
        return result;
    }

    /**
     * Requires items and panoramaView to be set first, as setData does; items must be non-null.
     */
    public void notifyDataSetChanged() {
        int index;
        // All old tiles are dropped and the overlay array is reallocated, so thumbnailViews[i]
        // always matches items.get(i).
        this.container.removeAllViews();
        this.thumbnailViews = new View[this.items.size()];
        for(index = 0; index < this.items.size(); ++index) {
            RecommendItem item = this.items.get(index);
            FrameLayout frame = new FrameLayout(this.getContext());
            frame.setBackgroundColor(-13748926);
            ThumbnailView thumbnailView = new ThumbnailView(this.getContext(), item.type);
            // Starts an asynchronous download for each tile; a type 0 tile shows the placeholder
            // until it arrives.
            thumbnailView.loadThumbnail(this.buildThumbnailUrl(item.thumbnailPid));
            FrameLayout.LayoutParams fillParams = new FrameLayout.LayoutParams(-1, -1);
            // Gravity 17 is CENTER.
            fillParams.gravity = 17;
            frame.addView(thumbnailView, fillParams);
            // Type 0 gets a bottom caption with a gradient fading to dark, type 1 gets the exit
            // image over the thumbnail, and any other type gets neither.
            if(item.type == 0) {
                GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{this.getResources().getColor(android.R.color.transparent), -14144458});
                TextView textView = new TextView(this.getContext());
                textView.setBackgroundDrawable(gradient);
                textView.setTextColor(-1315344);
                // Gravity 1 centers the caption horizontally; singleLine plus END ellipsize cuts
                // long text with an ellipsis.
                textView.setGravity(1);
                textView.setPadding(DisplayUtil.dpToPx(2, this.getContext()), 0, DisplayUtil.dpToPx(2, this.getContext()), DisplayUtil.dpToPx(3, this.getContext()));
                textView.setTextSize(((float) this.textSize));
                textView.setSingleLine(true);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setText(item.info);
                FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(-1, -2);
                // Gravity 80 is BOTTOM.
                param.gravity = 80;
                frame.addView(textView, param);
            }
            else if(item.type == 1) {
                ImageView exitView = new ImageView(this.getContext());
                exitView.setScaleType(ImageView.ScaleType.CENTER);
                exitView.setBackgroundColor(-1072424654);
                exitView.setImageBitmap(BitmapResources.exitBitmap);
                frame.addView(exitView, fillParams);
            }

            // transparent overlay that draws the border and receives the clicks
            TextView overlay = new TextView(this.getContext());
            // The default item's panorama is loaded while the tiles are built, not on click, and
            // its overlay starts with the selected border.
            if(item.isDefault) {
                this.panoramaView.setPanorama(item.pid);
                overlay.setBackgroundDrawable(this.selectedBorder);
            }
            else {
                overlay.setBackgroundDrawable(this.createUnselectedBorder());
            }

            // Added last, so it sits above the thumbnail and caption and receives the touches.
            frame.addView(overlay, fillParams);
            overlay.setOnClickListener(new ThumbnailClickListener(this, item));
            // Stored so ThumbnailClickListener can find the clicked overlay by identity and reset
            // the borders of the others.
            this.thumbnailViews[index] = overlay;
            this.container.addView(frame, this.itemLayoutParams);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fires on every draw pass, including redraws during scrolling, not only when scrolling
        // ends.
        ScrollStopListener listener = this.scrollStopListener;
        if(listener != null) {
            listener.onScrollStop();
        }
    }

    /**
     * panoramaView must be assigned before the rebuild, because the rebuild calls setPanorama for
     * the default item.
     */
    public void setData(PanoramaView panoramaView, ArrayList<RecommendItem> items) {
        this.panoramaView = panoramaView;
        this.items = items;
        this.notifyDataSetChanged();
    }

    public void setOnClickExitListner(ExitListener listener) {
        this.exitListener = listener;
    }

    public void setOnScrollStopListner(ScrollStopListener listener) {
        this.scrollStopListener = listener;
    }

    public interface ScrollStopListener {
        void onScrollStop();
    }

    public interface ExitListener {
        void onExit();
    }
}
