/*
 * Shared constants for text encoding, a timeout, cache directories and their size limits.
 */
package com.renleria.dev.framework;

/**
 * 該類聲明系統中所有靜態變量
 */
public class ConfigProperties {

	public final static String ENCODING="UTF-8";
	public final static int TIMEOUT = 30*1000;
	
	public final static String PICS_DIR = "popsugar/cache/pics/";
	public final static long    PICS_MAX_BYTES  = 100*1024*1024;		//100M
	
	public final static String RESOURCE_RESOUCE_DIR = "fitfix/resouce/";
	/**
	 * Twice PICS_MAX_BYTES: 2 × 104857600 = 209715200 bytes.
	 */
	public final static long    RESOURCE_MAX_BYTES  = PICS_MAX_BYTES*2;		//200M
	
	public final static boolean LOGER_CLOSE = true;

}
