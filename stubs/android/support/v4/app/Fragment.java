// Stand-in for the support library's Fragment (not served here); only named by Glide's overloads.
package android.support.v4.app;

public class Fragment {
}
