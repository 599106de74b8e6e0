/*
 * Plays audio files and records the microphone for the page, keeping one MediaPlayer and one
 * MediaRecorder; starting either releases the previous instance first. Results go back as
 * PowerVoice.onPlayEnd() or PowerVoice.onGetVoice("path") on the WebView of the activityId field,
 * which play, record and stopRecord each overwrite. stopRecord does nothing unless record left a
 * recorder; otherwise it stops it, releases it and reports the file.
 */
package com.dorvotra.powerapp.service;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dorvotra.powerapp.activity.WindowActivity;

import app.shell.ActivityProvider;
import app.bridge.VoicePlayCompletionListener;
import app.bridge.VoiceErrorListener;
import app.download.MainApplication;
import app.ui.Logger2;

import java.io.File;
import java.io.IOException;

public class PowerVoice extends ActivityProvider {

    public int activityId = -1;
    /**
     * Always the external cache dir plus /record.3gp, so each recording replaces the previous
     * file.
     */
    public String recordPath = "";

    public MediaPlayer player = null; // 播放
    public MediaRecorder recorder = null;

    @JavascriptInterface
    public void play(int activityId, String file) {
        if (null != player)
            player.release();
        player = new MediaPlayer();
        player.setVolume(1.0f,1.0f);
        this.activityId = activityId;

        // prepare is synchronous, so an unreadable file fails here; only IOException is handled,
        // by releasing the player and sending onPlayEnd to the page.
        try {            
            player.setDataSource(file);
            player.prepare();            
            player.setOnCompletionListener(new VoicePlayCompletionListener( this ));            
            player.start();
        } catch (IOException e) {
            Logger2.error("PowerVoice Play Error", "播放失败");
            player.release();
            player = null;

            WindowActivity activity = (WindowActivity) getActivity(this.activityId);

            if (null != activity) {
                String js = "javascript:PowerVoice.onPlayEnd();";
                WebView webView = MainApplication.getInstance().getServiceManager().getWebView(this.activityId);
                activity.enqueueExecScriptOnView(webView, js);
            }
        }
    }

    @JavascriptInterface
    public void record(int activityId) {

        this.activityId = activityId;

        File cacheDir = getActivity(this.activityId).getExternalCacheDir();
        recordPath = cacheDir.getAbsolutePath() + "/record.3gp";

        if (null != recorder)
            recorder.release();
        recorder = new MediaRecorder();
        // MediaRecorder needs this order: audio source, then output format, then output file and
        // encoder, all before prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setOutputFile(recordPath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        recorder.setOnErrorListener(new VoiceErrorListener(this));

        try {

            recorder.prepare();
        } catch (IOException e) {
            Logger2.error("PowerVoice Error", "prepare() failed");
            WindowActivity activity = (WindowActivity) getActivity(this.activityId);

            if (null != activity) {
                // An empty path tells the page that no recording was made.
                String js = "javascript:PowerVoice.onGetVoice(\"" + "" + "\");";
                WebView webView = MainApplication.getInstance().getServiceManager().getWebView(this.activityId);
                activity.enqueueExecScriptOnView(webView, js);
            }

            // 准备失败时无法开始录音
            recorder.release();
            recorder = null;
            return;
        }

        recorder.start();
    }

    @JavascriptInterface
    public void stopPlay(int activityId) {

        // Only releases the player; the page gets no onPlayEnd from this path.
        if (null == player)
            return;

        player.release();
        player = null;
    }

    @JavascriptInterface
    public void stopRecord(int activityId) {

        this.activityId = activityId;

        if (null == recorder)
            return;

        String path = recordPath;
        try {
            // stop throws RuntimeException when no valid audio was captured, e.g. stop right after
            // start, and the page then gets an empty path.
            recorder.stop();
        } catch (RuntimeException e) {
            Logger2.error("PowerVoice Error", "stop() failed");
            path = "";
        }
        // Released on both paths, so the next record starts with a new recorder.
        recorder.release();
        recorder = null;

        WindowActivity activity = (WindowActivity) getActivity(this.activityId);

        if (null != activity) {

            String js = "javascript:PowerVoice.onGetVoice(\"" + path + "\");";
            WebView webView = MainApplication.getInstance().getServiceManager().getWebView(this.activityId);
            activity.enqueueExecScriptOnView(webView, js);
        }
    }
}
