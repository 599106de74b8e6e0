package app.image;

import android.graphics.Bitmap;

import g.o.a.b.d_2;
import g.o.a.b.f_2;

public class BitmapLoader{

	/**
	 * 加载图片
	 */
	public static Bitmap getBitmap(String path) {
		d_2 options = new d_2.a_2()
		.Gf(true)
		.If(true)
		.build();
		// Returns what the shared f_2 instance yields for path with these options.
		return f_2.getInstance().a(path, options);
	}
}
