/*
 * Describes one download request: the url (null is stored as ""), an optional key used as the
 * cache subfolder, the cache and save flags, a maximum size, a preload flag, and a slot for a
 * decoded Bitmap. Shorter constructors chain to longer ones, defaulting useCache and save2SD to
 * true and the maximum size to Integer.MAX_VALUE; isPreload stays false unless it is passed.
 * Equality and hashing use only the url, so the loader's queue treats requests with the same url
 * as one, whatever their key or flags.
 */
package com.renleria.dev.framework.resourceload;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 封装所需要请求图片的信息
 */
public class ResourceInfo implements Serializable{
	private static final long serialVersionUID = -2050951879497548810L;
	private boolean isPreload;
	private String url;
	private boolean useCache;
	private boolean save2SD;
	private int maxSizeInPixel;
	private String key;
	private Bitmap bm;

	public ResourceInfo(String url) {
		this(url, true, true, Integer.MAX_VALUE);
	}

	/**
	 * @param url
	 * @param maxSizeInPixel
	 */
	public ResourceInfo(String url, int maxSizeInPixel) {
		this(url, true, true, maxSizeInPixel);
	}
	
	/**
	 * Url-only constructors leave key null; when such a request is downloaded, StringBuffer.append
	 * writes null as the text "null" in the cache path.
	 */
	public ResourceInfo(String url, boolean useCache, boolean save2SD, int maxSizeInPixel) {
		if (url == null) {
			url = "";
		}
		this.url = url;
		this.useCache = useCache;
		this.save2SD = save2SD;
		this.maxSizeInPixel = maxSizeInPixel;
	}

	
	public ResourceInfo(String localPath, String url) {
		this(localPath, url, true, true, Integer.MAX_VALUE);
	}
	public ResourceInfo(String localPath, String url, boolean isPreload) {
		this(localPath, url, true, true, Integer.MAX_VALUE, isPreload);
	}
	
	/**
	 * @param url
	 * @param maxSizeInPixel
	 */
	public ResourceInfo(String localPath, String url, int maxSizeInPixel) {
		this(localPath, url, true, true, maxSizeInPixel);
	}
	
	public ResourceInfo(String localPath, String url, boolean useCache, boolean save2SD, int maxSizeInPixel) {
		// Replacing null with the empty string lets hashCode and equals call methods on url
		// without a null check.
		if (url == null) {
			url = "";
		}
		this.url = url;
		this.key = localPath;
		this.useCache = useCache;
		this.save2SD = save2SD;
		this.maxSizeInPixel = maxSizeInPixel;
	}
	public ResourceInfo(String localPath, String url, boolean useCache, boolean save2SD, int maxSizeInPixel, boolean isPreload) {
		if (url == null) {
			url = "";
		}
		this.url = url;
		this.key = localPath;
		this.useCache = useCache;
		this.save2SD = save2SD;
		this.maxSizeInPixel = maxSizeInPixel;
		this.isPreload = isPreload;
	}

	/**
	 * Getter of the resource key;
	 * @return
	 */
	public String getKey() {
		return key;
	}
	/**
	 * Getter of the resource url;
	 * @return
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * getter of the flag indicated whether to load image in cache.
	 * @return
	 */
	public boolean useCache() {
		return useCache;
	}
	
	/**
	 * getter of the flag indicated whether to save image to SD.
	 * @return
	 */
	public boolean save2SD() {
		return save2SD;
	}

	public int getMaxSize() {
		return maxSizeInPixel;
	}
	
	public void setBitmap(Bitmap bm) {
		this.bm = bm;
	}
	
	public Bitmap getBitmap() {
		return bm;
	}

	public boolean isPreload() {
		return isPreload;
	}

	public void setPreload(boolean isPreload) {
		this.isPreload = isPreload;
	}

	/**
	 * Consistent with equals, because both use only the url.
	 */
	public int hashCode() {
		return this.url.hashCode();
	}

	/**
	 * A null or non-ResourceInfo argument falls back to Object identity, so the result is false
	 * for any other object.
	 */
	public boolean equals(Object o) {
		boolean result = true;
		if (o instanceof ResourceInfo) {
			ResourceInfo r = (ResourceInfo) o;
			result = this.url.equals(r.getUrl());
		} else {
			result = super.equals(o);
		}
		return result;
	}

}
