/*
 * Wraps a platform AlertDialog that is built once. The title, the message and the positive button
 * are set on it before show.
 */
package renvevex.ccb.llbt.ccbpaylibrary.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

/**
 * 提示对话框：标题、信息、确定按钮
 */
public class CcbPaySdkDialog {

    public interface onYesOnclickListener {
        void onYesClick();
    }

    private final AlertDialog dialog;

    public CcbPaySdkDialog(Context context) {
        // Not cancelable, so back presses and outside taps do not close it; only the button or
        // dismiss() does.
        dialog = new AlertDialog.Builder(context).setCancelable(false).create();
    }

    public void setTitle(String title) {
        dialog.setTitle(title);
    }

    public void setMessage(String message, String gobackMessage) {
        // An empty second part leaves the message as it is; otherwise it goes on a new line, so
        // "A" and "B" become "A\nB".
        dialog.setMessage(TextUtils.isEmpty(gobackMessage) ? message : message + "\n" + gobackMessage);
    }

    public void setYesOnclickListener(String yesString, final onYesOnclickListener listener) {
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, yesString, (d, which) -> {
            // A null listener still gives a button, and that button only closes the dialog.
            if (listener != null) {
                listener.onYesClick();
            }
        });
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
