/*
 * Broadcast receiver that ignores the delivered Context and Intent, and tells the native device
 * API that the network state changed on every broadcast it receives.
 */
package app.network2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.mapsdkvi.VDeviceAPI;

public final class NetworkChangeReceiver extends BroadcastReceiver {
    public NetworkChangeReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        VDeviceAPI.onNetworkStateChanged();
    }
}
