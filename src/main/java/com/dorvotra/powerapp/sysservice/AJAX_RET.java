package com.dorvotra.powerapp.sysservice;

import com.google.gson.Gson;

/**
 * JSON reply envelope: retCode, msg and data (itself a JSON string). The local database answers
 * retCode "1" for an error; the push server sends "1" with data for a delivery.
 */
public class AJAX_RET {
	public String retCode = "0";
	public String msg = "";
	public String data = "";

	public String getRetCode() {
		return retCode;
	}

	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getData() {
		return data;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}
}
