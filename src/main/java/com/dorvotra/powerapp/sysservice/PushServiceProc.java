/*
 * Turns server pushes into status-bar notifications through notifyMsg. start reads the app code
 * and device id, then starts the TCP channel, whose "online" event triggers a login and a push
 * request and whose "data" events each carry one message as JSON. The polling thread posts to the
 * push URL, waits the delay the server returns and shows every listed message. stop sets the
 * volatile flag that ends the loop and its sleeps, and it interrupts the thread that start
 * created, so start must run first.
 */
package com.dorvotra.powerapp.sysservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.dorvotra.powerapp.activity.SplashActivity;
import com.dorvotra.powerapp.net.TcpPack;
import com.dorvotra.powerapp.service.PowerWidgetOne;
import com.dorvotra.powerapp.service.utils.NetClient;

import app.download.MainApplication;
import app.bridge.HttpRequestConfig;
import app.tcp.TcpEventListener;
import app.tcp.TcpService;

import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives pushes in two ways: TCP events delivered through onTcpEvent, and the HTTP polling loop
 * in run(). start() registers the TCP side and starts the polling thread.
 */
public class PushServiceProc implements java.lang.Runnable, TcpEventListener{
	public PushService mPushService = null;
	public Logger logger = LoggerFactory.getLogger(com.dorvotra.powerapp.sysservice.PushService.class);
	public Thread mThread = null;
	/**
	 * Set by start and read by pushLogin; empty until then.
	 */
	public String imei = "";
	public String appCode = "";
	/**
	 * Volatile because stop() runs on another thread than the polling loop that reads it.
	 */
	public volatile boolean stopped = false;

	public PushServiceProc(PushService mPushService){
		this.mPushService = mPushService;
	}

