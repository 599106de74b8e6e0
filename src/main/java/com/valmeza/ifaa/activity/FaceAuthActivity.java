/*
 * Shows a face-authentication dialog whose screen is driven by status broadcasts rather than by
 * direct calls. launch stores the register handler, auth handler and result callback in static
 * fields. It starts the activity only for STATUS_WAITING_FOR_INPUT and always broadcasts the
 * status ordinal inside the app's package. StatusReceiver is registered in onCreate and removed in
 * onDestroy; it maps each ordinal to title, animation and button changes, and uses failCount to
 * turn the fallback button into a retry, the caller's fallback or a failing exit. Each of the four
 * closing helpers reports an AuthResult and a status through resultCallback before finishing, so
 * launch must run before the activity is used.
 */
package com.valmeza.ifaa.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.ifaa.AuthStatusCode;
import com.valmeza.ifaa.IFAAAuthTypeEnum;
import com.valmeza.ifaa.R;
import com.valmeza.ifaa.views.FaceAuthSuccessView;

import ifaa.IFAAConfig;
import ifaa.IFAASdk;
import ifaa.callback.AuthCallback;
import app.auth.AuthHandler;
import app.auth.RegHandler;
import ifaa.model.AuthResult;
import app.core.auth.ui.FaceAuthStarter;
import ifaa.ui.callback.FaceAuthSuccessHandler;
import app.log.CommonUtil;
import app.log.Logger2;

import java.lang.ref.WeakReference;

public class FaceAuthActivity extends Activity implements View.OnClickListener {

    /**
     * Created in onCreate and unregistered in onDestroy; the two calls must stay paired on this
     * same instance.
     */
    public BroadcastReceiver statusReceiver;

    /**
     * Set only by the RESULT_SUCCESS branch; once true, the back key is swallowed instead of
     * cancelling.
     */
    public boolean succeeded;

    /**
     * Static, so the value outlives any one instance. It holds the smaller side of successView in
     * pixels, is measured when the window gains focus and stays 0 until then.
     */
    public static int previewSize;

    public TextView titleView;

    public FaceAuthSuccessView successView;

    public ImageView faceImage;

    public LinearLayout faceAuthLayout;

    public LinearLayout fallbackLayout;


    public TextView cancelView;

    public TextView fallbackView;

    /**
     * Static and set by launch; onClick resends through it when registerStatus is false.
     */
    public static AuthHandler authHandler;

    /**
     * Static and set by launch; onClick resends through it when registerStatus is true.
     */
    public static RegHandler registerHandler;

    /**
     * Static and set by launch; every closing helper calls onResult then onStatus on it, so it
     * must be set before any of them runs.
     */
    public static AuthCallback resultCallback;

    /**
     * Counts timeout and failure statuses for this instance, starting at 0. The receiver reads it
     * before incrementing it, and onClick reads it to choose between retry and fallback.
     */
    public int failCount;

    public String reasonTitle;

    /**
     * Read from the "fallbackTitle" extra. Null or empty means there is no fallback choice, so a
     * repeated failure ends authentication instead.
     */
    public String fallbackTitle;

    /**
     * Read from the "registerStatus" extra; true selects registerHandler for retries and makes a
     * repeated timeout end with failAndFinish.
     */
    public boolean registerStatus;

    /**
     * Inner receiver that reaches the activity through a weak reference, so a broadcast arriving
     * after the activity has been collected is dropped instead of touching dead views.
     */
    public class StatusReceiver extends BroadcastReceiver {

        public WeakReference<FaceAuthActivity> activityRef = null;

