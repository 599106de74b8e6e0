/*
 * Companion service without a worker: it initializes resource lookup, registers its own time-tick
 * receiver as PushService does, returns START_STICKY so the system recreates it after it is
 * killed, and starts PushService when it is destroyed. Its logger uses the PushService category.
 */
package com.dorvotra.powerapp.sysservice;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import app.download.MainApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PushServiceKeeper extends Service {
	public PushServiceProc mPushServiceProc = null;
	public Logger logger = LoggerFactory.getLogger(com.dorvotra.powerapp.sysservice.PushService.class);

	@Override
	public void onCreate(){
		logger.debug("in pushService keeper");
		MainApplication.getInstance().getRService().init(getPackageName());
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		TimeBroadcastReceiver tickReceiver = new TimeBroadcastReceiver();  
		this.registerReceiver(tickReceiver, filter);
		super.onCreate();
	}
	
	@Override
	public void onDestroy(){
		logger.debug("service on destroy");
		// Starts PushService rather than this class.
		Intent it = new Intent(this, PushService.class);  
        startService(it); 
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		logger.debug("in pushServiceKeeper onStartCommand");
		return Service.START_STICKY;
	}
}
