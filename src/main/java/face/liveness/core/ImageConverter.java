/*
 * Converts camera YUV420SP frames to RGB or ARGB through the native library, optionally rotating
 * or flipping the YUV data in place first so the detector sees an upright image.
 */
package face.liveness.core;

import com.dravelin.live.vl.sdk.THIDLiveDetectLibrary;

public class ImageConverter {

    public static void yuv2argb(byte[] yuv, int w, int h, int[] argb)  {
        //  直接转argb，不旋转
        THIDLiveDetectLibrary.INSTANCE.yuv2argb(yuv, argb, w, h);
    }

    /**
     * Rotation and flipping overwrite yuv itself; after a 90 or 270 turn the RGB output is h wide
     * and w high, and mirror is used only in that case.
     */
    public static void yuv2rgb(byte[] yuv, byte[] rgb, int w, int h, int rotatedDegree, boolean mirror)  {
        if (rotatedDegree == 180) {
            THIDLiveDetectLibrary.INSTANCE.yuv420spFlip(yuv, w, h);
            THIDLiveDetectLibrary.INSTANCE.yuv420sp2rgb(yuv, rgb, w, h);
        } else if(rotatedDegree == 90 || rotatedDegree == 270) {
            THIDLiveDetectLibrary.INSTANCE.yuv420spRotate(yuv, w, h, rotatedDegree, mirror?1:0);
            THIDLiveDetectLibrary.INSTANCE.yuv420sp2rgb(yuv, rgb, h, w);
        } else{ // 格式转换
            THIDLiveDetectLibrary.INSTANCE.yuv420sp2rgb(yuv, rgb, w, h);
        }
    }

    /**
     * Same in-place rotation or flip as yuv2rgb without the RGB step; any other angle leaves the
     * data untouched.
     */
    public static void flipOrRotate(byte[] yuv, int w, int h, int rotatedDegree, boolean mirror)  {
        if (rotatedDegree == 180) {
            THIDLiveDetectLibrary.INSTANCE.yuv420spFlip(yuv, w, h);
        } else if(rotatedDegree == 90 || rotatedDegree == 270) {
            THIDLiveDetectLibrary.INSTANCE.yuv420spRotate(yuv, w, h, rotatedDegree, mirror?1:0);
        }
    }
}
