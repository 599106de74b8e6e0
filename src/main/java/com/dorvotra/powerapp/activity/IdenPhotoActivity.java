/*
 * Full-screen photo screen. Its layout and view ids are looked up by name through RService.
 * Preview starts on the front camera and shows on a SurfaceView. setPreviewEnabled is the single
 * place that opens, configures and releases the camera. The camera is opened when the surface is
 * created, or in onRestart if the surface still exists, and it is released in onPause and
 * surfaceDestroyed. The shutter hands three callback objects that hold this activity to
 * takePicture. The static getters expose the camera id, the SAVEPATH save path and the buttons to
 * other classes. onClickOK returns videoPath in the "videopath" extra.
 */
package com.dorvotra.powerapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.download.MainApplication;
import app.ui.handlers.EmptyPictureCallback;
import app.ui.handlers.EmptyShutterCallback;
import app.ui.handlers.PhotoSaveCallback;

import java.util.List;

@SuppressLint("NewApi")
public class IdenPhotoActivity extends Activity implements SurfaceHolder.Callback {
	public SurfaceView surfaceview;
	public ImageButton startButton;
	public Button usePhotoButton;
	public Button reTryButton;
	public ImageView maskView;
	public ImageView showPhotoView;
	public SurfaceHolder surfaceHolder;

	public Camera camera;
	/**
	 * Front-facing is 1, and onChangeCamera toggles with 1 - cameraId, so only ids 0 and 1 are
	 * ever used.
	 */
	public int cameraId = CameraInfo.CAMERA_FACING_FRONT;
	/**
	 * init sets this to powervideo.mp4 in the external cache directory, and onClickOK returns it.
	 */
	public String videoPath = "";

	public String mPath="";

	public static int getCameraId(IdenPhotoActivity activity) {
		return activity.cameraId;
	}

	public static String getPath(IdenPhotoActivity activity) {
		return activity.mPath;
	}

	public static ImageView getShowPhotoView(IdenPhotoActivity activity) {
		return activity.showPhotoView;
	}

	public static ImageButton getStartButton(IdenPhotoActivity activity) {
		return activity.startButton;
	}

	public static Button getUsePhotoButton(IdenPhotoActivity activity) {
		return activity.usePhotoButton;
	}

	public static Button getReTryButton(IdenPhotoActivity activity) {
		return activity.reTryButton;
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// The window feature must be requested before setContentView, which comes later in
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,   
        		WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
		mPath=getIntent().getStringExtra("SAVEPATH");   
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// A value of 1.0 forces full screen brightness while this window is shown.
		lp.screenBrightness = new Float(1.0);
		getWindow().setAttributes(lp);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// getRID's result is unboxed to int here, so a missing layout makes onCreate throw.
		int resId = MainApplication.getInstance().getRService().getRID("R.layout.iden_photo");
		setContentView(resId);
		init();

	}

	private void init() {
		videoPath = getExternalCacheDir().getAbsolutePath() + "/powervideo.mp4";

		int resID = MainApplication.getInstance().getRService().getRID("R.id.start");
		startButton = (ImageButton) findViewById(resID);
		resID = MainApplication.getInstance().getRService().getRID("R.id.usePhoto");
		usePhotoButton = (Button) findViewById(resID);
		// The confirm button, the retry button and the photo view start hidden, and onClickRetry
		// hides them again.
		usePhotoButton.setVisibility(View.INVISIBLE);
		resID = MainApplication.getInstance().getRService().getRID("R.id.reTry");
		reTryButton = (Button) findViewById(resID);
		reTryButton.setVisibility(View.INVISIBLE);
		
		resID = MainApplication.getInstance().getRService().getRID("R.id.surfaceview");
		surfaceview = (SurfaceView) findViewById(resID);
		
		resID = MainApplication.getInstance().getRService().getRID("R.id.maskview");
		maskView = (ImageView) findViewById(resID);
		
		resID = MainApplication.getInstance().getRService().getRID("R.id.showPhoto");
		showPhotoView = (ImageView) findViewById(resID);
		showPhotoView.setVisibility(View.INVISIBLE);
		
		// Registering the callback defers opening the camera until surfaceCreated supplies a
		// holder.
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
		// If a photo was just taken, the preview UI is restored first. The camera is then closed
		// and reopened with the other id; for example, id 1 becomes 0.
		if (!readyToCapture) {
			onClickRetry(null);
		}
		setPreviewEnabled(false);
		cameraId = 1 - cameraId;
		setPreviewEnabled(true);
		readyToCapture=true;
	}

	/**
	 * 拍照
	 * 
	 * @param view
	 */
	public void onStartRecord(View view) {
		// With no open camera the shutter does nothing, but readyToCapture is still cleared.
		if(camera!=null){
			
			camera.takePicture(
					shutterCallback,
					pictureCallback,
					rawPictureCallback);
		}
		
		readyToCapture=false;
	}

