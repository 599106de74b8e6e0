/*
 * Registers services described by service elements of an XML resource, hands them out by id, and
 * tracks the activity and WebView of each bound page. init parses the resource once and copies
 * each element's attributes onto the public fields of a ServiceBean, keeping the bean under its
 * id. Services whose singleton is "1" are created by class name at that point; others are created
 * on each getService call. bindWebView gives a page an increasing sid starting at 1, stores its
 * activity and WebView under that sid, and exposes each service whose jscall is "1" to the page's
 * JavaScript. The remove methods drop entries by identity, and removeAllActivity keeps only the
 * entry under sid 1.
 */
package com.dorvotra.powerapp.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.dorvotra.powerapp.activity.WindowActivity;

import app.shell.ActivityProvider;
import app.ui.Logger2;
import n.a.a.a.a.a_2;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParserException;

public class ServiceManager {

	public Logger logger = LoggerFactory.getLogger(ServiceManager.class);
	/**
	 * XML attribute names must match these public field names exactly, because serviceFromMap sets
	 * the fields by reflection. singleton defaults to "1", so a service without that attribute is
	 * created once at load. jscall defaults to null, so such a service is not exposed to
	 * JavaScript.
	 */
	public class ServiceBean{
		public String id = "";
		public String classname = "";
		public String singleton = "1";
		public String jscall;

		public String getClassname() {
			return classname;
		}

		public void setClassname(String classname) {
			this.classname = classname;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getJscall() {
			return jscall;
		}

		public void setJscall(String jscall) {
			this.jscall = jscall;
		}

		public String getSingleton() {
			return singleton;
		}

		public void setSingleton(String singleton) {
			this.singleton = singleton;
		}

		@Override
		public String toString(){
			// Serialises the bean to JSON for the error logs in initService.
			return new Gson().toJson(this);
		}
	}

	/**
	 * Set before parsing starts, so a load that fails part-way cannot be retried.
	 */
	public boolean mbInited = false;

	public int mSidSeq = 0;
	public Object mLockSidSeq = new Object();
	/**
	 * Pre-increments under its own lock, so the first sid is 1 and concurrent callers get distinct
	 * values; removeAllActivity relies on sid 1.
	 */
	private int getNewSid() {
		synchronized (mLockSidSeq) {
			return ++mSidSeq;
		}
	}

	/**
	 * Holds instances only for singleton services, while mMapServiceBean holds every accepted
	 * bean, so an id can be in the second map without being in the first.
	 */
	public ConcurrentHashMap<String, ActivityProvider> mMapService = new ConcurrentHashMap<String, ActivityProvider>();
	public ConcurrentHashMap<String, ServiceBean> mMapServiceBean = new ConcurrentHashMap<String, ServiceBean>();

	public Object mLockmMapSidActivity = new Object();
	/**
	 * Both maps are keyed by the sid from bindWebView; removing an entry from one does not touch
	 * the other.
	 */
	public ConcurrentHashMap<Integer, a_2> mMapSidActivity = new ConcurrentHashMap<Integer, a_2>();
	public ConcurrentHashMap<Integer, WebView> mMapSidWebView = new ConcurrentHashMap<Integer, WebView>();

	
	/**
	 * Rejects a bean with an empty id or classname. The bean is stored before instantiation, so if
	 * its class cannot be loaded or created, the id stays known without an instance and getService
	 * then logs and returns null. A repeated id replaces the earlier bean.
	 */
	private boolean	initService(ServiceBean sb,Context context ){
		if("".equals(sb.getId())){
			Logger2.error("错误", "当前service未配置id:"+sb.toString());
			return false;
		}
		if("".equals(sb.getClassname())){
			Logger2.error("错误", "当前service未配置classname:"+sb.toString());
			return false;
		}
		mMapServiceBean.put(sb.getId(), sb);
		//生成非单例模式service的方式需要从ServiceManager中获取
		if("1".equals(sb.getSingleton())){
			ActivityProvider ap;
			try {
				// Needs a public no-argument constructor and a class that implements
				// ActivityProvider; any failure, including a failed cast, is logged and rejects
				// the service.
				ap = (ActivityProvider)Class.forName(sb.getClassname()).newInstance();
				mMapService.put(sb.getId(), ap);
			} catch (ClassNotFoundException e){
				Logger2.error("ServiceManager", "根据配置无法找到类："+sb.getClassname());
				return false;
			} catch (Exception e) {
				Logger2.error("ServiceManager", "根据配置创建service失败："+sb.getClassname());
				return false;
			}
			
		}

		return true;
	}
	
	private synchronized void loadService(int fileid,Context context){
		// A second call logs and returns, because the method is synchronized and the flag is set
		// before parsing.
		if(mbInited){
			Logger2.error("ServiceManager", "重复调用loadService，系统将忽略本次调用");
			return;
		}
		mbInited = true;
		int count = 0;
		Resources res = context.getResources();
		XmlResourceParser xrp = res.getXml(fileid);
		
		try {
			// Walks pull-parser events until the end of the document, reading only start tags
			// named service; every event advances with next().
			while(xrp.getEventType() != XmlResourceParser.END_DOCUMENT){
				if(xrp.getEventType() == XmlResourceParser.START_TAG){
					if(xrp.getName().equals("service")){
						Map<String,String> m = new HashMap<String,String>();
						for (int i = 0; i < xrp.getAttributeCount(); i++) {
							m.put(xrp.getAttributeName(i), xrp.getAttributeValue(i));
						}
						ServiceBean sb = serviceFromMap(m);
						// count rises only for services that passed initService, so the final log
						// reports accepted entries, not elements seen.
						if(initService(sb, context)){
							count++;
							Logger2.debug("ServiceManager", "初始化服务："+sb.getId()+"完毕");
						}
					}
				}else if(xrp.getEventType() == XmlResourceParser.END_TAG){

				}
				xrp.next();
			}
		} catch (XmlPullParserException e) {

		} catch (IOException e) {

		} finally {
			// The parser is closed whatever happens; parse errors end the loop silently and keep
			// the services already registered.
			xrp.close();
		}
		Logger2.debug("初始化", "初始化service完毕，共加载："+count+" 个service");
	}
	
