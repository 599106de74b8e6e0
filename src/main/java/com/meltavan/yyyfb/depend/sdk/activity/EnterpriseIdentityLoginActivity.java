/*
 * Reads its request as a Serializable intent extra "param", to match EnterpriseIdentityLoginParam,
 * and fills face_picture with the Base64 live photo. The caller gets a LoginResult, which is empty
 * when liveness fails or the reply has no data.
 */
package com.meltavan.yyyfb.depend.sdk.activity;

import com.meltavan.yyyfb.depend.sdk.api.ApiManage;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.EnterpriseIdentityLoginParam;
import com.meltavan.yyyfb.depend.sdk.entity.resultentity.LoginResult;

/**
 * 企业人证识别: liveness, then ApiManage.enterpriseIdentityLogin with the live photo.
 */
public class EnterpriseIdentityLoginActivity extends LiveDetectTransitionActivity {

    public EnterpriseIdentityLoginParam param;

    @Override
    public void initIntentData() {
        // The cast matches the Serializable param class. It runs before detection starts, so param
        // is ready when the photo comes back.
        param = (EnterpriseIdentityLoginParam) getIntent().getSerializableExtra("param");
    }

    @Override
    public void liveDetectSuccess(String base64) {
        param.face_picture = base64;
        ApiManage.getInstance().enterpriseIdentityLogin(param, responder(LoginResult.class, new LoginResult()));
    }

    @Override
    public void liveDetectFail(int code, String msg) {
        respond(code, msg, new LoginResult());
    }
}