        public StatusReceiver(FaceAuthActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            FaceAuthActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            // A missing extra defaults to RESULT_COMPLETED, which falls through to the last branch
            // and changes nothing on screen.
            int status = intent.getIntExtra(
                    "com.valmeza.etas.activity.FaceAuthActivity_status_value",
                    AuthStatusCode.RESULT_COMPLETED.ordinal());
            if (status == AuthStatusCode.STATUS_WAITING_FOR_INPUT.ordinal()) {
                getTitleView(activity).setText(R.string.ifaa_face_dialog_title);
            } else if (status == AuthStatusCode.STATUS_NO_MATCH.ordinal()) {
                getTitleView(activity).setText(R.string.ifaa_again);
            }  else if (status == AuthStatusCode.RESULT_TIMEOUT.ordinal()) {
                getTitleView(activity).setText(R.string.ifaa_face_authentication_timeout);

                // The face image is shown and shaken, and the fallback row is shown with the
                // failure background before the button label is chosen below.
                getFaceImage(activity).setVisibility(View.VISIBLE);
                Animation shakeAnim = AnimationUtils.loadAnimation(activity, R.anim.shake);
                getFaceImage(activity).startAnimation(shakeAnim);

                getFallbackLayout(activity).setVisibility(View.VISIBLE);
                getFaceAuthLayout(activity).setBackgroundResource(R.mipmap.etas_fp_auth_backgroud_1);

                // Trace: on the first timeout failCount is 0, so the button reads "again". On the
                // second, failCount is 1, so a registration or an empty fallback title ends
                // through failAndFinish; otherwise the button shows the fallback title on the
                // normal background.
                if (getFailCount(FaceAuthActivity.this) < 1) {
                    //如果失败次数是第一次, 则处理为"重试"
                    getFallbackView(activity).setText(R.string.ifaa_again);
                } else if (isRegisterStatus(FaceAuthActivity.this) || CommonUtil.isEmpty(getFallbackTitle(FaceAuthActivity.this))) {
                    //否则, 如果是注册操作, 或者没有设置fallback选项, 则以验证失败退出认证
                    failAndFinish(FaceAuthActivity.this);
                } else {
                    //最后, 如果是认证操作, 且设置了fallback选项, 则按钮显示fallback标题
                    getFallbackView(activity).setText(getFallbackTitle(FaceAuthActivity.this));
                    getFaceAuthLayout(activity).setBackgroundResource(R.mipmap.etas_fp_auth_backgroud);
                }
                // Post-increment after the decision, so the checks above always see the count from
                // before this failure.
                incrementFailCount(FaceAuthActivity.this);
            } else if (status == AuthStatusCode.RESULT_SYSTEMBLOCK.ordinal()) {
                getTitleView(activity).setText(R.string.ifaa_face_verify_locked);
                // lockAndFinish reports RESULT_SYSTEMBLOCK through the callback and finishes
                // without waiting for a click.
                lockAndFinish(FaceAuthActivity.this);
            } else if (status == AuthStatusCode.RESULT_FAIL.ordinal()) {
                getTitleView(activity).setText(R.string.ifaa_face_authentication_failed);

                getFaceImage(activity).setVisibility(View.VISIBLE);
                Animation shakeAnim = AnimationUtils.loadAnimation(activity, R.anim.shake);
                getFaceImage(activity).startAnimation(shakeAnim);

                getFallbackLayout(activity).setVisibility(View.VISIBLE);

                getFaceAuthLayout(activity).setBackgroundResource(R.mipmap.etas_fp_auth_backgroud_1);


                // Same counting as the timeout branch: the first failure (count 0) offers "again"
                // and later ones look at the fallback title.
                if (getFailCount(FaceAuthActivity.this) < 1) {

                    //如果失败次数是第一次, 则处理为"重试"
                    getFallbackView(activity).setText(R.string.ifaa_again);
                } else {
                    // Unlike the timeout branch, a non-empty fallback title is shown here even
                    // during registration, and the background stays the failure one.
                    if(!CommonUtil.isEmpty(getFallbackTitle(FaceAuthActivity.this))) {
                        getFallbackView(activity).setText(getFallbackTitle(FaceAuthActivity.this));
                    } else {
                        //如果fallback标题为空, 则以验证失败退出认证
                        boolean isRegister = isRegisterStatus(FaceAuthActivity.this);
                        // With an empty fallback title, both the registration and the
                        // authentication paths here end in failAndFinish.
                        if(!isRegister) {
                            String fallbackTitle = getFallbackTitle(FaceAuthActivity.this);
                            if(!CommonUtil.isEmpty(fallbackTitle)) {
                                getFallbackView(activity).setText(getFallbackTitle(FaceAuthActivity.this));
                                getFaceAuthLayout(activity).setBackgroundResource(R.mipmap.etas_fp_auth_backgroud);
                            } else {
                                failAndFinish(FaceAuthActivity.this);
                            }
                        }
                        else {
                            failAndFinish(FaceAuthActivity.this);
                        }
                    }
                }
                incrementFailCount(FaceAuthActivity.this);
            } else if (status == AuthStatusCode.RESULT_SUCCESS.ordinal()) {
                getFaceImage(activity).clearAnimation();
                getFaceImage(activity).setVisibility(View.GONE);
                // Marking success first makes onKeyDown swallow the back key from now on;
                // disabling cancel blocks the other exit.
                setSucceeded(FaceAuthActivity.this, true);
                getCancelView(activity).setEnabled(false);
                getTitleView(activity).setText(R.string.ifaa_face_authentication_succeeded);

                // The radius is half the measured preview size, e.g. a 600x800 view gives
                // previewSize 600 and radius 300. The success handler is then given this receiver
                // and the activity.
                getSuccessView(activity).setRadius(getPreviewSize() / 2);
                getSuccessView(activity).setSuccessHandler(new FaceAuthSuccessHandler(this, activity));
            }
            else {
                AuthStatusCode.RESULT_COMPLETED.ordinal();
            }
        }
    }

