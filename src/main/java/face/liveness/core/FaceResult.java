package face.liveness.core;

import android.graphics.Bitmap;

import com.dravelin.ivs.alg.FaceType;

/**
 * bitmap may be null: no face counted, or non-positive image size.
 */
public class FaceResult {
    public FaceType  faceType;  // 人脸状态
    public int    faceNum;  // 人脸数
    public float  x;        // 人脸框x坐标
    public float  y;        // 人脸框y坐标
    public float  width;    // 人脸框宽
    public float  height;   // 人脸框高
    public Bitmap bitmap;   // 图像
}