	/**
	 * 确认
	 * 
	 * @param view
	 */
	public void onClickOK(View view) {
		Intent intent = new Intent();
		intent.putExtra("videopath", videoPath);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * 重试
	 * 
	 * @param view
	 */
	public void onClickRetry(View view) {
		// Returns to live preview. It shows the surface and shutter, hides the photo and result
		// buttons, and restarts preview on the camera already open.
		surfaceview.setVisibility(View.VISIBLE);
		showPhotoView.setVisibility(View.INVISIBLE);
		startButton.setVisibility(View.VISIBLE);
		usePhotoButton.setVisibility(View.INVISIBLE);
		reTryButton.setVisibility(View.INVISIBLE);
		if (camera != null)
			camera.startPreview();
		readyToCapture=true;
		
		
	}

	
	@Override
	public void onRestart() {
		// A non-null holder means the surface survived the stop. Otherwise surfaceCreated reopens
		// the camera.
		if (surfaceHolder != null)
			setPreviewEnabled(true);
		super.onRestart();
	}

	@Override
	public void onPause() {
		// The camera is released on pause so it is free while this screen is not in front.
		setPreviewEnabled(false);
		super.onPause();
	}

	/**
	 * With enable true it opens cameraId, binds it to surfaceHolder, rotates the preview to
	 * portrait, sizes the views, chooses a picture size and starts preview. With enable false it
	 * releases any open camera.
	 */
	private void setPreviewEnabled(Boolean enable) {
		if (enable) {
			try {
				camera = Camera.open(cameraId);
				camera.setPreviewDisplay(surfaceHolder);// surfaceHolder 即 SurfaceView 中的。

				camera.setDisplayOrientation(90);

				android.hardware.Camera.Parameters parameters = camera.getParameters();
				Size size = parameters.getPreviewSize();

				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);

				// 调整预览view的宽高以避免变形
				ViewGroup.LayoutParams lp = surfaceview.getLayoutParams();
				// The preview size is given in landscape while the display is rotated 90°, so
				// height = screen width × width / height. For example, 1080 px and 1280×720 give
				// 1080×1280/720 = 1920, using integer division.
				lp.height = (dm.widthPixels * size.width) / size.height;

				surfaceview.setLayoutParams(lp);
				
				
				// The photo view gets the same size, so the captured image covers the preview
				// area.
				showPhotoView.setLayoutParams(lp);
				surfaceview.invalidate();
				
				//调整取景框
				ViewGroup.LayoutParams maskLayoutParams=maskView.getLayoutParams();
				// The frame overlay is a square whose side equals the screen width.
				maskLayoutParams.width= (int) (dm.widthPixels*1.0);
				maskLayoutParams.height=maskLayoutParams.width;
				maskView.setLayoutParams(maskLayoutParams);
				maskView.invalidate();
				
				// Starts from the first supported size and moves to any size that is taller than
				// the current choice and taller than 1000. For heights 480, 1080, 1536, 720 it
				// ends at 1536. If no height is above 1000, the first entry is kept.
				List<Size> sizes=camera.getParameters().getSupportedPictureSizes();
				Size psize=sizes.get(0);
				for(Size s:sizes){
					if(psize.height<s.height&&s.height>1000){
						psize=s;
					}
				}
				// Fresh parameters are read here before only the picture size is changed.
				Parameters cpp=camera.getParameters();
				cpp.setPictureSize(psize.width, psize.height);
				camera.setParameters(cpp);
				
				camera.startPreview();
			} catch (Exception e) {
				// Any failure releases the camera and leaves it null, so the null checks elsewhere
				// skip it.
				if (camera != null) {
					camera.release();
					camera = null;
				}
			}
		} else {
			if (camera == null)
				return;
			camera.release();
			camera = null;
		}
	}

	/**
	 * True while preview is live and a photo can be taken; onStartRecord sets it false.
	 */
	public boolean readyToCapture=true;
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		// surfaceDestroyed clears surfaceview, so it is looked up again when a new surface
		// arrives.
		if (surfaceview == null)
			surfaceview = (SurfaceView) findViewById(MainApplication.getInstance().getRService().getRID("R.id.surfaceview"));
		setPreviewEnabled(true);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		setPreviewEnabled(false);
		surfaceview = null;
		surfaceHolder = null;
	}

	/**
	 * Only resets the buttons; unlike onClickRetry, it does not restart preview.
	 */
	public void onRecCancel(View view) {
		usePhotoButton.setVisibility(View.INVISIBLE);
		reTryButton.setVisibility(View.INVISIBLE);
		startButton.setVisibility(View.VISIBLE);
	}
	
    /**
     * These callbacks are built with this activity during field initialisation and are passed to
     * takePicture.
     */
    public ShutterCallback shutterCallback = new EmptyShutterCallback(this);
	
	public @SuppressWarnings("deprecation") PictureCallback pictureCallback = new EmptyPictureCallback(this);
	
	public PictureCallback rawPictureCallback = new PhotoSaveCallback(this);

}
