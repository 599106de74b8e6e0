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
        mr.stop();

        PowerVoice.setRecorder(voice, null);

        WindowActivity activity = (WindowActivity) PowerVoice.lookupActivity(voice, PowerVoice.getActivityId(voice));

        if (activity == null) return;

        WebView webView = MainApplication.getInstance().getServiceManager().getWebView(PowerVoice.getActivityId(voice));
        String script = "javascript:PowerVoice.onGetVoice(\"\");";

        activity.enqueueExecScriptOnView(webView, script);
    }
}
