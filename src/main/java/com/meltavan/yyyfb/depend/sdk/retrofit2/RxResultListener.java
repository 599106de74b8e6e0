/*
 * Parses a response envelope of code, message and data into T, the concrete type argument of the
 * subclass, and calls onNext(code, msg, result) or onFail.
 */
package com.meltavan.yyyfb.depend.sdk.retrofit2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title: 请求数据结果监听,成功或者失败<br>
 */
public abstract class RxResultListener<T> extends RxGenericsCallback<T> {

    @Override
    public void onNext(String t) {
        // Clears values from the previous response so they do not carry into this one.
        msg = "";
        code = "";
        data = null;
        dataStr = "";
        try {
            // The type argument must be a plain class such as User or String; a parameterized
            // argument like List<User> fails this cast and the exception goes to onError.
            Class<T> type = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            transform(t, type);
        } catch (Exception e) {
            e.printStackTrace();
            onError(e);
        }
    }

    private void transform(String result, Class<T> clazz) throws JSONException {
        JSONObject jsonObj = new JSONObject(result);
        code = jsonObj.optString("code");
        if (jsonObj.has("msg")) {
            msg = jsonObj.optString("msg");
        } else if (jsonObj.has("message")) {
            msg = jsonObj.optString("message");
        }
        if (!code.equals(HttpConfigManager.getInstance().getSuccessCode())) {
            onFail(code, msg);
            onComplete();
            return;
        }

        dataStr = jsonObj.opt("data").toString();
        // For String the data text is passed on unparsed, so an object arrives as its JSON text.
        if (clazz == String.class) {
            onNext(code, msg, (T) dataStr);
        } else {
            // Objects and arrays are parsed with Gson into the class; other data, such as a number
            // or boolean, leaves data null, but onNext is still called.
            if (dataStr.charAt(0) == '{') {
                data = new Gson().fromJson(dataStr, clazz);
            } else if (dataStr.charAt(0) == '[') {
                dataStr = jsonObj.optJSONArray("data").toString();
                data = new Gson().fromJson(dataStr, clazz);
            }
            onNext(code, msg, data);
        }
    }

}
