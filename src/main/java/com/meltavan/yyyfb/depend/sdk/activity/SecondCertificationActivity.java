/*
 * Reads a Parcelable "param" extra and puts the Base64 live photo in face_picture for the second
 * certification call. The answer is a LoginResult, empty on any failure.
 */
package com.meltavan.yyyfb.depend.sdk.activity;

import com.meltavan.yyyfb.depend.sdk.api.ApiManage;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.SecondCertificationParam;
import com.meltavan.yyyfb.depend.sdk.entity.resultentity.LoginResult;

/**
 * 二次认证: liveness, then ApiManage.secondCertification with the live photo.
 */
public class SecondCertificationActivity extends LiveDetectTransitionActivity {

    public SecondCertificationParam param;

    @Override
    public void initIntentData() {
        // Read before detection begins, so the photo always has a param to go into.
        param = getIntent().getParcelableExtra("param");
    }

    @Override
    public void liveDetectSuccess(String base64) {
        param.face_picture = base64;
        ApiManage.getInstance().secondCertification(param, responder(LoginResult.class, new LoginResult()));
    }

    @Override
    public void liveDetectFail(int code, String msg) {
        // A failed liveness check still returns a non-null LoginResult.
        respond(code, msg, new LoginResult());
    }
}
