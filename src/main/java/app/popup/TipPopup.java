/*
 * Popup built on F that shows a message in the permissions-tip layout and wires no listeners or
 * callbacks.
 */
package app.popup;

import android.content.Context;
import android.widget.TextView;

import com.dorvotra.yygljar.R;

import g.m.c.b.F;

public class TipPopup extends F {
    public TextView tv_tip;
    public String msg;

    public TipPopup(@android.support.annotation.NonNull Context context, String msg) {
        super(context);
        this.msg = msg;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.pop_permissions_tip;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        // Appending an empty string shows "null" instead of passing null when msg is absent.
        tv_tip.setText(msg + "");
    }

}