    public static int getPreviewSize() {
        return previewSize;
    }

    public static TextView getTitleView(FaceAuthActivity activity) {
        return activity.titleView;
    }

    public static FaceAuthSuccessView getSuccessView(FaceAuthActivity activity) {
        return activity.successView;
    }

    public static ImageView getFaceImage(FaceAuthActivity activity) {
        return activity.faceImage;
    }

    public static LinearLayout getFaceAuthLayout(FaceAuthActivity activity) {
        return activity.faceAuthLayout;
    }

    public static LinearLayout getFallbackLayout(FaceAuthActivity activity) {
        return activity.fallbackLayout;
    }



    /**
     * Gives code outside the instance access to the private startCamera.
     */
    public static void startCameraAuth(FaceAuthActivity activity) {
        activity.startCamera();
    }

    public static TextView getCancelView(FaceAuthActivity activity) {
        return activity.cancelView;
    }

    public static TextView getFallbackView(FaceAuthActivity activity) {
        return activity.fallbackView;
    }

    public static int getFailCount(FaceAuthActivity activity) {
        return activity.failCount;
    }

    public static String getFallbackTitle(FaceAuthActivity activity) {
        return activity.fallbackTitle;
    }

    public static void failAndFinish(FaceAuthActivity activity) {
        activity.finishNoMatch();
    }

    public static void lockAndFinish(FaceAuthActivity activity) {
        activity.finishSystemBlock();
    }

    /**
     * Returns the count before the increment, e.g. 0 is returned and the field becomes 1.
     */
    public static int incrementFailCount(FaceAuthActivity activity) {
        return activity.failCount++;
    }

    /**
     * Returns the same value it stores, so it can be used inside an expression.
     */
    public static boolean setSucceeded(FaceAuthActivity activity, boolean value) {
        activity.succeeded = value;
        return value;
    }

    public static boolean isRegisterStatus(FaceAuthActivity activity) {
        return activity.registerStatus;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == cancelView.getId()) {
            cancelAuth();
        } else if (v.getId() == fallbackView.getId()) {
            // After one failure the count is 1 and the press retries: it restarts the animation
            // and resends through the handler that matches registerStatus. From the second failure
            // on the count is at least 2, the button shows the fallback title, and the press hands
            // off to fallbackAuth.
            int failCount = getFailCount(FaceAuthActivity.this);
            if(failCount <= 1){
                startFaceAnimation();
                if (registerStatus) {
                    registerHandler.sendAuthData();
                } else {
                    authHandler.resendAuthRequest();
                }
            } else {
                fallbackAuth();
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.stopMethodTracing();

        IntentFilter statusFilter = new IntentFilter();
        statusFilter.addAction("com.valmeza.etas.activity.FaceAuthActivity_status_action");
        statusReceiver = new StatusReceiver(this);
        // From API 33 the exported flag can be passed; RECEIVER_NOT_EXPORTED keeps other apps'
        // broadcasts out of this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(statusReceiver, statusFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(statusReceiver, statusFilter);
        }

        // Views are bound only after the receiver is registered, but both run on the main thread,
        // so onReceive cannot run before initViews finishes.
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the SDK's face authentication on every teardown, including the helpers that
        // finish without cancelling, and then removes the receiver registered in onCreate.
        IFAASdk.cancelAuth(this, IFAAAuthTypeEnum.AUTHTYPE_FACE);
        unregisterReceiver(statusReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels the authentication unless it has already succeeded, and is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (succeeded)
                return true;
            cancelAuth();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Width and height are 0 before layout, so the size is taken when focus arrives; min
            // keeps the success ring inside the shorter side.
            previewSize = Math.min(successView.getWidth(), successView.getHeight());
        }
    }

    private void initViews() {
        Intent intent = getIntent();
        // These extras are written by launch; a missing boolean defaults to authentication mode.
        reasonTitle = intent.getStringExtra("reasonTitle");
        fallbackTitle = intent.getStringExtra("fallbackTitle");
        registerStatus = intent.getBooleanExtra("registerStatus", false);

        setContentView(R.layout.activity_face_auth);

        titleView = findViewById(R.id.tv_reasion_title);
        titleView.setText(reasonTitle);

        successView = findViewById(R.id.success_view);

        faceImage = findViewById(R.id.face_image);

        faceAuthLayout = findViewById(R.id.ll_face_auth);

        fallbackLayout = findViewById(R.id.ll_fallback);

        //设置 取消 按钮
        cancelView = findViewById(R.id.tv_cancle);
        //设置监听事件
        cancelView.setOnClickListener(this);

        fallbackView = findViewById(R.id.tv_fallback);
        fallbackView.setOnClickListener(this);

        TextView descriptionTextView = findViewById(R.id.tvPoweredByIfaa);
        // IFAAConfig.enabledFlag is a static switch that only controls whether the powered-by text
        // is shown.
        if (IFAAConfig.enabledFlag) {
            descriptionTextView.setVisibility(View.VISIBLE);
        } else {
            descriptionTextView.setVisibility(View.GONE);
        }

        // The scan animation starts when the dialog opens; onClick restarts it on each retry.
        startFaceAnimation();
    }

