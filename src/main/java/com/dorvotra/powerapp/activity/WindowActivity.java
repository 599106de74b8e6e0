/*
 * Hosts one app window: a root pull-to-refresh WebView that fills the screen, plus more WebViews
 * placed by pixel rectangle in an overlay layout, along with splash, status bar, soft-input and
 * back-key handling. Callers use the enqueue methods, each of which adds a parameter map to
 * messageQueue and sends handler a Message carrying one of the MSG_ codes. The private create,
 * resize, hide, script and navigation methods read those same map keys and are reached through the
 * static access methods. Views are tracked by id in webViewsById and by WebView in the
 * refresh-view, layout-param and position maps, and these maps are updated together. Activity
 * results are routed by request code into services or into page JavaScript.
 */
package com.dorvotra.powerapp.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvotra.powerapp.service.PowerCamera;
import com.dorvotra.powerapp.service.PowerVideo;
import com.dorvotra.powerapp.service.PowerVpn;
import com.dorvotra.powerapp.service.PowerWidgetOne;
import com.dorvotra.powerapp.service.PowerWindow;

import app.download.MainApplication;
import app.download.WebConfig;
import app.guard.SecurityChecker;
import app.shell.ActivityRegistry;
import app.ui.handlers.ExitDialogListener;
import app.ui.handlers.LoadUrlTask;
import app.ui.handlers.MarginUpdateTask;
import app.ui.handlers.MessageHandler;
import app.ui.handlers.ScriptExecutor;
import app.ui.handlers.StatusBarUtil2;
import app.ui.handlers.UrlLoader;
import app.ui.handlers.ViewRemover;
import app.callback.ResultCallback;
import app.ui.KeyboardResizer;
import app.ui.LoadingDialog;
import app.ui.Logger2;
import app.webview.WebViewController;
import app.vpn.auth2.L3vpnManager;
import com.sangfor.ssl.l3vpn.service.SvpnServiceManager;
import platform.pull.refresh.library.RefreshWebView;
import platform.pull.refresh.library.RefreshableView;
import support.swipe.back.lib.app.BaseActivity;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 承载窗口的activity，多个webview的创建、调整和脚本执行都通过消息队列交给主线程处理
 */
public class WindowActivity extends BaseActivity{
	/**
	 * Message codes that the enqueue methods put in Message.what; each one travels with the
	 * parameter map queued in the same step.
	 */
	public static final int MSG_CREATE_VIEW = 1;
	public static final int MSG_RESIZE_VIEW = 2;
	public static final int MSG_START_ACTIVITY = 3;
	public static final int MSG_EXEC_SCRIPT = 4;
	public static final int MSG_BRING_VIEW_FRONT = 5;
	/**
	 * MODE_FIVE is an animation id for startActivityWithAnim, not a message code, even though it
	 * shares the value 5 with MSG_BRING_VIEW_FRONT.
	 */
	public static final int MODE_FIVE = 5;
	public static final int MSG_HIDE_VIEW = 6;
	public static final int MSG_SET_TYPE = 7;
	public static final int MSG_REMOVE_VIEW = 8;
	public static final int MSG_CLEAR_ALL = 9;
	public static final int MSG_RELOAD = 10;
	public static final int MSG_CHANGE_URL = 11;
	public static final int MSG_NAVIGATE_CALLBACK_ID = 12;
	public static final int MSG_NAVIGATE = 13;
	public static final int MSG_NAVIGATE_CALLBACK = 14;
	public static final int MSG_SET_STATUS = 15;
	/**
	 * REQUEST_VIDEO is an activity request code tested in onActivityResult; it shares the value 2
	 * with MODE_TWO and MSG_RESIZE_VIEW.
	 */
	public static final int REQUEST_VIDEO = 2;
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;
	public static final int MODE_THREE = 3;
	public static final int MODE_FOUR = 4;
	
	/**
	 * Root WebView created in onCreate and registered under id "root"; onKeyDown, onPause and
	 * onResume send their page notices to this view.
	 */
	public WebView mWebView;
	public String windowId = "";
	public int progressColorValue;
	
	/**
	 * Synchronized because the enqueue methods look views up here on the caller's thread, while
	 * createView and removeView change it when messages are handled.
	 */
	public Map<String, WebView> webViewsById = Collections.synchronizedMap(new HashMap<String, WebView>());
	/**
	 * Only createView adds entries here, so the root view has none, and a resize for id "root"
	 * logs an error and returns.
	 */
	public Map<WebView, RelativeLayout.LayoutParams> layoutParamsByView = new HashMap<WebView, RelativeLayout.LayoutParams>();
	/**
	 * Maps each WebView to its RefreshWebView wrapper. The wrapper, not the WebView, is the child
	 * added to a layout, so hide, bring-to-front, resize and remove all go through this map.
	 */
	public Map<WebView, RefreshWebView> mPullRefreshViews = new HashMap<WebView, RefreshWebView>();
	/**
	 * MessageHandler bound to this activity; every enqueue method sends its Message here.
	 */
	public Handler handler = new MessageHandler(this);
	public SwipeBackLayout swipeBackLayout;
	public RelativeLayout.LayoutParams rootLayoutParams;
	
	public Logger logger = LoggerFactory.getLogger(WindowActivity.class);
	
	// 接收线程消息
	public ConcurrentLinkedQueue<Map> messageQueue = new ConcurrentLinkedQueue<Map>();
	
	/**
	 * Content view set in onCreate. It holds the root refresh view, then the viewContainer
	 * overlay, then on the root window the splash image, stacked in that order.
	 */
	public RelativeLayout mLayout = null;
	public RelativeLayout viewContainer = null;
	
	public ImageView splashImage = null;
	/**
	 * Counts onResume calls so that onResume can tell the first resume, which follows onCreate,
	 * from later ones.
	 */
	public int resumeCount = 0;
	
	/**
	 * Last top and left margins of each view. The root is recorded at (0,0) and resizeView never
	 * changes it, because resize needs layout params the root lacks.
	 */
	public ConcurrentHashMap<WebView, WindowActivity.Position> webViewPositions= new ConcurrentHashMap<WebView, WindowActivity.Position>();
	
