/*
 * Reads a Parcelable "param" extra and puts the Base64 live photo in pictureFile for the
 * certification call. The caller receives a RealPersonCertificationResult, which is a fresh empty
 * one when liveness fails or the gateway returns no data.
 */
package com.meltavan.yyyfb.depend.sdk.activity;

import com.meltavan.yyyfb.depend.sdk.api.ApiManage;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.RealPersonCertificationParam;
import com.meltavan.yyyfb.depend.sdk.entity.resultentity.RealPersonCertificationResult;

/**
 * 实人认证: liveness, then ApiManage.realPersonCertification with the live photo.
 */
public class RealPersonCertificationActivity extends LiveDetectTransitionActivity {

    public RealPersonCertificationParam param;

    @Override
    public void initIntentData() {
        // Set in onCreate before initData, so param exists when the photo arrives.
        param = getIntent().getParcelableExtra("param");
    }

    @Override
    public void liveDetectSuccess(String base64) {
        param.pictureFile = base64;
        ApiManage.getInstance().realPersonCertification(param, responder(RealPersonCertificationResult.class, new RealPersonCertificationResult()));
    }

    @Override
    public void liveDetectFail(int code, String msg) {
        respond(code, msg, new RealPersonCertificationResult());
    }
}
