/*
 * Reads a Parcelable "param" extra and stores the Base64 live photo in pictureFile, not
 * face_picture, before creating the natural person. It answers with a RegisterResult, empty on
 * failure or when no data is returned.
 */
package com.meltavan.yyyfb.depend.sdk.activity;

import com.meltavan.yyyfb.depend.sdk.api.ApiManage;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.RegisterParam;
import com.meltavan.yyyfb.depend.sdk.entity.resultentity.RegisterResult;

/**
 * 注册自然人: liveness, then ApiManage.createNatural with the live photo.
 */
public class NaturalRegisterActivity extends LiveDetectTransitionActivity {

    public RegisterParam param;

    @Override
    public void initIntentData() {
        // Read before detection starts, so param is ready for the photo.
        param = getIntent().getParcelableExtra("param");
    }

    @Override
    public void liveDetectSuccess(String base64) {
        param.pictureFile = base64;
        ApiManage.getInstance().createNatural(param, responder(RegisterResult.class, new RegisterResult()));
    }

    @Override
    public void liveDetectFail(int code, String msg) {
        respond(code, msg, new RegisterResult());
    }
}