	/**
	 * Held only while requestFinish sets finishRequested.
	 */
	public Object stateLock = new Object();
	public boolean finishRequested = false;
	public boolean paused = false;
	public boolean pendingFinish = false;
	
	public RefreshWebView rootRefreshView = null;
	/**
	 * Key indexes (0 back, 1 menu) mapped to 1 while the page wants those keys; onKeyDown only
	 * checks whether a key is present.
	 */
	public Map<Integer, Integer> keyInterceptors = new HashMap<Integer, Integer>();
	
	public String progressColor = "";
	public String titleBarColor = "";
	/**
	 * These are static, so the soft-input, transparent and hardware URL sets are read from string
	 * resources once per process by the first window's onCreate and shared by every later window.
	 */
	public static boolean softInputResizeAll = false;
	public static Map<String, String> softInputResizeUrls;
	public static Map<String, String> transparentUrls;
	public static Map<String, String> hardwareGuiUrls;
	
	public String cameraPhotoPath = "";
	
	/**
	 * Margins are stored in top-then-left order; callers build a Position as new
	 * Position(topMargin, leftMargin).
	 */
	public class Position{
		public int top;
		public int left;
		
		public Position(int top, int left){
			this.top = top;
			this.left = left;
		}
	}
	
	/**
	 * onActivityResult delivers to this callback once for REQUEST_FILE_CHOOSER and then sets it to
	 * null.
	 */
	public ValueCallback<Uri[]> getFileChooserCallback() {
		return fileChooserCallback;
	}
	
	public void setFileChooserCallback(ValueCallback<Uri[]> callback) {
		this.fileChooserCallback = callback;
	}

	public ValueCallback<Uri[]> fileChooserCallback;

	public static final int REQUEST_FILE_CHOOSER = 99;

	
	/**
	 * Returns mLayout, the content root, not the overlay held in viewContainer; setViewContainer
	 * likewise assigns mLayout.
	 */
	public RelativeLayout getViewContainer() {
		return mLayout;
	}
	
	public Map<WebView, RefreshWebView> getPullRefreshViews(){
		return mPullRefreshViews;
	}
	
	public void setViewContainer(RelativeLayout layout) {
		this.mLayout = layout;
	}
	
	public WebView getWebView(String id){
		return webViewsById.get(id);
	}
	
	public WindowActivity.Position getPosition(WebView webView){
		return webViewPositions.get(webView);
	}
	
	// 供外部的消息处理类和任务类访问本类成员
	public static WebView accessWebView(WindowActivity activity){
		return activity.mWebView;
	}
	
	public static RefreshWebView accessRootRefreshView(WindowActivity activity){
		return activity.rootRefreshView;
	}
	
	public static void accessStartVpn(WindowActivity activity){
		activity.startVpn();
	}
	
	public static void accessStopVpn(WindowActivity activity){
		activity.stopVpn();
	}
	
	public static void accessNotifyHistoryUrl(WindowActivity activity, Map c){
		activity.notifyHistoryUrl(c);
	}
	
	public static void accessApplyStatusBarMode(WindowActivity activity, Map c){
		activity.applyStatusBarMode(c);
	}
	
	public static ConcurrentLinkedQueue accessMessageQueue(WindowActivity activity){
		return activity.messageQueue;
	}
	
	public static void accessResizeView(WindowActivity activity, Map c){
		activity.resizeView(c);
	}
	
	public static void accessStartActivityWithAnim(WindowActivity activity, Map c){
		activity.startActivityWithAnim(c);
	}
	
	public static void accessExecScript(WindowActivity activity, Map c){
		activity.execScript(c);
	}
	
	public static void accessBringToFront(WindowActivity activity, Map c){
		activity.bringToFront(c);
	}
	
	public static void accessHideView(WindowActivity activity, Map c){
		activity.hideView(c);
	}
	
	public static void accessResumeView(WindowActivity activity, Map c){
		activity.resumeView(c);
	}
	
	public static void accessRemoveView(WindowActivity activity, Map c){
		activity.removeView(c);
	}
	
	public static void accessLoadUrl(WindowActivity activity, Map c){
		activity.loadUrl(c);
	}
	
	public static void accessCanGoBack(WindowActivity activity, Map c){
		activity.canGoBack(c);
	}
	
	public static void accessGoBackOrForward(WindowActivity activity, Map c){
		activity.goBackOrForward(c);
	}
	
	public static ImageView accessSplashImage(WindowActivity activity){
		return activity.splashImage;
	}
	
	public static RelativeLayout accessLayout(WindowActivity activity){
		return activity.mLayout;
	}
	
	public static void accessCreateView(WindowActivity activity, Map c){
		activity.createView(c);
	}
	
	/**
	 * Packs the id, URL and pixel rectangle under the keys createView reads. Holding the
	 * messageQueue lock across both the add and the send keeps the queue order equal to the
	 * message order when several threads enqueue at once.
	 */
	public void enqueueCreateView(String id, String url, int x, int y, int w, int h){
		Message m = new Message();
		m.what = MSG_CREATE_VIEW;
		
		Map c = new HashMap();
		c.put("id", id);
		c.put("url", url);
		c.put("x", x);
		c.put("y", y);
		c.put("w", w);
		c.put("h", h);
		synchronized(messageQueue){
			messageQueue.add(c);
			handler.sendMessage(m);
		}
	}
	
	public void enqueueSetType(WebView webView, String type){
		Message m = new Message();
		m.what = MSG_SET_TYPE;
		
		Map c = new HashMap();
		c.put("webView", webView);
		c.put("type", type);
		synchronized(messageQueue){
			messageQueue.add(c);
			handler.sendMessage(m);
		}
	}
	
	/**
	 * Only the id is queued; removeView looks it up in webViewsById when the message is handled,
	 * not here.
	 */
	public void enqueueRemoveView(String id){
		Message m = new Message();
		m.what = MSG_REMOVE_VIEW;
		
		Map c = new HashMap();
		c.put("viewid", id);
		synchronized(messageQueue){
			messageQueue.add(c);
			handler.sendMessage(m);
		}
	}
	
	/**
	 * Even with no parameters an empty map is added, keeping one queue entry per message;
	 * enqueueReload does the same.
	 */
	public void enqueueClearAll(){
		Message m = new Message();
		m.what = MSG_CLEAR_ALL;
		
		Map c = new HashMap();
		synchronized(messageQueue){
			messageQueue.add(c);
			handler.sendMessage(m);
		}
	}
	
