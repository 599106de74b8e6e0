// Stand-in for the popup library's positioned popup view (shrunk to g.m.c.b.F).
package g.m.c.b;

import android.content.Context;

public abstract class F extends l_2 {

    public F(Context context) {
        super(context);
    }
}
