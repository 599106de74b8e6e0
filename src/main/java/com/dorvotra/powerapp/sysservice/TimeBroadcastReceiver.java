/*
 * Keeps PushService running: on each minute-tick broadcast it scans the running services and, if
 * none matches PushService's class name, starts it with an explicit intent.
 */
package com.dorvotra.powerapp.sysservice;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeBroadcastReceiver extends BroadcastReceiver {
    public Logger logger = LoggerFactory.getLogger(TimeBroadcastReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.debug("in TimeBroadcastReceiver onReceive");
        // Other broadcast actions reach onReceive but do nothing.
        if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
            boolean isServiceRunning = false;
            ActivityManager manager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // Passing Integer.MAX_VALUE as the limit asks for every running service, so no cap can
            // hide a match.
            for (ActivityManager.RunningServiceInfo service : manager
                    .getRunningServices(Integer.MAX_VALUE)) {
                // The literal must equal PushService's fully qualified name; if the two differ,
                // every tick starts the service again.
                if ("com.dorvotra.powerapp.sysservice.PushService"
                        .equals(service.service.getClassName())) {
                    isServiceRunning = true;
                }
            }
            if (!isServiceRunning) {
                logger.debug("in TimeBroadcastReceiver onReceive , try to start service");
                Intent i = new Intent(context, PushService.class);
                context.startService(i);
            }
        }
    }
}