	public void enqueueReload(){
		Message m = new Message();
		m.what = MSG_RELOAD;
		
		Map c = new HashMap();
		synchronized(messageQueue){
			messageQueue.add(c);
			handler.sendMessage(m);
		}
	}
	
	/**
	 * The WebView is resolved now, on the calling thread; an unknown id is logged and nothing is
	 * queued or sent. The map carries the "url" and "webView" keys that loadUrl reads.
	 */
	public void enqueueChangeUrl(String viewid, String url){
		Message m = new Message();
		m.what = MSG_CHANGE_URL;
		
		Map c = new HashMap();
		c.put("url", url);
		WebView webView = webViewsById.get(viewid);
		if(webView == null){
			Logger2.e("error", "debug: changeUrl执行时遇到的webview为null");
			return;
		}
		
		c.put("webView", webView);
		
		synchronized(messageQueue){
			messageQueue.add(c);
			handler.sendMessage(m);
		}
	}
	
	/**
	 * Same early return as enqueueChangeUrl. In goBackOrForward a step of 1 goes forward and any
	 * other value goes back one entry.
	 */
	public void enqueueNavigate(String viewid, int step){
		Message m = new Message();
		m.what = MSG_NAVIGATE;
		
		Map c = new HashMap();
		c.put("steps", new Integer(step));
		WebView webView = webViewsById.get(viewid);
		if(webView == null){
			Logger2.e("error", "debug: changeUrl执行时遇到的webview为null");
			return;
		}
		
		c.put("webView", webView);
		
		synchronized(messageQueue){
			messageQueue.add(c);
			handler.sendMessage(m);
		}
	}
	
	/**
	 * Adds the steps, signal and callback keys that canGoBack and notifyHistoryUrl read; signal is
	 * handed back to the callback unchanged so the caller can match the answer to its request.
	 */
	public void enqueueNavigateWithCallbackById(String viewid, int step, Object signal, ResultCallback callback){
		Message m = new Message();
		m.what = MSG_NAVIGATE_CALLBACK_ID;
		
		Map c = new HashMap();
		c.put("steps", new Integer(step));
		c.put("signal", signal);
		c.put("callback", callback);
		WebView webView = webViewsById.get(viewid);
		if(webView == null){
			// still queued: the page call waiting for the answer gets false or ""
			Logger2.e("error", "debug: changeUrl执行时遇到的webview为null");
		}
		
		c.put("webView", webView);
		
		synchronized(messageQueue){
			messageQueue.add(c);
			handler.sendMessage(m);
		}
	}
	
	/**
	 * Builds the same map as the by-id variant but sends it under MSG_NAVIGATE_CALLBACK instead of
	 * MSG_NAVIGATE_CALLBACK_ID.
	 */
	public void enqueueNavigateWithCallback(String viewid, int step, Object signal, ResultCallback callback){
		Message m = new Message();
		m.what = MSG_NAVIGATE_CALLBACK;
		
		Map c = new HashMap();
		c.put("steps", new Integer(step));
		c.put("signal", signal);
		c.put("callback", callback);
		WebView webView = webViewsById.get(viewid);
		if(webView == null){
			// still queued: the page call waiting for the answer gets false or ""
			Logger2.e("error", "debug: changeUrl执行时遇到的webview为null");
		}
		
		c.put("webView", webView);
		
		synchronized(messageQueue){
			messageQueue.add(c);
			handler.sendMessage(m);
		}
	}
	
	/**
	 * Same rectangle keys as enqueueCreateView, without the URL; resizeView reads them.
	 */
	public void enqueueResizePopup(String id, int x, int y, int w, int h){
		Message m = new Message();
		m.what = MSG_RESIZE_VIEW;
		
		Map c = new HashMap();
		c.put("id", id);
		c.put("x", x);
		c.put("y", y);
		c.put("w", w);
		c.put("h", h);
		Logger2.d("debug", "debug break: 1, resizePopWnd");
		synchronized(messageQueue){
			messageQueue.add(c);
			handler.sendMessage(m);
		}
		Logger2.d("debug", "debug break: 2, resizePopWnd");
	}
	
	public void enqueueHideView(WebView webView){
		Message m = new Message();
		m.what = MSG_HIDE_VIEW;
		
		Map c = new HashMap();
		c.put("hidewebview", webView);
		synchronized(messageQueue){
			messageQueue.add(c);
			handler.sendMessage(m);
		}
	}
	
	/**
	 * Takes the WebView directly, so unlike enqueueExecScript there is no id lookup and no null
	 * check here.
	 */
	public void enqueueExecScriptOnView(WebView webView, String script){
		Message m = new Message();
		m.what = MSG_EXEC_SCRIPT;
		
		Map c = new HashMap();
		c.put("script", script);
		c.put("scriptWebView", webView);
		synchronized(messageQueue){
			messageQueue.add(c);
			handler.sendMessage(m);
		}
	}
	/**
	 * The view is looked up by id first; an unknown id logs an error and returns without queuing.
	 */
	public void enqueueExecScript(String viewid, String script){
		Logger2.d("debug", "debugpushmsg: in execScript");
		Message m = new Message();
		m.what = MSG_EXEC_SCRIPT;
		
		Map c = new HashMap();
		c.put("script", script);
		WebView webView = webViewsById.get(viewid);
		if(webView == null){
			Logger2.e("error", "debug: execScript执行时遇到的webview为null");
			return;
		}
		
		c.put("scriptWebView", webView);
		
		synchronized(messageQueue){
			messageQueue.add(c);
			handler.sendMessage(m);
		}
	}
	
	// 启动activity并指定切换动画
	public void enqueueStartActivity(Intent intent, int aniid){
		// aniid selects the transition in startActivityWithAnim; for example MODE_ONE slides the
		// new screen in from the right.
		Message m = new Message();
		m.what = MSG_START_ACTIVITY;
		
		Map c = new HashMap();
		c.put("intent", intent);
		c.put("aniid", aniid);
		synchronized(messageQueue){
			messageQueue.add(c);
			handler.sendMessage(m);
		}
	}
	