    /**
     * setPackage limits delivery to this app. The receiver compares the int with AuthStatusCode
     * ordinals, so both sides must use the same enum order.
     */
    public static void sendStatusBroadcast(Context context, int code) {
        Intent i = new Intent("com.valmeza.etas.activity.FaceAuthActivity_status_action");
        i.putExtra("com.valmeza.etas.activity.FaceAuthActivity_status_value", code);
        i.setPackage(context.getPackageName());
        context.sendBroadcast(i);
    }

    /**
     * Used by both the cancel button and the back key: it cancels the SDK, reports the result
     * before the status, then closes.
     */
    private void cancelAuth() {
        IFAASdk.cancelAuth(this, IFAAAuthTypeEnum.AUTHTYPE_FACE);
        Logger2.debug("认证操作已被取消");

        AuthResult authResult = new AuthResult(
                "12",
                "认证操作已被取消");
        resultCallback.onResult(authResult);
        resultCallback.onStatus(AuthStatusCode.RESULT_CANCELED);
        finish();
    }

    /**
     * Reached only from the fallback button after at least two failures; it reports
     * RESULT_FALLBACK so the caller can switch to its own method.
     */
    private void fallbackAuth() {
        IFAASdk.cancelAuth(this, IFAAAuthTypeEnum.AUTHTYPE_FACE);
        Logger2.debug("认证操作已被取消并跳转到其他操作");

        AuthResult authResult = new AuthResult(
                "16",
                "认证操作已被取消并跳转到其他操作");
        resultCallback.onResult(authResult);
        resultCallback.onStatus(AuthStatusCode.RESULT_FALLBACK);
        finish();
    }

    /**
     * Unlike cancelAuth, it does not cancel the SDK itself; onDestroy does that after finish.
     */
    private void finishSystemBlock() {
        Logger2.debug("连续多次校验失败，人脸校验被暂时锁定");

        AuthResult authResult = new AuthResult(
                "15",
                "连续多次校验失败，人脸校验被暂时锁定");
        resultCallback.onResult(authResult);
        resultCallback.onStatus(AuthStatusCode.RESULT_SYSTEMBLOCK);
        finish();
    }

    /**
     * Called from the receiver when failures can no longer be retried or handed to a fallback; it
     * reports RESULT_FAIL and closes.
     */
    private void finishNoMatch() {
        Logger2.debug("验证失败，系统人脸不匹配");

        AuthResult authResult = new AuthResult(
                "14",
                "验证失败，系统人脸不匹配");
        resultCallback.onResult(authResult);
        resultCallback.onStatus(AuthStatusCode.RESULT_FAIL);
        finish();
    }

    private void startFaceAnimation() {
        //获得一个Animation对象
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.face_auth_anim);
        //开始Animation
        faceImage.startAnimation(operatingAnim);
    }

    /**
     * Delegates to FaceAuthStarter with this activity; reached through startCameraAuth.
     */
    private void startCamera() {
        FaceAuthStarter starter = new FaceAuthStarter(this);
        starter.start();
    }

    public static void launch(boolean isRegister, RegHandler registerHandler, AuthHandler authHandler, IFAAConfig config, AuthStatusCode status, AuthCallback resultCallback) {
        // The application context is used so launch works from any caller context.
        Context context = config.getContext().getApplicationContext();
        // The statics are set before the activity starts, so its clicks and closing helpers can
        // use them.
        FaceAuthActivity.authHandler = authHandler;
        FaceAuthActivity.registerHandler = registerHandler;
        FaceAuthActivity.resultCallback = resultCallback;
        if (status == AuthStatusCode.STATUS_WAITING_FOR_INPUT) {
            Intent intent = new Intent();
            intent.setClass(context, FaceAuthActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because the application context is not an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("reasonTitle", config.getReasonTitle());
            intent.putExtra("fallbackTitle", config.getRequestPayload());
            intent.putExtra("registerStatus", isRegister);
            context.startActivity(intent);
        }

        // Sent on every call, so later launch calls with other statuses drive the already open
        // dialog through its receiver.
        sendStatusBroadcast(context, status.ordinal());
    }
}
