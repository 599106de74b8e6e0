// Stand-in for the popup library's entry point (XPopup, shrunk to g.m.c.c_2; the library is not served here).
package g.m.c;

import android.content.Context;

import g.m.c.b.l_2;

public class c_2 {

    /** The popup builder: j = dismiss on back, i = dismiss on touch outside, c = show this popup view. */
    public static class a_2 {
        private final Context context;
        private boolean dismissOnBack = true;
        private boolean dismissOnOutside = true;

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 j(boolean dismissOnBack) {
            this.dismissOnBack = dismissOnBack;
            return this;
        }

        public a_2 i(boolean dismissOnOutside) {
            this.dismissOnOutside = dismissOnOutside;
            return this;
        }

        public l_2 c(l_2 popup) {
            popup.setDismissRules(dismissOnBack, dismissOnOutside);
            return popup;
        }
    }
}