	public void enqueueBringToFront(WebView webView){
		Message m = new Message();
		m.what = MSG_BRING_VIEW_FRONT;
		
		Map c = new HashMap();
		c.put("bringwebview", webView);
		synchronized(messageQueue){
			messageQueue.add(c);
			handler.sendMessage(m);
		}
	}
	
	/**
	 * In applyStatusBarMode, status 1 sets the light-status-bar flag and any other value clears
	 * it.
	 */
	public void enqueueSetStatus(int status){
		Message m = new Message();
		m.what = MSG_SET_STATUS;
		
		Map c = new HashMap();
		c.put("status", status);
		synchronized(messageQueue){
			messageQueue.add(c);
			handler.sendMessage(m);
		}
	}
	
	// End of 接收线程消息
	// --------------------------------------------------------------
	// Start of handle message
	
	// 创建一个带下拉刷新的webview并放到子容器中
	private void createView(Map c){
		// The wrapper is built first and added to viewContainer, then the inner WebView is
		// registered in all the maps so later messages can find it by id or by view. This needs
		// onCreate to have run, since viewContainer and the static URL sets are filled there.
		RefreshableView<WebView> refreshableView = new RefreshWebView(this);
		WebView webView = refreshableView.getRefreshableView();
		((Map) getPullRefreshViews()).put(webView, refreshableView);
		// FILL_PARENT is only a starting value; width and height are overwritten with the queued
		// pixel size just below.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		
		int x = ((Integer)c.get("x")).intValue();
		int y = ((Integer)c.get("y")).intValue();
		int w = ((Integer)c.get("w")).intValue();
		int h = ((Integer)c.get("h")).intValue();
		
		layoutParams.leftMargin = x;
		layoutParams.topMargin = y;
		layoutParams.width = w;
		layoutParams.height = h;
		
		viewContainer.addView(refreshableView, layoutParams);

		String viewId = (String)c.get("id");
		webViewsById.put(viewId, webView);
		layoutParamsByView.put(webView, layoutParams);

		webViewPositions.put(webView, new WindowActivity.Position(layoutParams.topMargin, layoutParams.leftMargin));

		WebViewController webViewController = new WebViewController();
		webViewController.attach(this, webView);
		
		// 去掉url中可能带有的参数
		String url = (String)c.get("url");
		// Example: "page/list.html?tab=2" is looked up as "page/list.html". A '?' at index 0 is
		// kept because the test is > 0. The stripped form is used only for the two lookups; the
		// full URL, query included, is still loaded.
		String tmpUrl = url;
		if((url).indexOf("?") > 0){
			tmpUrl = url.substring(0, (url).indexOf("?"));
		}
		
		if(hardwareGuiUrls.containsKey(tmpUrl)){
			webViewController.setHardwareAcceleration(true);
		}
		
		if(transparentUrls.containsKey(tmpUrl)){
			webView.setBackgroundColor(Color.TRANSPARENT);
		}else{
			// Child views whose URL is not in the transparent set get a fixed background color
			// instead.
			webView.setBackgroundColor(Color.parseColor("#7bb0e8"));
		}

		// Only the first four characters are compared, so "https" URLs also pass unchanged, and
		// anything else is prefixed with WebConfig.baseUrl.
		if(!url.regionMatches(true, 0, "http", 0, 4)){
			url = WebConfig.baseUrl + url;
		}
		
		// The load is posted to run 100 ms later through a Handler on the current thread's looper,
		// after the view has been attached and configured.
		UrlLoader runnable = new UrlLoader(webView, url);
		new Handler().postDelayed(runnable, 100);
	}
	
	private void resizeView(Map c){
		// An unknown id gives a null WebView, so both lookups below return null and the
		// missing-params check stops the resize.
		WebView webView = webViewsById.get((String)c.get("id"));	
		RefreshWebView refreshableView = getPullRefreshViews().get(webView);
		RelativeLayout.LayoutParams layoutParams = layoutParamsByView.get(webView);
		
		if(null == layoutParams){
			Logger2.e("error", "无法根据webview找到param, id:" + (String)c.get("id"));
			return;
		}
		
		layoutParams.leftMargin = ((Integer)c.get("x")).intValue();
		layoutParams.topMargin = ((Integer)c.get("y")).intValue();
		layoutParams.width = ((Integer)c.get("w")).intValue();
		layoutParams.height = ((Integer)c.get("h")).intValue();
		
		// The Position is replaced rather than changed, so anyone holding the old object keeps the
		// old values.
		webViewPositions.put(webView, new WindowActivity.Position(layoutParams.topMargin, layoutParams.leftMargin));
		
		// updateViewLayout is called on the wrapper, since the wrapper is the child that owns
		// these params.
		viewContainer.updateViewLayout(refreshableView, layoutParams);
	}
	
	private void resumeView(Map c){
		try{
			// Ends a pull-to-refresh on the given view and resets its state; any failure, such as
			// a view missing from the map, is swallowed.
			WebView webView = (WebView)c.get("webView");	
			RefreshableView refreshableView = mPullRefreshViews.get(webView);
	
			refreshableView.completeRefresh();
			refreshableView.resetState();
		}catch(Exception e){
		}
	}
	
	private void removeView(Map c){
		
		// Detaches the RefreshWebView wrapper from viewContainer. For an unknown id the wrapper is
		// null and the removal error is swallowed, so the map cleanup below still runs.
		String viewid = (String)c.get("viewid");
				
		WebView webView = webViewsById.get(viewid);
		RefreshWebView refreshableView = getPullRefreshViews().get(webView);
		
		try{
			viewContainer.removeView(refreshableView);
		}catch(Exception e){
		}

		getPullRefreshViews().remove(webView);
		webViewsById.remove(viewid);
		webViewPositions.remove(webView);
	}
	
	/**
	 * VPN start and stop both go through the service registered as "pexVpn"; connect receives this
	 * activity.
	 */
	private void startVpn(){
		((PowerVpn)MainApplication.getInstance().getServiceManager().getService("pexVpn")).connect(this);
	}
	
	private void stopVpn(){
		((PowerVpn)MainApplication.getInstance().getServiceManager().getService("pexVpn")).disconnect();
	}
	
