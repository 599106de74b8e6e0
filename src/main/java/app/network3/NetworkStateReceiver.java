/*
 * Receives connectivity-change broadcasts, resolves the current connection type through
 * NetworkUtils and posts the matching NetWorkState to the NetworkMonitor passed in. It is the
 * broadcast counterpart of ConnectivityCallback.
 */
package app.network3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dorvotra.powerapp.network.NetWorkState;

public class NetworkStateReceiver extends BroadcastReceiver {
    public final NetworkMonitor monitor;

    public NetworkStateReceiver(NetworkMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored; the action comparison ignores case.
        if (intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
            int netWorkState = NetworkUtils.getNetworkType(context);//获取网络的连接状态
            NetWorkState workState;
            // Type codes map as 1 to WIFI, 0 to NONE and anything else to GPRS.
            switch (netWorkState) {
                case 1:
                    workState = NetWorkState.WIFI;
                    break;
                case 0:
                    workState = NetWorkState.NONE;
                    break;
                default:
                    workState = NetWorkState.GPRS;
            }
            NetworkMonitor.post(monitor, workState);
        }
    }

}
