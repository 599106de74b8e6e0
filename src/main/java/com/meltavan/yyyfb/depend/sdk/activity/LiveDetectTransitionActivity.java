/*
 * Template for the SDK's face-check screens. onCreate calls initIntentData, initUI and initData in
 * that order, and initData starts liveness only on a fresh start. onActivityResult turns the
 * liveness reply into liveDetectSuccess or liveDetectFail. Subclasses send the photo through
 * responder, and every outcome, success or failure, ends in respond: one DependResult goes to
 * CredibleAuthSDK and the screen finishes.
 */
package com.meltavan.yyyfb.depend.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.dravelin.ivs.easy.app.LiveDetectActivity;
import com.meltavan.yyyfb.depend.sdk.core.CredibleAuthSDK;
import com.meltavan.yyyfb.depend.sdk.core.DependResult;
import com.meltavan.yyyfb.depend.sdk.enumeration.DependMessage;
import com.meltavan.yyyfb.depend.sdk.retrofit2.RxStringListener;
import com.meltavan.yyyfb.depend.sdk.retrofit2.exception.ApiFailedException;
import com.meltavan.yyyfb.depend.sdk.util.ResponseUtil;

import java.lang.reflect.Type;

/**
 * Base of the SDK screens that need a live face: detect() runs the liveness screen, whose photo
 * arrives Base64-encoded in liveDetectSuccess, or its failure in liveDetectFail.
 */
public abstract class LiveDetectTransitionActivity extends Activity {

    /**
     * This is the request code that onActivityResult matches; replies with any other request code
     * are ignored.
     */
    public static final int REQUEST_LIVE_DETECT = 11;

    /**
     * True when onCreate got saved state. initData then skips detect, so a recreated screen does
     * not open a second liveness screen.
     */
    private boolean restored;

    /**
     * Zero means onCreate sets no content view.
     */
    public int getLayoutId() {
        return 0;
    }

    public void initIntentData() {
    }

    public void initUI() {
    }

    /** The SDK screens start with liveness; DependWebLoginActivity sets its page up instead. */
    public void initData() {
        if (!restored) {
            detect();
        }
    }

    public abstract void liveDetectSuccess(String base64);

    public abstract void liveDetectFail(int code, String msg);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restored = savedInstanceState != null;
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        // The order matters: subclasses read their param here, before initData may start
        // detection.
        initIntentData();
        initUI();
        initData();
    }

    public void detect() {
        startActivityForResult(new Intent(this, LiveDetectActivity.class), REQUEST_LIVE_DETECT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_LIVE_DETECT) {
            return;
        }
        // A null intent, or one without a "result" bundle, is handled like a cancel.
        Bundle result = data == null ? null : data.getBundleExtra("result");
        if (resultCode != RESULT_OK || result == null) {
            liveDetectFail(DependMessage.LIVE_DETECT_CANCEL.getCode(), DependMessage.LIVE_DETECT_CANCEL.getMsg());
            return;
        }
        // A missing errorCode reads as -1, so only an explicit 0 counts as success. A non-zero
        // code is reported under the cancel code but with the bundle's own message.
        if (result.getInt("errorCode", -1) != 0) {
            liveDetectFail(DependMessage.LIVE_DETECT_CANCEL.getCode(), result.getString("errorMessage"));
            return;
        }
        byte[] image = result.getByteArray("liveImage");
        // A null image and an empty byte array are both rejected.
        if (image == null || image.length == 0) {
            liveDetectFail(DependMessage.LIVE_DETECT_RESULT_NULL.getCode(), DependMessage.LIVE_DETECT_RESULT_NULL.getMsg());
            return;
        }
        // NO_WRAP keeps the Base64 text on a single line, with no line breaks.
        liveDetectSuccess(Base64.encodeToString(image, Base64.NO_WRAP));
    }

    /** Answers the SDK caller and closes the screen. */
    public <T> void respond(int code, String msg, T data) {
        DependResult<T> result = new DependResult<>();
        result.code = code;
        result.msg = msg;
        result.data = data;
        CredibleAuthSDK.getInstance().response(result);
        finish();
    }

    /** Gateway reply to the caller: its payload as type on success, else the failure's code. */
    public <T> RxStringListener responder(final Type type, final T empty) {
        return new RxStringListener() {
            @Override
            public void onNext(String data) {
                // When the datagram is null, the empty instance is sent instead, so the caller
                // never gets null data on success.
                T payload = ResponseUtil.getDatagram(data, type);
                respond(DependMessage.SUCCESS.getCode(), DependMessage.SUCCESS.getMsg(), payload == null ? empty : payload);
            }

            @Override
            public void onError(Throwable e) {
                // An ApiFailedException keeps its own code. Any other throwable is reported as
                // HTTP_REQUEST_EXCEPTION, with the exception's message.
                int code = e instanceof ApiFailedException ? ((ApiFailedException) e).getCode() : DependMessage.HTTP_REQUEST_EXCEPTION.getCode();
                respond(code, e.getMessage(), empty);
            }
        };
    }
}
