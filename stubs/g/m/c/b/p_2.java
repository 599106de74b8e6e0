// Stand-in for the popup library's centred popup view (CenterPopupView, shrunk to g.m.c.b.p_2).
package g.m.c.b;

import android.content.Context;

public abstract class p_2 extends l_2 {

    public p_2(Context context) {
        super(context);
    }
}
