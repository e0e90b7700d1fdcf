/*
 * Shared request settings: the HTTPS prefix that routes requests, mutable flags and timestamps,
 * and cache timeouts in milliseconds.
 */
package com.prirazo.yuepark.http;

public class Constants {
	public static final String HTTPS_FLAG = "https://";
	
	/**
	 * 公共web请求开关
	 */
	public static boolean GET_HTML_URL = false;
	
	public static long SERVER_TIME_STAMP = 0;  //  获取服务器端的 同步时间戳
	public static long LOGIN_TIME_STAMP = 0;     //  登陆的时间戳
	 
	/** WIFI缓存配置时间 */
	public static final int CONFIG_CACHE_WIFI_TIMEOUT =5*60 * 60 * 1000;//5H
	/** 手机网络缓存配置时间，默认10个小时 */
	public static final int CONFIG_CACHE_MOBILE_TIMEOUT = 10 * 60*60*1000;//10h

 
}
