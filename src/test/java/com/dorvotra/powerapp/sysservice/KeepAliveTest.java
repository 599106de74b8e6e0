/*
 * Checks three paths that restart PushService: the time-tick receiver it registers, the
 * boot-completed broadcast, and the destruction of PushServiceKeeper. Each step sends its trigger,
 * idles the main looper, and reads the next started service from the application, where null means
 * nothing was started. The running-services list is set between the two ticks, so the second tick
 * shows that the tick receiver skips a service ActivityManager already lists.
 */
package com.dorvotra.powerapp.sysservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Keep-alive: the minute tick, the boot broadcast and the keeper's destroy each start PushService again. */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {

    private static String nextStarted(Application app) {
        // Pops the next service start and gives its class name, or null when none is queued.
        Intent started = shadowOf(app).getNextStartedService();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void tickBootAndKeeperRestartThePushService() {
        Application app = RuntimeEnvironment.getApplication();
        // Creating PushService is what registers TimeBroadcastReceiver for ACTION_TIME_TICK. The
        // loop searches all registered receivers for that pair.
        Robolectric.buildService(PushService.class).create();
        boolean tickRegistered = false;
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            tickRegistered |= w.broadcastReceiver instanceof TimeBroadcastReceiver && w.intentFilter.hasAction(Intent.ACTION_TIME_TICK);
        }
        assertTrue(tickRegistered);

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        com.dorvotra.powerapp.activity.RootWindow.idle();
        assertEquals(PushService.class.getName(), nextStarted(app));

        // no restart while it runs
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, PushService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        com.dorvotra.powerapp.activity.RootWindow.idle();
        assertNull(nextStarted(app));

        // Boot starts PushService even while the running list still names it, so this path does
        // not consult that list.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        com.dorvotra.powerapp.activity.RootWindow.idle();
        assertEquals(PushService.class.getName(), nextStarted(app));

        // The chain creates, starts and destroys the keeper. The destroy alone starts PushService,
        // and no looper idle is needed before the read.
        Robolectric.buildService(PushServiceKeeper.class).create().startCommand(0, 1).destroy();
        assertEquals(PushService.class.getName(), nextStarted(app));
    }
}
