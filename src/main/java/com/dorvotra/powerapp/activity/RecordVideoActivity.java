/*
 * Full-screen video recorder that previews on a SurfaceView and records MP4 with MediaRecorder to
 * powervideo.mp4 in the external cache directory. It returns that path in the "videopath" extra.
 * setPreviewEnabled opens and releases the camera and is guarded by previewing. The camera is
 * opened from surfaceCreated or onRestart and released from onPause or surfaceDestroyed.
 * onStartRecord hands the unlocked camera to the recorder. onStopRecord stops and releases the
 * recorder. onInfo and onPause both call onStopRecord, so a recording ends before the camera is
 * released. The quality and time limit come from Intent extras, and the camera comes from the
 * cameratype string.
 */
package com.dorvotra.powerapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import app.download.MainApplication;
import app.ui.handlers.RecordErrorListener;
import app.ui.Logger2;

import java.io.File;

@SuppressLint("NewApi")
public class RecordVideoActivity extends Activity implements SurfaceHolder.Callback, MediaRecorder.OnInfoListener {

    public MediaRecorder recorder;
    public SurfaceView surfaceview;
    public SurfaceHolder surfaceHolder;
    public ImageButton startButton;
    public ImageButton stopButton;
    public ImageButton recCancelButton;
    public ImageButton recOkButton;
    /**
     * setPreviewEnabled fills this with the preview size, and onStartRecord uses it as the video
     * size at quality 3.
     */
    public Camera.Size mSize;

    public Camera camera;
    public int cameraId = CameraInfo.CAMERA_FACING_FRONT;
    /**
     * True only between a successful recorder.start and onStopRecord. It blocks camera switching
     * and makes onPause stop the recording.
     */
    public boolean recording = false;//录像状态
    /**
     * Makes setPreviewEnabled do nothing when asked for the state the camera is already in.
     */
    public boolean previewing = false;//预览状态

    public String videoPath = "";
    /**
     * Values other than 2 and 3 leave the bitrate and size at the recorder defaults.
     */
    public int quality = 0; //录制视频质量，0-1 普通 2 低质量 3高质量
    /**
     * Multiplied by 1000 to give the recorder's limit in milliseconds.
     */
    public int timeLimit = 0; //录制时长上限，秒，0 不限

    /**
     * Static accessors that let code outside this class read and replace the recorder.
     */
    public static MediaRecorder getRecorder(RecordVideoActivity activity) {
        return activity.recorder;
    }

