/*
 * Shows a fingerprint-authentication dialog that launch opens for STATUS_WAITING_FOR_INPUT and
 * package-scoped status broadcasts then update. FingerPrintStatusReceiver reaches the activity
 * through a weak reference; it switches image and title on a mismatch or a success and closes the
 * dialog on RESULT_COMPLETED. The dialog reports no result through any callback. Cancel, fallback
 * and pause all lead to finish, and onClick and onDestroy cancel the SDK's fingerprint
 * authentication. A fallback press is only recorded in the static fallbackPressed flag for other
 * code to read.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.ifaa.AuthStatusCode;
import com.valmeza.ifaa.IFAAAuthTypeEnum;
import com.valmeza.ifaa.R;

import ifaa.IFAAConfig;
import ifaa.IFAASdk;
import app.log.Logger2;
import app.crypto.util.StringUtils;

import java.lang.ref.WeakReference;

public class FingerPrintAuthActivity extends Activity implements View.OnClickListener {

    /**
     * Registered in onCreate and unregistered in onDestroy on the same instance.
     */
    public BroadcastReceiver statusReceiver;

    /**
     * Set by finish and reset to false in onCreate.
     */
    public boolean finished = false;

    public TextView titleView = null;

    public TextView cancelView = null;

    public TextView fallbackView = null;

    /**
     * Static, so it keeps its value across dialogs until setFallbackPressed clears it; onClick
     * only ever sets it to true.
     */
    public static boolean fallbackPressed = false;

    public ImageView titleImage;

    public View dialogView;

    public String reasonTitle;

    public TextView poweredByView;

    /**
     * Static nested receiver, so it holds no implicit reference to the activity and reaches it
     * only through activityRef.
     */
    public static class FingerPrintStatusReceiver
            extends BroadcastReceiver {

        public WeakReference<FingerPrintAuthActivity> activityRef = null;

        public FingerPrintStatusReceiver(FingerPrintAuthActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A cleared reference means the activity has already been collected; the broadcast is
            // logged and dropped.
            FingerPrintAuthActivity activity = this.activityRef.get();
            if (activity == null) {
                Logger2.error("fingerPrintAuthActivity reference object has been cleared");
                return;
            }

            // A missing extra defaults to RESULT_COMPLETED, so a bare broadcast on this action
            // closes the dialog.
            int status = intent.getIntExtra(
                    "com.valmeza.etas.activity.FINGERPRINTSENSOR_STATUS_VALUE",
                    AuthStatusCode.RESULT_COMPLETED.ordinal());
            // Input-in-progress and waiting statuses leave the dialog as it is.
            if (status == AuthStatusCode.STATUS_INPUTTING.ordinal()) {
                return;
            }
            if (status == AuthStatusCode.STATUS_WAITING_FOR_INPUT.ordinal()) {
                return;
            }
            if (status == AuthStatusCode.STATUS_NO_MATCH.ordinal()) {
                getTitleImage(activity).setBackgroundResource(R.mipmap.etas_fingerprint);
                // The fallback is shown only outside registration and only when initViews enabled
                // the button, which needs a non-empty fallback title.
                if (!isRegisterStatus(activity) && getFallbackView(activity).isEnabled()) {
                    getFallbackView(activity).setVisibility(View.VISIBLE);
                    getFallbackLayout(activity).setVisibility(View.VISIBLE);
                    getDialogView(activity).setBackgroundResource(R.mipmap.etas_fp_auth_backgroud_1);
                }
                // Every mismatch resets the title and shakes it; onPause clears this animation.
                getTitleView(activity).setText(R.string.ifaa_fingerprint_try_again);
                Animation shakeAnim = AnimationUtils.loadAnimation(activity, R.anim.shake);
                getTitleView(activity).startAnimation(shakeAnim);
            } else if (status == AuthStatusCode.RESULT_SUCCESS.ordinal()) {
                // Disabling cancel after success stops a late click from cancelling authentication
                // that has already passed.
                getCancelView(activity).setEnabled(false);
                getTitleImage(activity).setBackgroundResource(R.mipmap.etas_fingerprint3);
                getTitleView(activity).setText(getReasonTitle(activity));
            } else if (status == AuthStatusCode.RESULT_CANCELED.ordinal()) {
            } else if (status == AuthStatusCode.RESULT_FAIL.ordinal()) {
            } else if (status == AuthStatusCode.RESULT_TIMEOUT.ordinal()) {
            } else if (status == AuthStatusCode.RESULT_SYSTEMBLOCK.ordinal()) {
            } else if (status == AuthStatusCode.RESULT_COMPLETED.ordinal()) {
                // Only RESULT_COMPLETED closes the dialog from the receiver; the result branches
                // above it change nothing on screen.
                activity.finish();
            }
        }
    }

    public static ImageView getTitleImage(FingerPrintAuthActivity activity) {
        return activity.titleImage;
    }

    public static boolean isRegisterStatus(FingerPrintAuthActivity activity) {
        return activity.registerStatus;
    }

    public static TextView getFallbackView(FingerPrintAuthActivity activity) {
        return activity.fallbackView;
    }

    public static LinearLayout getFallbackLayout(FingerPrintAuthActivity activity) {
        return activity.fallbackLayout;
    }

    public static View getDialogView(FingerPrintAuthActivity activity) {
        return activity.dialogView;
    }

    public static TextView getTitleView(FingerPrintAuthActivity activity) {
        return activity.titleView;
    }

    public static TextView getCancelView(FingerPrintAuthActivity activity) {
        return activity.cancelView;
    }

    public static String getReasonTitle(FingerPrintAuthActivity activity) {
        return activity.reasonTitle;
    }

    public LinearLayout fallbackLayout;

    /**
     * Read from the "registerStatus" extra; true keeps the fallback hidden on a mismatch.
     */
    public boolean registerStatus = false;

    @Override
    public void finish() {
        // The flag is set just once, and super.finish still runs on every call.
        if (!this.finished) {
            this.finished = true;
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == this.fallbackView.getId()) {
            // Cancel and fallback share this handler; only the fallback press is recorded, and
            // both cancel the SDK and close.
            fallbackPressed = true;
        }
        IFAASdk.cancelAuth(this, IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.stopMethodTracing();
        IntentFilter statusFilter = new IntentFilter();
        statusFilter.addAction("com.valmeza.etas.activity.FINGERPRINTSENSOR_STATUS_ACTION");
        this.statusReceiver = new FingerPrintStatusReceiver(this);
        // From API 33 RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out of this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(this.statusReceiver, statusFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.statusReceiver, statusFilter);
        }
        this.finished = false;
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels fingerprint authentication on every teardown, including closes from the receiver
        // or from onPause, then removes the receiver.
        IFAASdk.cancelAuth(this, IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT);
        unregisterReceiver(this.statusReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Losing the foreground closes the dialog, and onDestroy then cancels the SDK.
        this.titleView.clearAnimation();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public static boolean isFallbackPressed() {
        return fallbackPressed;
    }

    private void initViews() {
        Intent intent = getIntent();
        reasonTitle = intent.getStringExtra("reasonTitle");
        String fallbackTitle = intent.getStringExtra("fallbackTitle");
        registerStatus = intent.getBooleanExtra("registerStatus", false);
        setContentView(R.layout.fingerprintauth);
        this.titleView = ((TextView) findViewById(R.id.textDialog_title));
        this.cancelView = ((TextView) findViewById(R.id.tv_fpCancel));
        this.cancelView.setOnClickListener(this);
        this.fallbackView = ((TextView) findViewById(R.id.tv_fallback));
        this.fallbackLayout = ((LinearLayout) findViewById(R.id.lo_fallback));
        this.titleImage = ((ImageView) findViewById(R.id.dialog_title_image));
        // With no fallback title the button stays disabled and has no listener, so it cannot be
        // clicked or shown by the receiver.
        if (StringUtils.isEmpty(fallbackTitle)) {
            this.fallbackView.setEnabled(false);
        } else {
            this.fallbackView.setEnabled(true);
            this.fallbackView.setOnClickListener(this);
            this.fallbackView.setText(fallbackTitle);
        }
        this.dialogView = findViewById(R.id.fpdialog);
        this.titleView.setText(reasonTitle);
        this.poweredByView = ((TextView) findViewById(R.id.tvPoweredByIfaa));
        // IFAAConfig.enabledFlag is a static switch that only controls whether the powered-by text
        // is shown.
        if (IFAAConfig.enabledFlag) {
            this.poweredByView.setVisibility(View.VISIBLE);
        } else {
            this.poweredByView.setVisibility(View.GONE);
        }
    }

    public static void sendStatusBroadcast(Context context, int code) {
        // setPackage limits delivery to this app; the receiver compares the int with
        // AuthStatusCode ordinals.
        Intent i = new Intent("com.valmeza.etas.activity.FINGERPRINTSENSOR_STATUS_ACTION");
        i.putExtra("com.valmeza.etas.activity.FINGERPRINTSENSOR_STATUS_VALUE", code);
        i.setPackage(context.getPackageName());
        context.sendBroadcast(i);
    }

    public static void setFallbackPressed(boolean fallbackPressed) {
        FingerPrintAuthActivity.fallbackPressed = fallbackPressed;
    }

    /**
     * registerStatus is unboxed when put into the intent, so it must not be null when status is
     * STATUS_WAITING_FOR_INPUT.
     */
    public static void launch(IFAAConfig config, AuthStatusCode status, Boolean registerStatus) {
        Context context = config.getContext().getApplicationContext();
        if (status == AuthStatusCode.STATUS_WAITING_FOR_INPUT) {
            Intent intent = new Intent();
            intent.setClass(context, FingerPrintAuthActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because the application context is not an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("reasonTitle", config.getReasonTitle());
            intent.putExtra("fallbackTitle", config.getRequestPayload());
            // registerStatus hides the fallback on a mismatch.
            intent.putExtra("registerStatus", registerStatus);
            context.startActivity(intent);
        } else if (status == AuthStatusCode.RESULT_SYSTEMBLOCK) {
            try {
                // For RESULT_SYSTEMBLOCK the calling thread waits 100 ms before the broadcast
                // below.
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and the status is still broadcast afterwards.
                Thread.currentThread().interrupt();
                Logger2.error("FingerPrintAuthActivity onStatus error:" + e.getMessage());
            }
        }
        // Sent for every status, including the one that opened the dialog.
        sendStatusBroadcast(context, status.ordinal());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true without calling super skips Activity's default touch handling, so touches
        // no view consumes, including those outside a dialog-styled window, do not close it.
        return true;
    }
}
