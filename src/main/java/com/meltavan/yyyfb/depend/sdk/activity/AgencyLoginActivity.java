/*
 * Takes its request from the Parcelable intent extra "param" and puts the Base64 live photo in
 * face_picture. The caller receives a LoginResult, which is a fresh empty one when liveness fails
 * or the gateway sends no data.
 */
package com.meltavan.yyyfb.depend.sdk.activity;

import com.meltavan.yyyfb.depend.sdk.api.ApiManage;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.AgencyLoginParam;
import com.meltavan.yyyfb.depend.sdk.entity.resultentity.LoginResult;

/**
 * 经办人登录: liveness, then ApiManage.agencyLogin with the live photo.
 */
public class AgencyLoginActivity extends LiveDetectTransitionActivity {

    public AgencyLoginParam param;

    @Override
    public void initIntentData() {
        // Runs in onCreate before initData, so param is set before any photo can arrive.
        param = getIntent().getParcelableExtra("param");
    }

    @Override
    public void liveDetectSuccess(String base64) {
        param.face_picture = base64;
        ApiManage.getInstance().agencyLogin(param, responder(LoginResult.class, new LoginResult()));
    }

    @Override
    public void liveDetectFail(int code, String msg) {
        // The failure path reports an empty LoginResult, not null.
        respond(code, msg, new LoginResult());
    }
}
