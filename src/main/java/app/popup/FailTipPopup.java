/*
 * Shows a failure message with a settings button and a cancel button. Settings dismisses the popup
 * and fires the ClickCallback; cancel only dismisses it.
 */
package app.popup;

import android.content.Context;
import android.widget.TextView;

import android.support.annotation.NonNull;

import com.dorvotra.yygljar.R;

import g.m.c.b.p_2;

public class FailTipPopup extends p_2 {
    public TextView tv_setting;
    public TextView tv_cancel;
    public String msg;
    /**
     * May be null; SettingClickListener checks for null before calling onClick.
     */
    public ClickCallback callback;
    public TextView tv_tip;

    public FailTipPopup(@NonNull Context context, String msg, ClickCallback callback) {
        super(context);
        this.msg = msg;
        this.callback = callback;
    }

    @Override
    public int getImplLayoutId() {
        // The layout comes from the compiled R class, unlike PrivacyPopup and RejectPopup, which
        // look theirs up by name at runtime.
        return R.layout.popup_fail_tip;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_setting = (TextView) findViewById(R.id.tv_setting);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        // Appending an empty string turns a null msg into the text "null" rather than passing null
        // to setText.
        tv_tip.setText(msg + "");
        tv_cancel.setOnClickListener(new CancelClickListener(this));
        tv_setting.setOnClickListener(new SettingClickListener(this));
    }

    public ClickCallback getCallback() {
        return callback;
    }

    public interface ClickCallback {
        void onClick();
    }

}
