/*
 * Relays a real-person certification result from the SDK to the page, calling the named function
 * with an object that holds code, msg and, when present, data.
 */
package app.bridge;

import com.meltavan.yyyfb.depend.sdk.core.Callback;
import com.meltavan.yyyfb.depend.sdk.core.DependResult;
import com.meltavan.yyyfb.depend.sdk.entity.resultentity.RealPersonCertificationResult;
import app.ui.Logger2;
import com.google.gson.Gson;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.service.PowerRealName;

import java.util.HashMap;
import java.util.Map;

public class RealNameResultCallback implements Callback<RealPersonCertificationResult> {
    public final PowerRealName realName;
    public final WindowActivity activity;
    public final String function;

    public RealNameResultCallback(PowerRealName realName, WindowActivity activity, String function) {
        this.realName = realName;
        this.activity = activity;
        this.function = function;
    }

    @Override
    public void onResponse(DependResult<RealPersonCertificationResult> result) {
        // The whole result is logged as JSON under realName's TAG before anything is sent.
        Logger2.debug(realName.TAG + " onResponse", new Gson().toJson(result));
        Map<String, Object> jsonObject = new HashMap<>();
        jsonObject.put("code", result.code);
        jsonObject.put("msg", result.msg);
        // data is put only when it is present, so a result without data reaches the page with just
        // code and msg.
        if (result.data != null) {
            jsonObject.put("data", result.data);
        }
        // The JSON is not quoted, so the page receives an object literal rather than a string,
        // unlike LoginResultCallback.
        activity.runJavascript(function + "(" + new Gson().toJson(jsonObject) + ")");
    }
}