	private ServiceBean serviceFromMap(Map<String,String> m){
		// getFields returns only public fields, so configurable ServiceBean fields must stay
		// public; attributes with no matching field are ignored.
		Field[] fs = ServiceBean.class.getFields();
		ServiceBean sb = new ServiceBean();
		for(Field f:fs){
			if(m.containsKey(f.getName())){
				String fv = m.get(f.getName());
				try {
					f.set(sb, m.get(f.getName()));
				} catch (Exception e) {
					Logger2.error("转换错误", "从配置中转换service对象错误");
				}
			}
		}
		return sb;
	}
	
	// 初始化系统
	public void init(int fileid,Context context){
		loadService(fileid, context);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public int bindWebView(a_2 activity,WebView webview){
		// The sid comes from the shared counter, so it grows with each bind and getNewSid does not
		// reuse it after removal.
		int sid = getNewSid();
		
		synchronized (mLockmMapSidActivity) {
			mMapSidActivity.put(new Integer(sid), activity);
		}

	    mMapSidWebView.put(new Integer(sid), webview);
	    
	    // Only services registered before this call are exposed, each under its id as the
	    // JavaScript object name, using the object held in mMapService for that id.
	    for(String serid :  mMapServiceBean.keySet()){
	    	ServiceBean sb = mMapServiceBean.get(serid);
	    	if("1".equals(sb.getJscall())){
	    		webview.addJavascriptInterface(mMapService.get(serid), serid);
	    	}

	    }
		return sid;
	}
	
	// 获取对应的activity
	public a_2 getActivity(int sid){
		// Returns null when the sid is unknown or has been removed.
		synchronized (mLockmMapSidActivity) {
			return mMapSidActivity.get(sid);
		}
	}

	public List<Activity> getAllActivity() {
		synchronized (mLockmMapSidActivity) {
			// Builds a fresh list on each call, so changes to the list do not affect the map.
			List<Activity> listActivity = new ArrayList<Activity>();
			for (int i : mMapSidActivity.keySet()) {
				listActivity.add(mMapSidActivity.get(i));
			}
			return listActivity;
		}
	}


	/**
	 * Unknown ids return null. Singleton beans return the shared instance from load time; others
	 * return a new instance on every call, so callers must keep it if its state should persist.
	 */
	public ActivityProvider getService(String ser_id){
		if(!mMapServiceBean.containsKey(ser_id)){
			Logger2.error("ServiceManager", "获取ID为："+ser_id+"的服务失败!");
			logger.error("ServiceManager,获取ID为："+ser_id+"的服务失败,MapSize:"+mMapService.size()+",this="+this);

			return null;
		}
		if("1".equals(mMapServiceBean.get(ser_id).getSingleton())){
			if(!mMapService.containsKey(ser_id)){
				Logger2.error("ServiceManager", "获取ID为："+ser_id+"的服务实例失败!");
				return null;
			}
			if(logger.isDebugEnabled()){
				logger.debug("ServiceManager,获取ID为："+ser_id+"的服务，返回："+
						mMapService.get(ser_id)+",MapSize:"+mMapService.size()+",this="+this);
			}
			return mMapService.get(ser_id);
		}else{
			ServiceBean sb = mMapServiceBean.get(ser_id);
			try {
				@SuppressWarnings("rawtypes")
				Class c = Class.forName(sb.getClassname());
				return  (ActivityProvider)c.newInstance();
			} catch (ClassNotFoundException e){
				Logger2.error("ServiceManager", "根据配置无法找到类："+sb.getClassname());
				return null;
			}catch(Exception e){
				Logger2.error("ServiceManager", "根据配置创建service失败："+sb.getClassname());
				return null;
			}
		}
		
	}
	
	public WebView getWebView(int sid){
		return mMapSidWebView.get(sid);
	}
	
	public void removeActivity(Activity activity){
		// Compares by identity and removes only the first match; removing while iterating keySet
		// works because ConcurrentHashMap iterators do not throw ConcurrentModificationException.
		for(int i:mMapSidActivity.keySet()){
			if (mMapSidActivity.get(i)==activity) {
				mMapSidActivity.remove(i);
				break;
			}
		}
	}

	//只保留首页activity，其他全部清除
	public void removeAllActivity(){
		//获取首页面activity
		WindowActivity appMainActivity = (WindowActivity) mMapSidActivity.get(1);
		// If nothing is stored under sid 1, appMainActivity is null and every entry differs from
		// it, so all entries are removed; WebViews in mMapSidWebView stay in place.
		synchronized (mLockmMapSidActivity) {
			for(int i:mMapSidActivity.keySet()){
				if (mMapSidActivity.get(i)!=appMainActivity) {
					mMapSidActivity.remove(i);
				}
			}
		}
	}
	
	/**
	 * Removes only the first WebView matched by identity, as removeActivity does for activities.
	 */
	public void removeWebView(WebView wv){
		for(int i:mMapSidWebView.keySet()){
			if (mMapSidWebView.get(i)==wv) {
				mMapSidWebView.remove(i);
				break;
			}
		}
	}
	
}
