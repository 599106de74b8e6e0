/*
 * Keeps one process-wide Android Context for code that has none of its own, such as the key-file
 * path lookups in DeviceKeyHelper.
 */
package app.auth.device;

import android.content.Context;

public class ContextHolder {
    public static ContextHolder sInstance;
    public Context mContext;

    public static synchronized ContextHolder getInstance() {
        if (sInstance == null) {
            sInstance = new ContextHolder();
        }
        return sInstance;
    }

    public Context getContext(){
        return mContext;
    }

    /**
     * Ignores null and contexts without an application context, keeping the previous value; stores
     * the given context itself, not its application context.
     */
    public void setContext(Context context){
        if (context != null && context.getApplicationContext() != null) {
            mContext = context;
        }
    }

}
