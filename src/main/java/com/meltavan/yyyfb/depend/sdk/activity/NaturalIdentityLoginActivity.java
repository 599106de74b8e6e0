/*
 * Reads its request as a Serializable "param" extra and fills face_picture with the Base64 live
 * photo before the natural identity login call. It answers with a LoginResult, empty when liveness
 * fails or the reply carries no data.
 */
package com.meltavan.yyyfb.depend.sdk.activity;

import com.meltavan.yyyfb.depend.sdk.api.ApiManage;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.NaturalIdentityLoginParam;
import com.meltavan.yyyfb.depend.sdk.entity.resultentity.LoginResult;

/**
 * 人证比对后登录: liveness, then ApiManage.naturalIdentityLogin with the live photo.
 */
public class NaturalIdentityLoginActivity extends LiveDetectTransitionActivity {

    public NaturalIdentityLoginParam param;

    @Override
    public void initIntentData() {
        // The cast matches the Serializable param class. It runs before detection starts.
        param = (NaturalIdentityLoginParam) getIntent().getSerializableExtra("param");
    }

    @Override
    public void liveDetectSuccess(String base64) {
        param.face_picture = base64;
        ApiManage.getInstance().naturalIdentityLogin(param, responder(LoginResult.class, new LoginResult()));
    }

    @Override
    public void liveDetectFail(int code, String msg) {
        respond(code, msg, new LoginResult());
    }
}