    public static MediaRecorder setRecorder(RecordVideoActivity activity, MediaRecorder recorder) {
        activity.recorder = recorder;
        return recorder;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A resource value of "0" or "1" is used directly, and any other value such as "2" gives
        // 1. With no resource, the front-facing default stays.
        Integer resId = MainApplication.getInstance().getRService().getRID("R.string.cameratype");
        if (resId != null) {
            String camType = getString(resId);
            if ("0".equals(camType) || "1".equals(camType)) {
                cameraId = Integer.parseInt(camType);
            } else {
                cameraId = 1;
            }
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Missing extras give 0, which means default quality and no time limit.
        quality = getIntent().getIntExtra("quality", 0);
        timeLimit = getIntent().getIntExtra("timeLimit", 0);

        /*屏幕高亮*/
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = new Float(1.0);
        getWindow().setAttributes(lp);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        int id = MainApplication.getInstance().getRService().getRID("R.layout.record_video");
        setContentView(id);

        init();
    }

    private void init() {
        videoPath = getExternalCacheDir().getAbsolutePath() + "/powervideo.mp4";
        int resID = MainApplication.getInstance().getRService().getRID("R.id.start");
        startButton = (ImageButton) findViewById(resID);

        resID = MainApplication.getInstance().getRService().getRID("R.id.stop");
        stopButton = (ImageButton) findViewById(resID);

        resID = MainApplication.getInstance().getRService().getRID("R.id.recOk");
        recOkButton = (ImageButton) findViewById(resID);

        resID = MainApplication.getInstance().getRService().getRID("R.id.recCancel");
        recCancelButton = (ImageButton) findViewById(resID);

        stopButton.setVisibility(View.INVISIBLE);

        resID = MainApplication.getInstance().getRService().getRID("R.id.surfaceview");
        surfaceview = (SurfaceView) findViewById(resID);
        surfaceview.getHolder().addCallback(this);
    }

    public void onButtonClose(View view) {
        finish();
    }

    /**
     * 切换前后置摄像头
     *
     * @param view
     */
    public void onChangeCamera(View view) {
        // The camera belongs to the recorder during recording, so it cannot be closed and
        // reopened.
        if (recording) {
            Toast.makeText(this, "录像中无法切换", Toast.LENGTH_LONG).show();
            return;
        }
        setPreviewEnabled(false);
        cameraId = 1 - cameraId;
        setPreviewEnabled(true);;
    }

    /**
     * 开始录制
     *
     * @param view
     */
    public void onStartRecord(View view) {
        try {

            // The old file is deleted so that each recording starts from an empty output.
            File filevideo = new File(videoPath);
            if (filevideo.exists()) {
                filevideo.delete();
            }

            recorder = new MediaRecorder();
            recorder.reset(); //重置recorder
            // Preview must stop and the camera must be unlocked before setCamera can give it to
            // the recorder. If camera is null this throws, and the catch shows the error toast.
            camera.stopPreview();
            camera.unlock();
            // The front lens needs 270 and the back lens 90 to match the portrait preview rotated
            // by 90°.
            if (cameraId == CameraInfo.CAMERA_FACING_FRONT) {
                //前置摄像头
                recorder.setOrientationHint(270);
            } else {
                recorder.setOrientationHint(90);
            }
            recorder.setCamera(camera);

            // Sources must be set before the output format, and the encoders after it, or the
            // recorder throws.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

            // Quality 3 uses 3,000,000 bit/s at the preview size. Quality 2 uses 750,000 bit/s at
            // the default size.
            if (quality == 3) { //高质量视频
                recorder.setVideoEncodingBitRate(3000000);
                recorder.setVideoSize(mSize.width, mSize.height);
            } else if (quality == 2) {
                recorder.setVideoEncodingBitRate(750000);

            }

            recorder.setOutputFile(filevideo.getAbsolutePath());
            recorder.setPreviewDisplay(surfaceview.getHolder().getSurface());
            recorder.setOnErrorListener(new RecordErrorListener(this));
            if (timeLimit > 0) {
                // For example, a limit of 15 gives 15000 ms. When it is reached, onInfo calls
                // onStopRecord.
                recorder.setMaxDuration(timeLimit * 1000);
                recorder.setOnInfoListener(this);
            }
            // prepare must succeed before start. Buttons and recording change only after both
            // succeed.
            recorder.prepare();
            recorder.start();
            Toast.makeText(this, "开始录像", Toast.LENGTH_LONG).show();
            startButton.setVisibility(View.INVISIBLE);
            stopButton.setVisibility(View.VISIBLE);
            recording = true;

        } catch (Exception e) {
            // After a failure the recorder is released, and the camera is locked back and
            // previewing again so the user can retry. recording stays false.
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            if (camera != null) {
                camera.lock();
                camera.startPreview();
            }
            Toast.makeText(this, "录制出错", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 结束录制
     *
     * @param view
     */
    public void onStopRecord(View view) {
        // The recorder can be null here, for example when onPause arrives after a failed start.
        if (null != recorder) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stop throws when stopped right after start; the recorder is still released
            }
            recorder.release();
            recorder = null;
            Toast.makeText(this, "录像完毕", Toast.LENGTH_LONG).show();
        }
        // The confirm and cancel buttons appear after any stop, even one with no active recorder.
        stopButton.setVisibility(View.INVISIBLE);

        recCancelButton.setVisibility(View.VISIBLE);
        recOkButton.setVisibility(View.VISIBLE);
        recording = false;
    }

    /**
     * 取消录制
     *
     * @param view
     */
    public void onRecCancel(View view) {
        // Only resets the buttons. The file stays on disk until the next start deletes it.
        recCancelButton.setVisibility(View.INVISIBLE);
        recOkButton.setVisibility(View.INVISIBLE);
        stopButton.setVisibility(View.INVISIBLE);

        startButton.setVisibility(View.VISIBLE);
    }

    /**
     * 确认
     *
     * @param view
     */
    public void onRecOK(View view) {
        Intent intent = new Intent();
        intent.putExtra("videopath", videoPath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Only the max-duration event is handled; other info codes are ignored.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            onStopRecord(null);
        }
    }

    @Override
    public void onRestart() {
        if (surfaceHolder != null) //surface销毁后由surfaceCreated重新预览
            setPreviewEnabled(true);

        super.onRestart();
    }

    @Override
    public void onPause() {
        // The recording is stopped first, so the recorder lets go of the camera before the camera
        // is released.
        if (recording)
            onStopRecord(null);
        setPreviewEnabled(false);
        super.onPause();
    }

    private void setPreviewEnabled(Boolean enable) {
        if (enable) {
            // Opening again while previewing is skipped, so the held camera is not opened twice.
            if (previewing) return;

            try {
                camera = Camera.open(cameraId);
                camera.setPreviewDisplay(surfaceHolder);// surfaceHolder 即
                // SurfaceView中的。

                camera.setDisplayOrientation(90);

                android.hardware.Camera.Parameters parameters = camera.getParameters();
                mSize = parameters.getPreviewSize();

                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);

                // 调整预览view的宽高以避免变形
                ViewGroup.LayoutParams lp = surfaceview.getLayoutParams();
                // The preview is landscape and rotated 90°, so height = screen width × width /
                // height. For example, 1080 px and 1280×720 give 1920.
                lp.height = (dm.widthPixels * mSize.width) / mSize.height;

                surfaceview.setLayoutParams(lp);
                surfaceview.invalidate();

                camera.startPreview();
                previewing = true;
            } catch (Exception e) {
                // previewing stays false after a failure, so the next call tries to open the
                // camera again.
                Logger2.error("error", e.getMessage());
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
            }
        } else {
            // Release happens only when previewing is true and the camera is non-null.
            if (!previewing) return;
            if (camera == null)
                return;
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        setPreviewEnabled(true);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is released before the holder and recorder references are cleared.
        setPreviewEnabled(false);
        surfaceHolder = null;
        recorder = null;
    }

}
