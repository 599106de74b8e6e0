/*
 * Reads a Parcelable "param" extra and fills face_picture with the Base64 live photo before the
 * QR-code elevation call. The caller gets a LoginResult, empty when liveness fails or the gateway
 * sends no data.
 */
package com.meltavan.yyyfb.depend.sdk.activity;

import com.meltavan.yyyfb.depend.sdk.api.ApiManage;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.ElevateParam;
import com.meltavan.yyyfb.depend.sdk.entity.resultentity.LoginResult;

/**
 * 扫码提权: liveness, then ApiManage.useQrCodeElevate with the live photo.
 */
public class UseQrCodeElevateActivity extends LiveDetectTransitionActivity {

    public ElevateParam param;

    @Override
    public void initIntentData() {
        // Set in onCreate ahead of initData, so param is ready for the photo.
        param = getIntent().getParcelableExtra("param");
    }

    @Override
    public void liveDetectSuccess(String base64) {
        param.face_picture = base64;
        ApiManage.getInstance().useQrCodeElevate(param, responder(LoginResult.class, new LoginResult()));
    }

    @Override
    public void liveDetectFail(int code, String msg) {
        respond(code, msg, new LoginResult());
    }
}
