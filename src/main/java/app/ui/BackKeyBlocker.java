/*
 * Key listener for the loading dialog that consumes every key event, including back, so no key
 * press reaches the dialog's own handling.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 按键拦截类
 * 加载框显示时消费所有按键事件
 */
public class BackKeyBlocker implements DialogInterface.OnKeyListener {
    public final LoadingDialog dialog;

    public BackKeyBlocker(LoadingDialog dialog) {
        this.dialog = dialog;
    }


    @Override
    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        return true;
    }
}
