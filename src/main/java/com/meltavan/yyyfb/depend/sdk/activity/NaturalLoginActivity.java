/*
 * Reads a Parcelable "param" extra and puts the Base64 live photo in face_picture before the
 * natural login call. The caller gets the gateway's LoginResult, or an empty one on any failure.
 */
package com.meltavan.yyyfb.depend.sdk.activity;

import com.meltavan.yyyfb.depend.sdk.api.ApiManage;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.NaturalLoginParam;
import com.meltavan.yyyfb.depend.sdk.entity.resultentity.LoginResult;

/**
 * 自然人登录: liveness, then ApiManage.naturalLogin with the live photo.
 */
public class NaturalLoginActivity extends LiveDetectTransitionActivity {

    public NaturalLoginParam param;

    @Override
    public void initIntentData() {
        // Set in onCreate before initData, so param exists when the photo arrives.
        param = getIntent().getParcelableExtra("param");
    }

    @Override
    public void liveDetectSuccess(String base64) {
        param.face_picture = base64;
        ApiManage.getInstance().naturalLogin(param, responder(LoginResult.class, new LoginResult()));
    }

    @Override
    public void liveDetectFail(int code, String msg) {
        respond(code, msg, new LoginResult());
    }
}