	private void loadUrl(Map c){
		String url = (String)c.get("url");	
		WebView webView = (WebView)c.get("webView");	
		try{
			// Same prefix rule as createView: only values that do not start with "http", ignoring
			// case, get WebConfig.baseUrl put in front.
			if(!url.regionMatches(true, 0, "http", 0, 4)){
				url = WebConfig.baseUrl + url;
			}
			
			webView.loadUrl(url);
		}catch(Exception e){
			Logger2.e("WebViewLoadUrl Error", e.getMessage());
		}
	}
	
	private void goBackOrForward(Map c){
		int step = ((Integer)c.get("steps")).intValue();	
		WebView webView = (WebView)c.get("webView");	
		
		// The cache mode is switched to cache-only around the navigation call and restored right
		// after. Step 1 goes forward; 0, -1, 2 or any other value goes back one entry.
		int originalCacheMode = webView.getSettings().getCacheMode();
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		
		if(1 == step){
			webView.goForward();
		}else{
			webView.goBack();
		}
		
		webView.getSettings().setCacheMode(originalCacheMode);
	}
	
	private void notifyHistoryUrl(Map c){
		int step = ((Integer)c.get("steps")).intValue();	
		WebView webView = (WebView)c.get("webView");	
		
		try{
        	WebBackForwardList historyList = webView.copyBackForwardList();
        	
        	int currentIndex = historyList.getCurrentIndex();
        	
        	// Example: current index 3 and step -1 read entry 2. A target outside the list gives
        	// no usable item, and the callback gets "".
        	WebHistoryItem item = historyList.getItemAtIndex(currentIndex + step );
        	
        	Logger2.i("", "here item url is : " + item.getUrl());

        	Object signal = c.get("signal");
        	ResultCallback callback = (ResultCallback)c.get("callback");
        	callback.onMessage(item.getUrl(), signal);
        }catch(Exception e){
        	((ResultCallback)c.get("callback")).onMessage("", c.get("signal"));
        }
	}
	
	private void canGoBack(Map c){
		int step = ((Integer)c.get("steps")).intValue();	
		WebView webView = (WebView)c.get("webView");	
		Object signal = c.get("signal");
		ResultCallback callback = (ResultCallback)c.get("callback");
		
		// canGoBackOrForward takes a signed step: -1 asks about one entry back, 1 about one entry
		// forward. A null WebView short-circuits before that call.
		callback.onResult(webView != null && webView.canGoBackOrForward(step), signal);
	}
	
	private void execScript(Map c){
		String script = (String)c.get("script");	
		WebView webView = (WebView)c.get("scriptWebView");	

    	Logger2.v("debug", "debugnotify: execScript:" + script);
		try{
			// The script runs as a javascript: URL on the target view; errors, such as a null
			// view, are swallowed.
			webView.loadUrl("javascript:" + script);
		}catch(Exception e){
		}
	}
	
	private void startActivityWithAnim(Map c){
		Intent intent = (Intent)c.get("intent");
		int aniid = ((Integer)c.get("aniid")).intValue();
		
		// The transition is set right after startActivity, when overridePendingTransition takes
		// effect. MODE_ONE and 0 slide in from the right and MODE_THREE from the top. MODE_FIVE
		// fades, then falls through into MODE_TWO's break. MODE_TWO, MODE_FOUR and unknown ids
		// keep the default transition.
		startActivity(intent);
		
		switch(aniid){
		case MODE_ONE:
			overridePendingTransition(MainApplication.getInstance().getRService().getRID("R.anim.in_right"), 0);
			break;
		case MODE_THREE:
			overridePendingTransition(MainApplication.getInstance().getRService().getRID("R.anim.in_top"), 0);
			break;
		case MODE_FIVE:
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		case MODE_TWO:
			break;
		case MODE_FOUR:
			break;
		case 0:
			overridePendingTransition(MainApplication.getInstance().getRService().getRID("R.anim.in_right"), 0);
			break;
		}
	}
	
	private void bringToFront(Map c){
		WebView bringWebView = (WebView)c.get("bringwebview");
		RefreshWebView refreshableView = getPullRefreshViews().get(bringWebView);
		// The view is made visible first, undoing hideView, and then raised above its siblings in
		// viewContainer.
		refreshableView.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams lp = layoutParamsByView.get(bringWebView);
		viewContainer.bringChildToFront(refreshableView);
	}
	
	private void hideView(Map c){
		WebView webView = (WebView)c.get("hidewebview");	
		
		RefreshWebView refreshableView = getPullRefreshViews().get(webView);
		// INVISIBLE keeps the view's space in the layout and its page loaded; bringToFront shows
		// it again.
		refreshableView.setVisibility(View.INVISIBLE);
	}
	// End of handle message
	// ------------------------------------------------------------
	
	private void applyStatusBarMode(Map c){
		// Only status 1 sets the light-status-bar flag; 0 or any other value clears it.
		int status = ((Integer)c.get("status")).intValue();
		
		if(status == 1){
			manipulateStatusBar(true);
		}else{
			manipulateStatusBar(false);
		}
	}
	
