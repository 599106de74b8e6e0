/*
 * Reads its request as a Serializable "param" extra and puts the Base64 live photo in pictureFile
 * for the picture-token comparison. The caller gets a RealPersonCertificationResult, empty when
 * liveness fails or no data comes back.
 */
package com.meltavan.yyyfb.depend.sdk.activity;

import com.meltavan.yyyfb.depend.sdk.api.ApiManage;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.VerifyWithPictureTokenParam;
import com.meltavan.yyyfb.depend.sdk.entity.resultentity.RealPersonCertificationResult;

/**
 * 人脸对比: liveness, then ApiManage.verifyWithPictureToken with the live photo.
 */
public class VerifyWithPictureTokenActivity extends LiveDetectTransitionActivity {

    public VerifyWithPictureTokenParam param;

    @Override
    public void initIntentData() {
        // The cast matches the Serializable VerifyWithPictureTokenParam. It runs before detection
        // starts.
        param = (VerifyWithPictureTokenParam) getIntent().getSerializableExtra("param");
    }

    @Override
    public void liveDetectSuccess(String base64) {
        param.pictureFile = base64;
        ApiManage.getInstance().verifyWithPictureToken(param, responder(RealPersonCertificationResult.class, new RealPersonCertificationResult()));
    }

    @Override
    public void liveDetectFail(int code, String msg) {
        respond(code, msg, new RealPersonCertificationResult());
    }
}
