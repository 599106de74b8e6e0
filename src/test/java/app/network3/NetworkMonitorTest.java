/*
 * Drives one NetworkMonitor through the connectivity callback it registers and through a
 * NetworkStateReceiver broadcast, and checks that an object's annotated methods receive the
 * network state. It also checks that a monitorFilter narrows which states a method gets and that
 * unregister stops delivery. Robolectric's ConnectivityManager shadow supplies the active network
 * for each event. Idling the main looper runs any queued deliveries before the assertions. A last
 * step sets AppContextHolder's static context and checks that NetworkChangeReceiver writes the
 * mobile type and a state into the device API's static networkState.
 */
package app.network3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.baidu.mapsdkvi.VDeviceAPI;
import com.dorvotra.powerapp.network.NetWorkState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import app.network2.AppContextHolder;
import app.network2.NetworkChangeReceiver;

/** Network state: the monitor's callback and receiver post the type to annotated methods; network2 tells the device layer. */
@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {

    /**
     * Collects every state delivered to it: onAny has no filter and sees each event, while onLost
     * lists only NONE and so records losses alone.
     */
    static class Page {
        final List<NetWorkState> all = new ArrayList<NetWorkState>();
        final List<NetWorkState> lost = new ArrayList<NetWorkState>();

        @MonitorNetwork
        void onAny(NetWorkState s) {
            all.add(s);
        }

        @MonitorNetwork(monitorFilter = {NetWorkState.NONE})
        void onLost(NetWorkState s) {
            lost.add(s);
        }
    }

    /**
     * Replaces the shadow's active network with a connected one of the given type. It must be set
     * before each event: WIFI before onAvailable yields WIFI, and MOBILE before the broadcast
     * yields GPRS.
     */
    private static void setNetwork(ConnectivityManager cm, int type) {
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    @Test
    public void stateChangesReachTheAnnotatedMethodsTheyFilterFor() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkMonitor monitor = new NetworkMonitor(app);
        Page page = new Page();
        monitor.register(page);
        // Takes the first callback the shadow holds as the monitor's, so register must already
        // have added it.
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();

        setNetwork(cm, ConnectivityManager.TYPE_WIFI);
        callback.onAvailable(ShadowNetwork.newInstance(1));
        // The loss is reported as NONE even though the active info still says WIFI, which is why
        // lost ends with a single NONE.
        callback.onLost(ShadowNetwork.newInstance(1));
        setNetwork(cm, ConnectivityManager.TYPE_MOBILE);
        new NetworkStateReceiver(monitor).onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(NetWorkState.WIFI, NetWorkState.NONE, NetWorkState.GPRS), page.all);
        assertEquals(List.of(NetWorkState.NONE), page.lost);

        monitor.unregister(page);
        // After unregister, a further loss must reach neither method, so all keeps its three
        // entries.
        callback.onLost(ShadowNetwork.newInstance(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, page.all.size());

        AppContextHolder.appContext = app;
        new NetworkChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The active network is still the MOBILE one set earlier, so the receiver reports that
        // type.
        assertEquals(ConnectivityManager.TYPE_MOBILE, VDeviceAPI.networkState.type);
        assertEquals(2, VDeviceAPI.networkState.state);
    }
}
