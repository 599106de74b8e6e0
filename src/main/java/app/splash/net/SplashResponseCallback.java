/*
 * OkHttp callback for the splash request that turns the reply into one image address and delivers
 * it through SplashLoader.dispatchResult. The context must be an Activity, because every path
 * casts it before delivery.
 */
package app.splash.net;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import app.splash.net.callback.ImageUrlCallback;
import app.splash.constant.SplashConstants;
import app.platform.core.ui.PrefsUtils;
import app.ui.Logger2;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashResponseCallback implements Callback {

    public final SplashLoader loader;
    public final Context context;
    public final ImageUrlCallback callback;

    public SplashResponseCallback(SplashLoader loader, Context context, ImageUrlCallback callback) {
        super();
        this.loader = loader;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A network failure delivers an empty address, which SplashUiRunnable treats as a signal
        // to clear the cached image.
        SplashLoader.dispatchResult(loader, (Activity)context, this.callback, "");
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The response body can be read only once, so it is kept as a string for both logging and
        // parsing.
        String strBody = response.body().string();
        Logger2.debug("sdfsdf", strBody.toString());
        try {
            JSONObject jsonObject = new JSONObject(strBody);
            String code = jsonObject.getString("code");
            // Only code "0" updates the cache. Each data item whose dictValueCode is "url" stores
            // its dictValueName, so with several matches the last one wins.
            if ("0".equals(code)) {
                JSONArray data = jsonObject.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    if ("url".equals(item.get("dictValueCode"))) {
                        String imgUrl = item.getString("dictValueName");
                        PrefsUtils.saveString(context, SplashConstants.SPLASH_IMG_KEY, imgUrl);
                    }
                }
            }
            // The cached value is delivered whatever the code was, so a non-zero code still
            // returns the address saved by an earlier run.
            String splashImg = PrefsUtils.getString(context, SplashConstants.SPLASH_IMG_KEY);
            if (!TextUtils.isEmpty(splashImg)) {
                SplashLoader.dispatchResult(loader, (Activity)context, callback, splashImg);
            }else{
                SplashLoader.dispatchResult(loader, (Activity)context, callback, "");
            }

        } catch (JSONException e) {
            // Malformed JSON, or a missing code or data field, delivers an empty address.
            SplashLoader.dispatchResult(loader, (Activity)context, callback, "");
        }


    }
}
