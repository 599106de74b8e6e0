// Stand-in for the popup library's base popup view (BasePopupView, shrunk to g.m.c.b.l_2): shown in a dialog.
package g.m.c.b;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public abstract class l_2 extends FrameLayout {

    private Dialog dialog;
    private boolean dismissOnBack = true;
    private boolean dismissOnOutside = true;

    public l_2(Context context) {
        super(context);
    }

    public void setDismissRules(boolean dismissOnBack, boolean dismissOnOutside) {
        this.dismissOnBack = dismissOnBack;
        this.dismissOnOutside = dismissOnOutside;
    }

    public abstract int getImplLayoutId();

    public void onCreate() {
    }

    public l_2 show() {
        if (dialog == null) {
            LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
            onCreate();
            dialog = new Dialog(getContext());
            dialog.setContentView(this);
            dialog.setCancelable(dismissOnBack);
            dialog.setCanceledOnTouchOutside(dismissOnOutside);
        }
        dialog.show();
        return this;
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }
}
