/*
 * Payload of one polling reply: the delay in seconds before the next poll and the messages to
 * show, which may be null.
 */
package com.dorvotra.powerapp.sysservice;

import java.util.List;

public class NotifyRet {
	public long delay;
	public List<NotifyBean> msglist;

	public long getDelay() {
		return delay;
	}

	public List<NotifyBean> getMsglist() {
		return msglist;
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	public void setMsglist(List<NotifyBean> msglist) {
		this.msglist = msglist;
	}

}