	@Override
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	public void onCreate(Bundle savedInstanceState) {
		// Steps run in this order: system UI flags and transparent status bar, loading dialog,
		// static URL sets, then the winid check. The layout flags let content draw under the
		// status bar, and manipulateStatusBar adds the light flag to those same visibility bits.
		super.onCreate(savedInstanceState);

		Window window = getWindow();  
	

		View decorView = window.getDecorView();  
		int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;  
		decorView.setSystemUiVisibility(option);  

		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {  
		//添加Flag把状态栏设为可绘制模式
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		//设置状态栏为透明
		window.setStatusBarColor(Color.TRANSPARENT);
			}
		manipulateStatusBar(true);
		
		LoadingDialog.showDefault(this);
		
		loadHardwareGuiUrls();
		loadSoftInputResizeUrls();
		loadTransparentUrls();
		
		// Without a winid the window finishes before registration, so no views or maps are built.
		Intent intent = getIntent();
		
		if(intent.getStringExtra("winid") == null){
			Logger2.e("创建窗口错误", "没有正确的传入winid，无法创建窗口");
			finish();
			return;
		}
		
		windowId = intent.getStringExtra("winid");
		ActivityRegistry.getInstance().addActivity(windowId, this);
		Logger2.d("", "注册窗口，id:" + intent.getStringExtra("winid"));
		
		setViewContainer(new RelativeLayout(this));
		if (windowId.equals("root")){
			enableHideNavigateBar(false);
		}else{
			enableHideNavigateBar(true);
		}

		// Swipe-back is tracked only from the left edge, within 200 pixels of it.
		swipeBackLayout = this.getSwipeBackLayout();
		swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		swipeBackLayout.setEdgeSize(200);
		setContentView(getViewContainer());
		
		// 创建一个webView放到View Container里面
		rootRefreshView = new RefreshWebView(this);
		// The root view goes into the same maps as child views, except layoutParamsByView.
		mWebView = rootRefreshView.getRefreshableView();
		getPullRefreshViews().put(mWebView, rootRefreshView);
		webViewsById.put("root", mWebView);
		webViewPositions.put(mWebView, new WindowActivity.Position(0,0));
		// 加一个margin-bottom
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		// A one-pixel bottom margin. MarginUpdateTask later receives this same params object.
		layoutParams.setMargins(0, 0, 0, 1);
		
		getViewContainer().addView(rootRefreshView, layoutParams);
	
		// The overlay is added after the root view, so the child WebViews created in it draw above
		// the root page.
		viewContainer = new RelativeLayout(this);
		getViewContainer().addView(viewContainer);
		
		progressColor = intent.getStringExtra("window_progress_color");
		titleBarColor = intent.getStringExtra("window_title_bar_color");
		// Without a progress color the plain attach is used. With one, attachWithExtra applies it
		// and the title-bar color, if given, becomes the status bar color, so a title-bar color
		// alone has no effect.
		WebViewController webViewController = new WebViewController();
		// 设置进度条的颜色
		if(progressColor == null || progressColor.equals("")){
			progressColorValue = webViewController.attach(this, mWebView);
		}else{
			progressColorValue = webViewController.attachWithExtra(this, mWebView, progressColor);
			// 修改status bar 的颜色
			if(titleBarColor != null && !titleBarColor.equals("")){
				setStatusBarColor(titleBarColor, false);
			}
		}
	
		final String url = intent.getStringExtra("winurl");
		// Here the raw winurl, query included, is the lookup key, whereas createView strips the
		// query first.
		if(hardwareGuiUrls.containsKey(url)){
			webViewController.setHardwareAcceleration(true);
		}
		
		if(transparentUrls.containsKey(url)){
			mWebView.setBackgroundColor(Color.TRANSPARENT);
		}
		
		// Listed URLs, or every URL when the resource is "*", get SOFT_INPUT_ADJUST_UNSPECIFIED;
		// all others pan the window.
		if (softInputResizeUrls.containsKey (url) || softInputResizeAll) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
		
		// Only http or https URLs containing the literal "deviceId=DEVICEID" are changed, using
		// the id from the "pexWidgetOne" service; "...?deviceId=DEVICEID" becomes "...?deviceId="
		// followed by that id.
		String startUrl = url;

		// 替换 DEVICEID  
		if (url.regionMatches(true, 0, "http", 0, 4) && url.indexOf("deviceId=DEVICEID") != -1) {
			String deviceId = ((PowerWidgetOne)MainApplication.getInstance().getServiceManager().getService("pexWidgetOne")).getOrCreateDeviceId(this);
			startUrl = url.replace("deviceId=DEVICEID", "deviceId=" + deviceId);
		} 
		
		
		// The root page load is posted to run 200 ms later and the margin task 2000 ms later, both
		// on this thread's looper.
		LoadUrlTask runnable = new LoadUrlTask(this, startUrl);
		new Handler().postDelayed(runnable, 200);

		MarginUpdateTask marginUpdateRunnable = new MarginUpdateTask(this, layoutParams);
		new Handler().postDelayed(marginUpdateRunnable, 2000);

		
		try {
			Thread.sleep(0);
		} catch (InterruptedException e1) {
			
		}
		
		//如果为root窗口，需要显示SplashImage
		if("root".equalsIgnoreCase(windowId)){
			// Only the root window shows a splash. It is added to mLayout last so it covers the
			// web views, and ViewRemover is posted to run 2000 ms later.
			splashImage = new ImageView(this);
			splashImage.setScaleType(ImageView.ScaleType.FIT_XY);
			
			String splashImageName = intent.getStringExtra("sid");
			// sid is "" when the splash showed a cached remote image: no bundled image then
			Integer splashId = MainApplication.getInstance().getRService().getRID(splashImageName);
			// When getRID gives null, the image view stays empty but is still added.
			if (splashId != null) splashImage.setImageResource(splashId);
			RelativeLayout.LayoutParams splashLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			splashLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			splashLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			mLayout.addView(splashImage, splashLayoutParams);
			//在闪屏界面显示后取消它
			ViewRemover runnable2 = new ViewRemover(this);
			new Handler().postDelayed(runnable2, 2000);
		}
		
		KeyboardResizer.attach(this, mWebView.getTitle());
	}
	
