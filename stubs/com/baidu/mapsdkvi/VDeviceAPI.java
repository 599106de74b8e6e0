// Stand-in for the Baidu map SDK's native device layer (com.baidu.mapsdkvi.VDeviceAPI): keeps the network state it is told of.
package com.baidu.mapsdkvi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.network2.AppContextHolder;
import app.network2.NetworkState;

public class VDeviceAPI {
    /** What the map engine last learnt of the network; null while there is none or no context. */
    public static volatile NetworkState networkState;

    public static void onNetworkStateChanged() {
        Context context = AppContextHolder.getAppContext();
        if (context == null) {
            return;
        }
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        networkState = info == null ? null : new NetworkState(info);
    }
}
