/*
 * One push message as Gson maps it from JSON, read by PushServiceProc to build a notification.
 */
package com.dorvotra.powerapp.sysservice;

public class NotifyBean {
	/**
	 * Parsed with Integer.parseInt and used as the notification id, so it must be numeric, and a
	 * later message of the same type replaces the earlier notification.
	 */
	public String notifytype;//消息类型
	/**
	 * A count above 1 makes the polling loop show a summary with this count and typename instead
	 * of msg.
	 */
	public long jsq;//记录条数
	public String msgtitle;
	public String msg;
	public String msgparam;
	public String typename;
	
	public long getJsq() {
		return jsq;
	}
	public String getMsg() {
		return msg;
	}
	public String getMsgparam() {
		// A null value becomes "", which notifyMsg treats the same as null: no JSON is parsed and
		// the splash screen opens.
		return msgparam==null ? "" : msgparam;
	}
	public String getMsgtitle() {
		return msgtitle;
	}
	public String getNotifytype() {
		return notifytype;
	}
	public String getTypename() {
		return typename;
	}
	public void setJsq(long jsq) {
		this.jsq = jsq;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setMsgparam(String msgparam) {
		this.msgparam = msgparam;
	}
	public void setMsgtitle(String msgtitle) {
		this.msgtitle = msgtitle;
	}
	public void setNotifytype(String notifytype) {
		this.notifytype = notifytype;
	}
	public void setTypename(String typename) {
		this.typename = typename;
	}
	
}