	/**
	 * Lollipop and later set the window's status bar color directly, KitKat goes through
	 * StatusBarUtil2, and older versions only reach the light-flag step. A hex string that
	 * Color.parseColor rejects throws, the exception is swallowed, and manipulateStatusBar is then
	 * skipped.
	 */
	public void setStatusBarColor(String hexColor, boolean light){
		try{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				Window window = this.getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);		
				window.setStatusBarColor(Color.parseColor(hexColor));
			}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
				StatusBarUtil2.setStatusBarColor2(this, Color.parseColor(hexColor));
	       	}
			
			manipulateStatusBar(light);
		}catch(Exception e){	
		}
	}
	
	/**
	 * From Android M on, the light-status-bar flag is set or cleared within the existing
	 * visibility bits, keeping other flags such as the layout flags from onCreate; earlier
	 * versions do nothing.
	 */
	public void manipulateStatusBar(boolean light){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			Window window = this.getWindow();
			View decorView = window.getDecorView();
			if (decorView != null) {
				int vis = decorView.getSystemUiVisibility();
			    if (light) {
			        vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			    }
			    else {
			        vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			    }
			    decorView.setSystemUiVisibility(vis);
			}
		}
	}
	
	/**
	 * keyIndex uses the onKeyDown numbering, 0 for back and 1 for menu. keyStatus 1 turns
	 * interception on; any other value removes it.
	 */
	public void setKeyInterceptor(int keyIndex, int keyStatus){
		if(keyStatus == 1)
			keyInterceptors.put(keyIndex, 1);
		else
			keyInterceptors.remove(keyIndex);
	}

	/**
	 * Loads only once per process, because the method returns as soon as the static map exists. An
	 * empty resource leaves the map empty, "*" sets softInputResizeAll, and "a.html;b.html" adds
	 * two keys. split drops the empty item after a trailing ';', and a missing resource id leaves
	 * the map empty.
	 */
	private void loadSoftInputResizeUrls () {
		if (softInputResizeUrls != null) {
			return;
		}
		softInputResizeUrls = new HashMap<String, String> ();
		
		// 获取所有需要在弹出软件盘时调整大小的界面
		Integer rid = MainApplication.getInstance().getRService().getRID("R.string.softinput_resize");
		if (rid != null) {
			String softInputResize = this.getString(rid);
			if ("".equals(softInputResize)) {
				return;
			} else if ("*".equals(softInputResize)) {
				softInputResizeAll = true;
				return;
			}
			
			for (String item : softInputResize.split(";")) {
				softInputResizeUrls.put(item, item);
			}
		}
	}
	
	/**
	 * Loaded once per process in the same way, from "R.string.transparent", but with no "*" case.
	 */
	private void loadTransparentUrls () {
		if (transparentUrls != null) {
			return;
		}
		transparentUrls = new HashMap<String, String>();
		
		// 获取所有需要设置成透明背景色的的窗口界面
		Integer rid = MainApplication.getInstance().getRService().getRID("R.string.transparent");
		if (rid != null) {
			String transpaent = this.getString(rid);
			if ("".equals(transpaent)) {
				return;
			}
			for (String item : transpaent.split(";")) {
				transparentUrls.put(item, item);
			}
		}
		
	}

 	/**
 	 * Hands the script to a ScriptExecutor through runOnUiThread, which runs it at once when
 	 * already on the UI thread and posts it otherwise; exceptions are swallowed.
 	 */
 	public void runJavascript(String script) {
 		try{
 			runOnUiThread(new ScriptExecutor(this, script));
 		}catch(Exception e){
 		}
    }

	@Override
	public void finish() {
		// Every finish, including those from requestFinish and the back key, uses the out_right
		// exit animation.
		super.finish();
		overridePendingTransition(0, MainApplication.getInstance().getRService().getRID("R.anim.out_right"));
	}
	
	// 正在暂停时只做标记，否则直接关闭窗口
	public void requestFinish(int code){
		// finishRequested is set under stateLock. While paused, closing is deferred by setting
		// pendingFinish instead of calling finish.
		synchronized(stateLock){
			finishRequested = true;
		}
		if(!paused){
			finish();
		}else{
			pendingFinish = true;
		}
	}

	public long lastBackPressTime = 0;
	/**
	 * Back maps to 0 and menu to 1. An intercepted key is passed to the root page as
	 * window._PowerWindow.onKeyPressed(key), and super.onKeyDown is skipped.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int key = -1;
		
		if(keyCode == KeyEvent.KEYCODE_BACK){
			key = 0;
		}
		if(keyCode == KeyEvent.KEYCODE_MENU){
			key = 1;
		}
		if((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) && keyInterceptors.containsKey(new Integer(key))){
			String key2Js = "javascript:window._PowerWindow.onKeyPressed(" + key + ")";
			mWebView.loadUrl(key2Js);
			return false;
		}
		
		if(keyCode == KeyEvent.KEYCODE_BACK && "root".equals(windowId)){
			// Example: a first back press at time t shows the toast and stores t. A second press
			// at t+1500 ms exits through pexWidgetOne and finishes, while one at t+2500 ms shows
			// the toast again and restarts the window. A stored value of 0 means there was no
			// earlier press.
			if(0 != lastBackPressTime && System.currentTimeMillis() - lastBackPressTime <= 2000){
				PowerWidgetOne pwo = (PowerWidgetOne)MainApplication.getInstance().getServiceManager().getService("pexWidgetOne");
				pwo.exit(0);
				finish();
			}else{
				PowerWindow powerWindow = (PowerWindow)MainApplication.getInstance().getServiceManager().getService("pexWindow");
				if(powerWindow!=null){
					try{
						powerWindow.toast(1, 0, "再按一次返回退出系统", 2000);
					}catch(Exception e){
						
					}
				}
				lastBackPressTime = System.currentTimeMillis();
			}
			return false;
		}
		

		// Non-root windows and keys other than an intercepted back or menu fall through to the
		// superclass.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Dispatches by request code. Every branch then reaches super.onActivityResult except the
	 * early returns for a null file-chooser callback and a null payment intent.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Logger2.e("onActivityResult", requestCode + "/" + resultCode);
		
		// Request code 1 serves both the VPN permission screen and the camera. The VPN condition
		// is tested first, so a camera result reaches the next branch only when that condition
		// fails.
		if (requestCode == 1 && L3vpnManager.instance != null && L3vpnManager.instance.mActivity == this && !SvpnServiceManager.getInstance().xV()) {//L3VPN的VpnService授权，隧道未启动
			if (resultCode == RESULT_OK)
				L3vpnManager.instance.startService();
		} else if (requestCode == 1) {//请求拍照
			if (resultCode == RESULT_OK) {
				PowerCamera powerCamera = (PowerCamera)MainApplication.getInstance().getServiceManager().getService("pexCamera");
				try{
					powerCamera.compressInBackground();
				}catch(Exception e){
					logger.error("执行powerCamera.onActivityResult异常，powerCamera=" + powerCamera);
				}
			}
		} else if (requestCode == REQUEST_FILE_CHOOSER) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				if (fileChooserCallback == null){
					return;
				}
				Logger2.e("mCameraPhotoPath", cameraPhotoPath);
				// File.length() is 0 both for an empty file and for a missing one, so a photo that
				// was never written is deleted, its path is cleared, and the chooser's own result
				// is used instead.
				File file = new File(cameraPhotoPath);
				Logger2.e("mCameraPhotoPath file", file.length() + "");
				if (file.length() == 0) {
					file.delete();
					cameraPhotoPath = "";
				}
					
				Uri[] results = null;
				if (!TextUtils.isEmpty(cameraPhotoPath)) {
					results = new Uri[] {
						Uri.fromFile(file)
					};
				} else {
					results = WebChromeClient.FileChooserParams.parseResult(
							resultCode, data);
				}
				// The callback is set to null after one delivery, so a repeated result for the
				// same request returns early above.
				fileChooserCallback.onReceiveValue(results);
				cameraPhotoPath = "";
				fileChooserCallback = null;
			} else {
				if (fileChooserCallback == null)
					return;
				// Before Lollipop a single URI is delivered, or a one-element array holding null
				// when the result was cancelled or came without an intent.
				Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
				fileChooserCallback.onReceiveValue(new Uri[] {result});
				fileChooserCallback = null;
			}
			
        } else if(requestCode == REQUEST_VIDEO){
			if(resultCode == RESULT_OK){
				PowerVideo powerVideo = (PowerVideo)MainApplication.getInstance().getServiceManager().getService("pexVideo");
				powerVideo.onVideoResult(data);
			}
		} else if(requestCode == 3){
			// Codes 3, 4 and 5 call the camera service regardless of resultCode, unlike code 1 and
			// REQUEST_VIDEO.
			PowerCamera powerCamera = (PowerCamera)MainApplication.getInstance().getServiceManager().getService("pexCamera");
			powerCamera.notifyCut();
		} else if(requestCode == 4){
			PowerCamera powerCamera = (PowerCamera)MainApplication.getInstance().getServiceManager().getService("pexCamera");
			powerCamera.handleAlbumResult(data);
		} else if(requestCode == 5){
			PowerCamera powerCamera = (PowerCamera)MainApplication.getInstance().getServiceManager().getService("pexCamera");
			powerCamera.handleScanResult(data);
		} else if (requestCode == 100) {
			if (data == null){
				return;
			}
			// "success", "fail" and "cancel", matched ignoring case, become payResult(0),
			// payResult(1) and payResult(2) in the page; any other value sends nothing.
			String result = data.getExtras().getString("pay_result");
			if(result.equalsIgnoreCase("success")){
				runJavascript("payResult(0)");
			}else if(result.equalsIgnoreCase("fail")){
				runJavascript("payResult(1)");
			}else if(result.equalsIgnoreCase("cancel")){
				runJavascript("payResult(2)");
			}
		} else if (requestCode == 11) {
			if(resultCode == RESULT_OK) {
				Bundle bundle = data.getBundleExtra("result");
				if(bundle != null) {
					int errorCode = bundle.getInt("errorCode");
					String resultMessage = bundle.getString("errorMessage");
					byte[] liveImage = bundle.getByteArray("liveImage");
					RectF faceRect = bundle.getParcelable("faceRect");
					// errorCode 10 only shows the message as a toast. Other codes send errorCode,
					// errorMessage and the image bytes to detectionResult as JSON, and Gson writes
					// the byte array as an array of numbers.
					if(errorCode  == 10) {
						Toast.makeText(this, bundle.getString("errorMessage"), Toast.LENGTH_LONG).show();
					} else {
						Map map = new HashMap();
						map.put("errorCode", errorCode);
						map.put("errorMessage", resultMessage);
						map.put("liveImage", liveImage);
						this.runJavascript("detectionResult(" + new Gson().toJson(map) + ")");
					}

				}
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		Logger2.d("调试", "debug: onConfigurationChanged");
		
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onDestroy(){
		// The window also unregisters from the service manager.
		super.onDestroy();

		MainApplication.getInstance().getServiceManager().removeActivity(this);
		// a newer window of the same id stays registered
		if (ActivityRegistry.getInstance().findActivity(windowId) == this) {
			ActivityRegistry.getInstance().removeActivity(windowId);
		}
		
		LoadingDialog.stopLoading();
		// Each tracked WebView, root included, is hidden, removed from the service manager and
		// emptied of child views. A failure on one view is swallowed so the rest are still
		// processed, and then the id map is cleared.
		for (String key : this.webViewsById.keySet()) {
			try{
				WebView webView = webViewsById.get(key);
				webView.setVisibility(View.GONE);
				MainApplication.getInstance().getServiceManager().removeWebView(webView);
				webView.removeAllViews();
			}catch(Exception e){
			}
		}
		webViewsById.clear();
	}

	public DialogInterface.OnClickListener listener =  new ExitDialogListener(this);

	/**
	 * The root page is sent window._PowerWindow.onPause() before the superclass call; errors from
	 * the load are swallowed.
	 */
	@Override
	public void onPause(){
		try{
			mWebView.loadUrl("javascript:window._PowerWindow.onPause()");
		}catch(Exception e){
		}
		
		SecurityChecker.checkTopActivity(this);
		
		super.onPause();
	}
	
	/**
	 * From the second resume on, the window re-registers under windowId and the root page is sent
	 * window._PowerWindow.onResume(); errors from either step are swallowed.
	 */
	@Override
	public void onResume(){
		if(resumeCount > 0){

			try{
				ActivityRegistry.getInstance().addActivity(windowId, this);
				mWebView.loadUrl("javascript:window._PowerWindow.onResume()");
			}catch(Exception e){
			}
		}
		
		resumeCount++;
		
		super.onResume();
	}
	
	/**
	 * This path is read when REQUEST_FILE_CHOOSER returns; an empty or missing file there makes
	 * the result fall back to the intent's data.
	 */
	public void setCameraPhotoPath(String path) {
		this.cameraPhotoPath = path;
	}
	
	/**
	 * Loaded once per process in the same way, from "R.string.hardwaregui"; createView and
	 * onCreate turn on hardware acceleration for matching URLs.
	 */
	private void loadHardwareGuiUrls(){
		if (hardwareGuiUrls != null) {
			return;
		}
		hardwareGuiUrls = new HashMap<String, String>();
		// 获取所有需要开启硬件加速的窗口界面
		Integer rid = MainApplication.getInstance().getRService().getRID("R.string.hardwaregui");
		if (rid != null) {
			String hardwaregui = this.getString(rid);
			if ("".equals(hardwaregui)) {
				return;
			}
			
			for (String item : hardwaregui.split(";")) {
				hardwareGuiUrls.put(item, item);
			}
		}
	}
}
