/*
 * Manages one shared loading dialog through static methods that are synchronized on the class.
 * showWithCancelable dismisses any dialog that is showing, builds a fresh one for an Activity
 * context, and shows it unless the activity is finishing. stopLoading dismisses the dialog and
 * clears both static references. The message TextView is static, so setMessage updates the most
 * recently built dialog whether or not it is still showing. Each new instance runs init once,
 * which inflates the layout, blocks touch-outside cancel and installs BackKeyBlocker.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.annotation.NonNull;

import com.dorvotra.yygljar.R;

import java.lang.ref.WeakReference;

public class LoadingDialog extends Dialog implements DialogInterface.OnCancelListener {
    public static TextView messageView;
    /**
     * Starts empty so that init's setup runs on a new instance.
     */
    public WeakReference<Context> mContext = new WeakReference<>(null);
    /**
     * Volatile so that reads of the shared instance see the latest dialog assigned under the class
     * lock.
     */
    public static volatile LoadingDialog instance;

    public LoadingDialog(@NonNull final Context context, String message) {
        super(context, R.style.CustomProgressDialog);
        init(context, message);
    }

    public static synchronized void setMessage(String message) {
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    /**
     * 修改等待框内容，并且显示
     */
    public static synchronized void showDefault(Context context) {
        showMessage(context, "加载中...");
    }

    /**
     * 修改等待框内容，并且显示
     */
    public static synchronized void showMessage(Context context, String message) {
        showWithCancelable(context, message, true);
    }

    public static synchronized void showWithCancelable(Context context, String message,boolean cancelable) {
        if (instance != null && instance.isShowing()) {
            instance.dismiss();
        }
        if (context != null) {
            // A context that is null or is not an Activity shows nothing, but any earlier dialog
            // has already been dismissed.
            if (context instanceof Activity) {
                instance = new LoadingDialog(context, message);
                // Applied after init, so the caller's flag replaces the false set there.
                instance.setCancelable(cancelable);
                if (instance != null && !instance.isShowing()) {
                    // Keeps the dialog from attaching a window to an activity that is going away.
                    if (!((Activity) context).isFinishing()) {
                        instance.show();
                    }
                }
            }
        }
    }

    private void init(Context context, String message) {
        if (mContext.get() == null) {
            mContext = new WeakReference<>(context);
            View v = LayoutInflater.from(mContext.get()).inflate(R.layout.dialog, null);
            // Each new dialog replaces the shared reference that setMessage writes to.
            messageView = (TextView) v.findViewById(R.id.tv_message);
            messageView.setText(message);
            addContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            this.setCancelable(false);
            this.setCanceledOnTouchOutside(false);
            this.setOnKeyListener(new BackKeyBlocker(this));
            this.setOnCancelListener(this);
        }
    }


    /**
     * Registered in init; a cancel leaves instance and messageView set until stopLoading runs.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
    }

    /**
     * 停止等待框.
     */
    public synchronized static void stopLoading() {
        if (instance != null && instance.isShowing()) {
            instance.dismiss();
        }
        // Clearing both static fields stops them from keeping the dismissed dialog and its views
        // reachable.
        if (messageView != null) {
            messageView = null;
        }
        instance = null;
    }
}
