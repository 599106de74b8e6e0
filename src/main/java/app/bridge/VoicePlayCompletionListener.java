/*
 * Tells the page that voice playback finished by queuing PowerVoice.onPlayEnd on the WebView of
 * the window stored in voice.activityId.
 */
package app.bridge;

import android.media.MediaPlayer;
import android.webkit.WebView;

import app.download.MainApplication;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.service.PowerVoice;

public class VoicePlayCompletionListener implements MediaPlayer.OnCompletionListener {
    public final PowerVoice voice;

    public VoicePlayCompletionListener(PowerVoice voice) {
        this.voice = voice;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        WindowActivity activity = (WindowActivity) voice.getActivity(voice.activityId);
        // If that window is gone, the end of playback is not reported.
        if (activity == null) {
            return;
        }

        WebView webView = MainApplication.getInstance().getServiceManager().getWebView(voice.activityId);
        String script = "javascript:PowerVoice.onPlayEnd();";

        activity.enqueueExecScriptOnView(webView, script);
    }
}
