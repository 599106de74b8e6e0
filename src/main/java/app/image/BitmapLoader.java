package app.image;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BitmapLoader{

	/**
	 * 加载图片
	 */
	public static Bitmap getBitmap(String path) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
		// Returns what the shared ImageLoader instance yields for path with these options.
		return ImageLoader.getInstance().loadImageSync(path, options);
	}
}