	/**
	 * Posts or replaces the notification with this id. The id is also the PendingIntent request
	 * code, and with FLAG_UPDATE_CURRENT a later message of the same id updates the extras of the
	 * existing pending intent.
	 */
	private void notifyMsg(int notificationId, String title, String msg, String param) {
		NotificationManager mNotificationManager = (NotificationManager) mPushService
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = MainApplication.getInstance().getRService()
				.getRID("R.drawable.ic_launcher");
		// We show a notification message in notification bar for advice user
		// click
		// this app.
		Notification mNotification = new Notification();
		// Android 8 and later require a channel; creating it again with the same id on later calls
		// adds no new channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mNotificationManager.createNotificationChannel(new NotificationChannel("push", "\u63a8\u9001\u6d88\u606f", NotificationManager.IMPORTANCE_DEFAULT));
			mNotification = new Notification.Builder(mPushService, "push").build();
		}
		long when = System.currentTimeMillis();
		// Set the icon and timestamp
		mNotification.icon = icon;
		mNotification.when = when;
		mNotification.defaults = Notification.DEFAULT_SOUND;
		// The notification is removed when the user taps it.
		mNotification.flags = mNotification.flags | Notification.FLAG_AUTO_CANCEL;
		Intent intent = null;
		// param may be JSON such as {"cmd":"BROWSE_WEB","param":<http or https address>}, which
		// opens that address in a browser. Another cmd, another scheme or unparsable JSON leaves
		// intent null, so the splash screen opens instead.
		if (param != null && !"".equals(param)) {
			try {
				Gson gson = new Gson();
				// The raw Map holds whatever types Gson chose, so a non-string "cmd" fails its
				// String cast; the empty catch then falls back to the splash screen.
				Map<String,String> map = gson.fromJson(param, Map.class);
				if(map.containsKey("cmd") && "BROWSE_WEB".equalsIgnoreCase(map.get("cmd"))){
					String url = map.get("param");
					if(url!=null && !"".equals(url)){
						Uri uri = Uri.parse(url);
						String scheme = uri.getScheme();
						if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
							intent = new Intent("android.intent.action.VIEW", uri);
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
						}
					}
				}
			} catch (Exception e) {
			}
		}
		if(intent==null){
			intent = new Intent(this.mPushService, SplashActivity.class);
		}
		// The raw param, even when empty, goes to whichever activity opens.
		intent.putExtra("POWER_NOTIFY_MESSAGE_PARAM", param);
		
		PendingIntent contentIntent = PendingIntent.getActivity(
				this.mPushService, notificationId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Set the info for the views that show in the notification panel.

		int layoutId = MainApplication
				.getInstance()
				.getRService()
				.getRID("R.layout.powerapp_notifybar");
		// The custom layout shows title and msg in the two text views resolved by name through
		// RService.
		RemoteViews contentView = new RemoteViews(this.mPushService.getPackageName(), layoutId);
		int titleId = MainApplication.getInstance().getRService()
				.getRID("R.id.textViewTitle");
		contentView.setTextViewText(titleId, title);
		int infoId = MainApplication.getInstance().getRService()
				.getRID("R.id.textViewInfo");
		contentView.setTextViewText(infoId, msg);
		mNotification.contentView = contentView;
		mNotification.contentIntent = contentIntent;

		// Send the notification.
		mNotificationManager.notify(notificationId, mNotification);
	}
	
	/**
	 * jsonData is one NotifyBean; unlike the polling path, jsq is ignored and msg is shown as
	 * sent. A non-numeric notifytype throws NumberFormatException, which is not caught here.
	 */
	private void onGetServerCmd(String param){
		Gson gson = new Gson();
		NotifyBean nb = gson.fromJson(param, NotifyBean.class);
		notifyMsg(Integer.parseInt(nb.getNotifytype()), nb.getMsgtitle(), nb.getMsg(), nb.getMsgparam());
	}
	
	public void start(){
		// appCode and imei are set before the listener is added and the channel is started, since
		// pushLogin reads both on the "online" event.
		appCode = mPushService.getString(MainApplication.getInstance().getRService().getRID("R.string.app_code"));
		PowerWidgetOne widgetOne = (PowerWidgetOne) MainApplication.getInstance()
				.getServiceManager().getService("pexWidgetOne");
		imei = widgetOne.getOrCreateDeviceId(mPushService);
		logger.debug("push imei=" + imei);
		TcpService.getInstance().addListener(this);
		String tcpIp = mPushService.getString(MainApplication.getInstance().getRService().getRID("R.string.push_ip"));
		String tcpPort = mPushService.getString(MainApplication.getInstance().getRService().getRID("R.string.push_port"));
		// A non-numeric port resource throws NumberFormatException here, before the polling thread
		// is created.
		TcpService.startService(tcpIp,Integer.parseInt(tcpPort));
		mThread = new Thread(this);
		mThread.start();
	}

	/**
	 * Undoes start(): removes the TCP listener, stops the TCP channel and ends the polling thread.
	 */
	public void stop(){
		// The flag is set before the interrupt so the woken sleep sees it and returns instead of
		// sleeping again.
		stopped = true;
		TcpService.getInstance().removeListener(this);
		TcpService.stop();
		mThread.interrupt();
	}
	
	private void pushLogin(){
		logger.debug("in pushLogin");
		// Queues two packs in order: a login whose userCode joins app code and device id with a
		// hyphen (app code A1 and id 123 give "A1-123"), then a triggerPush request carrying both
		// values.
		TcpPack reqPack = new TcpPack();
		reqPack.setAction("login");
		reqPack.setMethod("");
		reqPack.setJsonParam("{\"userCode\":\""+appCode +"-" + imei +"\"}");
		TcpService.getInstance().enqueuePack(reqPack);
		reqPack = new TcpPack();
		reqPack.setAction("pushService");
		reqPack.setMethod("triggerPush");
		reqPack.setJsonParam("{\"appcode\":\""+appCode +"\",\"imei\":\"" + imei +"\"}");
		TcpService.getInstance().enqueuePack(reqPack);
	}
	
	//safe sleep
	private void sleep(long millis){
		// Sleeps until millis have passed by the wall clock or stopped is set; an interrupt ends
		// only one Thread.sleep, after which the rest is recomputed. For example, 60000 ms
		// interrupted after 20000 ms sleeps 40000 ms more unless stop() set the flag.
		long start = new Date().getTime();
		long ms = millis;
		while(true){
			try {
				Thread.sleep(ms);
			} catch (InterruptedException e) {
			}
			long cuTime = new Date().getTime();
			ms = start + millis - cuTime;
			if(ms<=0 || stopped)
				return;
		}
	}
	
	@Override
	public void onTcpEvent(String type, String jsonData) {
		logger.debug("\u6536\u5230\u670d\u52a1\u5668\u4e0b\u53d1\u63a8\u9001\u6570\u636e\u5305:"+jsonData);
		// Any type other than "online" and "data" is only logged.
		if("online".equals(type)){
			pushLogin();
		}
		else if("data".equals(type)){
			onGetServerCmd(jsonData);
		}
	}

	@Override
	public void run() {
		String pushUrl = mPushService.getString(MainApplication.getInstance()
				.getRService().getRID("R.string.push_url"));
		String appcode = mPushService.getString(MainApplication.getInstance()
				.getRService().getRID("R.string.app_code"));
		// The default interval, in seconds, applies until a successful reply supplies a delay.
		long sleepTime = Long
				.parseLong(mPushService.getString(MainApplication.getInstance()
						.getRService().getRID("R.string.default_sleep")));
		HttpRequestConfig config = new HttpRequestConfig();
		config.body = "{\"User-Agent\":\"PowerApp Mobile\",\"X-Requested-With\":\"XMLHttpRequest\",\"Content-Type\":\"application/x-www-form-urlencoded; charset=UTF-8\"}";
		config.headers.put("appcode", appcode);
		String imei = ((PowerWidgetOne) MainApplication.getInstance()
				.getServiceManager().getService("pexWidgetOne"))
				.getOrCreateDeviceId(this.mPushService);
		config.headers.put("imei", imei);
		NetClient netClient = new NetClient();
		Gson gson = new Gson();
		while (!stopped) {// 循环至stop()为止
			try {
				while (!stopped) {
					StringBuffer buffer = new StringBuffer();
					// By position, parseParams() fills doPost's headers argument and
					// config.headers its form parameters, so appcode and imei travel as form
					// fields.
					netClient
							.doPost(pushUrl, config.parseParams(),
									config.headers, config.timeout, buffer);
					// An empty body makes Gson return null, so getRetCode throws
					// NullPointerException; like doPost failures and JSON syntax errors, it is a
					// RuntimeException handled by the outer catch.
					AJAX_RET ajaxRet = gson.fromJson(buffer.toString(),
							AJAX_RET.class);
					// Only retCode "1" carries messages; any other code keeps the current interval
					// and shows nothing.
					if ("1".equals(ajaxRet.getRetCode())) {
						NotifyRet ret = gson.fromJson(ajaxRet.getData(),
								NotifyRet.class);
						// The server's delay replaces the interval; a missing delay is 0, so
						// sleep(0) returns at once and the next poll follows immediately.
						sleepTime = ret.getDelay();
						if (ret.getMsglist() != null) {
							for (NotifyBean nb : ret.getMsglist()) {
								// A count above 1 shows a summary text with the count and typename
								// instead of the single message body.
								if (nb.getJsq() > 1) {
									notifyMsg(
											Integer.parseInt(nb.getNotifytype()),
											nb.getMsgtitle(),
											"\u60a8\u6536\u5230\u4e86(" + nb.getJsq() + ")\u6761"
													+ nb.getTypename() + "\u6d88\u606f",
											nb.getMsgparam());
								} else {
									notifyMsg(
											Integer.parseInt(nb.getNotifytype()),
											nb.getMsgtitle(),
											nb.getMsg(),
											nb.getMsgparam());
								}
							}
						}
					}
					// Uses the interrupt-proof sleep, so only stop() shortens the polling
					// interval.
					sleep(sleepTime * 1000);
				}
			} catch (RuntimeException e) {
				try {
					// After a failure the loop waits the current interval with plain Thread.sleep,
					// which stop()'s interrupt cuts short; the outer loop then sees stopped and
					// ends.
					Thread.sleep(sleepTime * 1000);
				} catch (InterruptedException e1) {

				}
			}
		}// end while true
	}
}
