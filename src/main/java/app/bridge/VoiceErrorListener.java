/*
 * Cleans up a MediaRecorder that reported an error, then tells the page that voice capture ended
 * by queuing PowerVoice.onGetVoice with an empty argument on the recording window's WebView.
 */
package app.bridge;

import android.media.MediaRecorder;
import android.webkit.WebView;

import app.download.MainApplication;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.service.PowerVoice;

public class VoiceErrorListener implements MediaRecorder.OnErrorListener {
    public final PowerVoice voice;

    public VoiceErrorListener(PowerVoice voice) {
        this.voice = voice;
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        try {
            // stop can throw on a recorder in an error state; catching that lets release still
            // run.
            mr.stop();
        } catch (RuntimeException ignored) {
        }
        mr.release();

        // The reference is cleared before the window check, so it is dropped even when no page is
        // left to notify.
        voice.recorder = null;

        WindowActivity activity = (WindowActivity) voice.getActivity(voice.activityId);

        if (activity == null) return;

        WebView webView = MainApplication.getInstance().getServiceManager().getWebView(voice.activityId);
        String script = "javascript:PowerVoice.onGetVoice(\"\");";

        activity.enqueueExecScriptOnView(webView, script);
    }
}
