/*
 * Android service hosting the push worker. onCreate initializes resource lookup with the package
 * name and registers a receiver for the once-a-minute time tick; onStartCommand creates and starts
 * one PushServiceProc on its first call and asks the system to recreate the service after it is
 * killed.
 */
package com.dorvotra.powerapp.sysservice;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import app.download.MainApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PushService extends Service {
	/**
	 * Null until the first onStartCommand; onDestroy stops it only if it was created.
	 */
	public PushServiceProc mPushServiceProc = null;
	public Logger logger = LoggerFactory.getLogger(com.dorvotra.powerapp.sysservice.PushService.class);

	public PushService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public void onCreate(){
		logger.debug("in pushService");
		// Must run before PushServiceProc.start, which resolves string resources through the same
		// RService.
		MainApplication.getInstance().getRService().init(getPackageName());
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		TimeBroadcastReceiver tickReceiver = new TimeBroadcastReceiver();  
		this.registerReceiver(tickReceiver, filter);
		super.onCreate();
	}
	
	/**
	 * Starts itself again while being destroyed, to keep the service alive. This instance's worker
	 * and TCP channel end first, so the new instance's are the only ones.
	 */
	public void onDestroy(){
		logger.debug("service on destroy");
		if(mPushServiceProc!=null){
			mPushServiceProc.stop();
		}
		Intent it = new Intent(this, PushService.class);  
        startService(it); 
		super.onDestroy();
	}
	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		logger.debug("in pushService onStartCommand");
	    
		// Later start commands reuse the running worker, so repeated startService calls from the
		// receivers do not start another thread or TCP channel.
		if(mPushServiceProc==null){
			logger.debug("create pushserviceproc");
			mPushServiceProc = new PushServiceProc(this);
			mPushServiceProc.start();
		}
		return Service.START_STICKY;
	}
}
