/*
 * Reads a Parcelable "param" extra and stores the Base64 live photo in face_picture before the
 * enterprise login call. The caller always gets a LoginResult: the gateway's data, or an empty one
 * on failure.
 */
package com.meltavan.yyyfb.depend.sdk.activity;

import com.meltavan.yyyfb.depend.sdk.api.ApiManage;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.EnterpriseLoginParam;
import com.meltavan.yyyfb.depend.sdk.entity.resultentity.LoginResult;

/**
 * 企业刷脸登录: liveness, then ApiManage.enterpriseLogin with the live photo.
 */
public class EnterpriseLoginActivity extends LiveDetectTransitionActivity {

    public EnterpriseLoginParam param;

    @Override
    public void initIntentData() {
        // Set during onCreate, before initData can start liveness.
        param = getIntent().getParcelableExtra("param");
    }

    @Override
    public void liveDetectSuccess(String base64) {
        param.face_picture = base64;
        ApiManage.getInstance().enterpriseLogin(param, responder(LoginResult.class, new LoginResult()));
    }

    @Override
    public void liveDetectFail(int code, String msg) {
        respond(code, msg, new LoginResult());
    }
}
