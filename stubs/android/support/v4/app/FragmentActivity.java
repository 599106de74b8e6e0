// Stand-in for the support library's FragmentActivity (not served here); only named by Glide's overloads.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
