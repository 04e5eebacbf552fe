/*
 * Describes one image to load: its URL, an optional key, whether to use a cache and save to SD, a
 * pixel limit and a preload flag, plus a slot for the loaded Bitmap. Identity is the URL alone, so
 * hashCode and equals treat two requests for the same URL as one regardless of key or options.
 */
package com.renleria.dev.framework.imgload;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ImageInfo implements Serializable
{
    private static final long serialVersionUID = -8917568911920130151L;
    private String key;
    private String url;
    private boolean useCache; 
    private boolean save2SD;
    private int maxSizeInPixel; 
    private Bitmap bm;
    private boolean isPreload;
    
    /**
     * The URL-only and URL-with-limit constructors leave key null and set both useCache and
     * save2SD to true. When no limit is given, Integer.MAX_VALUE is used.
     */
    public ImageInfo(String url)
    {
        this(url, true, true, Integer.MAX_VALUE);
    }
    
    public ImageInfo(String url, int maxSizeInPixel)
    {
        this(url, true, true, maxSizeInPixel);
    }
    
    public ImageInfo(String url, boolean useCache, boolean save2SD, int maxSizeInPixel)
    {
        // A null URL becomes "", which keeps hashCode and equals free of null checks; as a result,
        // all instances built from a null URL compare equal.
        if (url == null)
        {
            this.url = "";
        }
        else
        {
            this.url = url;
        }
        this.useCache = useCache;
        this.save2SD = save2SD;
        this.maxSizeInPixel = maxSizeInPixel;
    }
    
    /**
     * Every constructor taking a key sets both flags to true unless told otherwise. isPreload
     * stays false unless the six-argument constructor or setPreload sets it.
     */
    public ImageInfo(String key, String url)
    {
        this(key, url, true, true, Integer.MAX_VALUE);
    }
    
    public ImageInfo(String key, String url, boolean isPreload)
    {
        this(key, url, true, true, Integer.MAX_VALUE, isPreload);
    }
    
    public ImageInfo(String key, String url, int maxSizeInPixel)
    {
        this(key, url, true, true, maxSizeInPixel);
    }
    
    public ImageInfo(String key, String url, boolean useCache, boolean save2SD, int maxSizeInPixel)
    {
        if (url == null)
        {
            this.url = "";
        }
        else
        {
            this.url = url;
        }
        this.key = key;
        this.useCache = useCache;
        this.save2SD = save2SD;
        this.maxSizeInPixel = maxSizeInPixel;
    }
    
    public ImageInfo(String key, String url, boolean useCache, boolean save2SD, int maxSizeInPixel, boolean isPreload)
    {
        if (url == null)
        {
            this.url = "";
        }
        else
        {
            this.url = url;
        }
        this.key = key;
        this.useCache = useCache;
        this.save2SD = save2SD;
        this.maxSizeInPixel = maxSizeInPixel;
        this.isPreload = isPreload;
    }
    
    public String getKey()
    {
        return key;
    }
    
    public String getUrl()
    {
        return url;
    }
    
    public boolean useCache()
    {
        return this.useCache;
    }
    
    public boolean save2SD()
    {
        return this.save2SD;
    }
    
    public int getMaxSize()
    {
        return this.maxSizeInPixel;
    }
    
    public void setBitmap(Bitmap bm)
    {
        this.bm = bm;
    }
    
    public Bitmap getBitmap()
    {
        return bm;
    }
    
    public boolean isPreload()
    {
        return isPreload;
    }

    public void setPreload(boolean isPreload)
    {
        this.isPreload = isPreload;
    }
    
    @Override
    public int hashCode()
    {
        // Hash and equality use only url, so changing the preload flag or the stored Bitmap does
        // not move an instance within a hash-based collection.
        return url.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof ImageInfo)
        {
            ImageInfo info = (ImageInfo) obj;
            return url.equals(info.getUrl());
        }
        // obj is not an ImageInfo here, so the inherited identity check always returns false,
        // including for null.
        return super.equals(obj);
    }
}
