/*
 * Starts PushService whenever a broadcast it is registered for arrives; the intent's action and
 * extras are ignored.
 */
package com.dorvotra.powerapp.sysservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhoneBroadcastReceiver extends BroadcastReceiver {
	public Logger logger = LoggerFactory.getLogger(PhoneBroadcastReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		logger.debug("haha, here ,i am back");
		Intent it = new Intent(context, PushService.class);
		context.startService(it);
	}
}
