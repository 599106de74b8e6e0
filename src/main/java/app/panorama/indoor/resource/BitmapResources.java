/*
 * Loads the two bitmaps the gallery needs from classpath resources into static fields. Those
 * fields are shared by every gallery and thumbnail task until the next load.
 */
package app.panorama.indoor.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapResources {
    public static Bitmap placeholderBitmap;
    public static Bitmap exitBitmap;

    public BitmapResources() {
        super();
    }

    public static Bitmap getResource(String fileName) {
        // Looks the file up through the class loader, not through Android resources, so the images
        // must be packaged on the classpath.
        InputStream inputStream = BitmapResources.class.getClassLoader().getResourceAsStream(fileName);
        try {
            return BitmapFactory.decodeStream(inputStream);
        } finally {
            // The stream is closed even if decoding throws, and a failure during close is
            // swallowed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Each call decodes both images again and replaces the shared fields.
     */
    public static void loadBitmaps(Context context) {
        placeholderBitmap = getResource("com/baidu/panosdk/plugin/indoor/res/panophoto_def.9.png");
        exitBitmap = getResource("com/baidu/panosdk/plugin/indoor/res/indoor_exit.png");
    }
}
