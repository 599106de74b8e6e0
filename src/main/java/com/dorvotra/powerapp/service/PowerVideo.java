package com.dorvotra.powerapp.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.yygljar.R;

import permissions.PermissionRequest;
import permissions.Permission;
import app.shell.ActivityProvider;
import app.bridge.VideoPermissionCallback;
import app.ui.PermissionRequester;
import app.download.MainApplication;

import java.io.File;

public class PowerVideo extends ActivityProvider {

	// 录制视频的回调
	public int activityId = -1;
	
	@JavascriptInterface
	public void open(int activityId, int duration, int quality) {

		PermissionRequest.with(getActivity(activityId))
				.permission(Manifest.permission.CAMERA)
				.permission(Manifest.permission.RECORD_AUDIO)
				.permission(Permission.Group.STORAGE)
				.interceptor(new PermissionRequester().setDescriptionResId(R.string.permissionCameraExplain))
				.request(new VideoPermissionCallback( this,activityId, quality, duration));
	}

	/**
	 * data must carry extras, and activityId must name an existing activity, or this throws
	 * NullPointerException.
	 */
	public void onVideoResult(Intent data) {
		
		Bundle b = data.getExtras();
		
		String file = b.getString("videopath");
		WindowActivity activity = (WindowActivity)getActivity(activityId);
		WebView webView = MainApplication.getInstance().getServiceManager().getWebView(activityId);

		String js = "javascript:PowerVideo.onGetVideo(\"" + file + "\");";
		activity.enqueueExecScriptOnView(webView, js);
	}
	
	@SuppressLint("NewApi")
	@JavascriptInterface
	public void play(int activityId, String file) {

		// The system picks the handling app from the video/mp4 type set below.
		Intent intent = new Intent( Intent.ACTION_VIEW );
		File videoFile = new File(file);
		videoFile.getTotalSpace();
		
		Uri uri = Uri.fromFile(videoFile);
		intent.setDataAndType(uri, "video/mp4");
		getActivity(activityId).startActivity(intent);
	}
	
}
