/*
 * Reads a Parcelable "param" extra and stores the Base64 live photo in face_picture for the
 * QR-code second certification call. It answers with a LoginResult, which is empty when liveness
 * fails or the reply has no data.
 */
package com.meltavan.yyyfb.depend.sdk.activity;

import com.meltavan.yyyfb.depend.sdk.api.ApiManage;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.UseQrCodeSecondCertificationParam;
import com.meltavan.yyyfb.depend.sdk.entity.resultentity.LoginResult;

/**
 * 扫码二次认证: liveness, then ApiManage.useQrCodeSecondCertification with the live photo.
 */
public class UseQrCodeSecondCertificationActivity extends LiveDetectTransitionActivity {

    public UseQrCodeSecondCertificationParam param;

    @Override
    public void initIntentData() {
        // Runs before detection starts, so param is set when liveDetectSuccess fills it.
        param = getIntent().getParcelableExtra("param");
    }

    @Override
    public void liveDetectSuccess(String base64) {
        param.face_picture = base64;
        ApiManage.getInstance().useQrCodeSecondCertification(param, responder(LoginResult.class, new LoginResult()));
    }

    @Override
    public void liveDetectFail(int code, String msg) {
        respond(code, msg, new LoginResult());
    }
}
