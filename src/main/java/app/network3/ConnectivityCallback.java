/*
 * Turns framework network callbacks into NetWorkState values for one NetworkMonitor. When a
 * network becomes available, it looks up the connection type again through NetworkUtils and posts
 * the mapped state. When a network is lost, it posts NONE. Both go through NetworkMonitor.post
 * with the monitor given at construction.
 */
package app.network3;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.dorvotra.powerapp.network.NetWorkState;

public class ConnectivityCallback extends ConnectivityManager.NetworkCallback {
    /**
     * Monitor whose context is used for the type lookup and which receives every posted state.
     */
    public final NetworkMonitor monitor;

    public ConnectivityCallback(NetworkMonitor monitor) {
        this.monitor = monitor;
    }

    /**
     * 网络已连接的情况下
     */
    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        // The Network argument is not consulted; the type comes from a fresh query using the
        // monitor's context.
        int netWorkState = NetworkUtils.getNetworkType(NetworkMonitor.getContext(monitor));//获取网络的连接状态
        NetWorkState workState;
        // Same mapping as NetworkStateReceiver: 1 gives WIFI, 0 gives NONE, and any other code,
        // such as 2, falls to GPRS.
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

    /**
     * 网络能力变化的情况下
     */
    @Override
    public void onCapabilitiesChanged(
            Network network, NetworkCapabilities networkCapabilities) {
        // This override and the ones below it only call super, so they post nothing.
        super.onCapabilitiesChanged(network, networkCapabilities);
    }

    /**
     * 网络即将断开的情况下
     */
    @Override
    public void onLosing(Network network, int maxMsToLive) {
        super.onLosing(network, maxMsToLive);
    }

    /**
     * 网络连接的情况下，网络断开
     */
    @Override
    public void onLost(Network network) {
        super.onLost(network);
        NetworkMonitor.post(monitor, NetWorkState.NONE);
    }


    /**
     * 网络LinkProperties发生变化时调用此方法
     */
    @Override
    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        super.onLinkPropertiesChanged(network, linkProperties);
    }

    @Override
    public void onUnavailable() {
        super.onUnavailable();
    }

}
