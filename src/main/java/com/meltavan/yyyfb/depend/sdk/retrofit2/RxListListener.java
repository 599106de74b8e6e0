/*
 * Parses a response envelope whose "data" is a JSON array into the list type passed to the
 * constructor or declared as the subclass's type argument, then calls onNext(code, msg, list) or
 * onFail.
 */
package com.meltavan.yyyfb.depend.sdk.retrofit2;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title: 请求数据结果监听,成功或者失败<br>
 */
public abstract class RxListListener<T> extends RxGenericsCallback<T> {

    public Type collectionType;

    public RxListListener() {
    }

    public RxListListener(Type type) {
        this.collectionType = type;
    }


    @Override
    public void onNext(String t) {
        try {
            // Without an explicit type, the class must directly extend this one with a concrete
            // argument, as in new RxListListener<List<Item>>() {}; otherwise the lookup throws and
            // the exception goes to onError.
            if (collectionType == null) {
                collectionType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            }
            transform(t, null);
        } catch (Exception e) {
            e.printStackTrace();
            onError(e);
        }
    }

    private void transform(String result, Class<T> clazz) throws JSONException {
        JSONObject jsonObj = new JSONObject(result);
        Gson gson = new Gson();
        code = jsonObj.optString("code");
        if (jsonObj.has("msg")) {
            msg = jsonObj.optString("msg");
        } else if (jsonObj.has("message")) {
            msg = jsonObj.optString("message");
        }
        // Any code other than the configured success code leads to onFail and then onComplete,
        // with no data parsed; "msg" is read in preference to "message".
        if (!code.equals(HttpConfigManager.getInstance().getSuccessCode())) {
            onFail(code, msg);
            onComplete();
            return;
        }

        JSONArray array = jsonObj.optJSONArray("data");
        if (array != null) {
            dataStr = array.toString();
        } else {
            // A missing or non-array "data" becomes "[]", so success is still reported, with an
            // empty list.
            dataStr = "[]";
        }

        data = gson.fromJson(dataStr, collectionType);
        onNext(code, msg, data);

    }
}
