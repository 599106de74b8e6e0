/*
 * Delivers network-state changes to annotated methods of registered objects. The constructor hooks
 * into the platform with a default-network callback from API 24, or with a connectivity broadcast
 * receiver before that, and hands this monitor to either one. The static post takes a state and,
 * for each target whose filter contains it, queues a reflective call on the main-thread handler.
 * targets is a copy-on-write list, so register, unregister and post can run on different threads.
 */
package app.network3;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.dorvotra.powerapp.network.NetWorkState;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ui.Logger2;

/**
 * Watches the network (a ConnectivityCallback from API 24, a NetworkStateReceiver before) and
 * posts each state on the main thread to the @MonitorNetwork methods of the registered objects.
 */
public class NetworkMonitor {
    public final Context context;
    /**
     * Copy-on-write, so the loops in post and unregister each see a snapshot, and removing during
     * the loop does not throw.
     */
    public final List<NetworkEventTarget> targets = new CopyOnWriteArrayList<NetworkEventTarget>();
    public final Handler handler = new Handler(Looper.getMainLooper());

    public NetworkMonitor(Context context) {
        this.context = context.getApplicationContext();
        // registerDefaultNetworkCallback exists only from API 24.
        if (Build.VERSION.SDK_INT >= 24) {
            ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            cm.registerDefaultNetworkCallback(new ConnectivityCallback(this));
        } else {
            this.context.registerReceiver(new NetworkStateReceiver(this), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /** Every method annotated @MonitorNetwork with one NetWorkState parameter becomes a target. */
    public void register(Object object) {
        // Only methods declared on the object's own class are scanned; inherited ones are not.
        for (Method method : object.getClass().getDeclaredMethods()) {
            MonitorNetwork annotation = method.getAnnotation(MonitorNetwork.class);
            if (annotation == null || method.getParameterTypes().length != 1
                    || method.getParameterTypes()[0] != NetWorkState.class) {
                continue;
            }
            // Makes private annotated methods callable by the later invoke.
            method.setAccessible(true);
            NetworkEventTarget target = new NetworkEventTarget();
            target.setMethod(method);
            target.setObject(object);
            target.setStates(annotation.monitorFilter());
            targets.add(target);
        }
    }

    /**
     * Matches by identity, so every target of that exact object is removed, whatever its method.
     */
    public void unregister(Object object) {
        for (NetworkEventTarget target : targets) {
            if (target.getObject() == object) {
                targets.remove(target);
            }
        }
    }

    public static Context getContext(NetworkMonitor monitor) {
        return monitor.context;
    }

    public static void post(final NetworkMonitor monitor, final NetWorkState state) {
        for (final NetworkEventTarget target : monitor.targets) {
            // A target is skipped unless its monitorFilter array lists this state.
            if (!Arrays.asList(target.getStates()).contains(state)) {
                continue;
            }
            monitor.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Exceptions from the reflective call, including those thrown by the target
                    // method, are logged; since each target is posted separately, other targets
                    // still run.
                    try {
                        target.getMethod().invoke(target.getObject(), state);
                    } catch (Exception e) {
                        Logger2.logException(e);
                    }
                }
            });
        }
    }
}
