/*
 * Builds and reads packets for a TCP exchange made of a fixed-width text header followed by a JSON
 * body. The packet is itself a string map, and its action, method and jsonParam entries form the
 * body. toBytes writes the header marker, the VERSION constant and the body's UTF-8 byte count,
 * pads the header to headerLength characters, and then appends the JSON. On the receiving side
 * parse reads only the header, so the caller must then read getBodyLength bytes of body;
 * getTotalLength gives header plus body.
 */
package com.dorvotra.powerapp.net;

import com.google.gson.Gson;

import app.ui.Logger2;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TcpPack extends HashMap<String, String>
{
	public static final long serialVersionUID = 7505087467065900340L;
	public static String VERSION = "1.0";

	public int bodyLength = 0;
	public String version = VERSION;

	/**
	 * Every header starts with this marker, and parse rejects anything else.
	 */
	public static String headerMark = "[[@#$%]]";
	/**
	 * Fixed header width in characters; toBytes pads with spaces up to it, and getTotalLength adds
	 * it to the body length.
	 */
	public static int headerLength = 24;
	
	public Logger log;
	
	
	public TcpPack() {
		this.log = LoggerFactory.getLogger(TcpPack.class);
	}

	public static void main(String args[])
	{
		TcpPack pack = new TcpPack();
		pack.setBodyLength(12);
		pack.version = "1.0";
		Gson g = new Gson();
		String json = g.toJson(pack);
		System.out.println(json);
		
	}
	public int getBodyLength() 
	{
		return this.bodyLength;
	}
		
	public String getJsonParam()
	{
		return this.get("jsonParam");
	}
	
	public byte[] toBytes()
	{
		StringBuffer buf = new StringBuffer("");
		buf.append(headerMark);
		buf.append("/");
		buf.append(VERSION);
		buf.append("/");
		Gson g = new Gson();
		String str = g.toJson(this);
		try {
			// The length is counted in UTF-8 bytes rather than characters, so the reader can size
			// its body read.
			int l = str.getBytes("utf-8").length;
			buf.append(l);
			buf.append("/");
		} catch (UnsupportedEncodingException e) {
			Logger2.logException(e);
		}
		
		// Example: the marker (8) plus "/1.0/" (5) plus "37/" (3) is 16 characters, so 8 spaces
		// follow to reach 24.
		while(buf.length()<this.headerLength) {
			buf.append(" ");
		}
		buf.append(str);
		byte[] sRet = null;
		try {
			sRet = buf.toString().getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			Logger2.logException(e);
		}
		return sRet;
	}

	public String getAction() 
	{
		return this.get("action");
	}
	public String getMethod() 
	{
		return this.get("method");
	}

	public int getTotalLength() {
		return this.bodyLength+this.headerLength;
	}
	

	public void setJsonParam(String jsonParam) {
		this.put("jsonParam",jsonParam);
	}
	public void setBodyLength(int length) {
		this.bodyLength = length;
	}
	public void setAction(String action) {
		this.put("action",action);
		
	}
	public void setMethod(String method) {
		this.put("method",method);
	}
	
	/**
	 * head must be at least as long as the marker or substring throws. Splitting on "/" yields the
	 * marker, the version, the body length and then the padding.
	 */
	public static TcpPack parse(String head) 
	{
		Logger log = LoggerFactory.getLogger(TcpPack.class);
		if(!TcpPack.headerMark.equals(head.substring(0,TcpPack.headerMark.length())))
		{
			log.debug("收到数据包，但是包头错误!"+head);
			return null;
		}
		String[] params = head.split("/");
		if(params.length<3)
		{
			log.debug("收到数据包，但是包头错误!"+head);
			return null;
		}
		TcpPack pack = new TcpPack();
		pack.version = params[1];
		// Throws NumberFormatException if the length field is not a plain integer.
		pack.setBodyLength(Integer.parseInt(params[2]));
		return pack;
	}
	

}
