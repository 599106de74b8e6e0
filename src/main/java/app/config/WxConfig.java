/*
 * Holds the WeChat application identifier as a shared static constant.
 */
package app.config;

/**
 * 微信配置
 */
public class WxConfig {

	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	
}
