/*
 * Keeps a static reference to the running Application once onCreate runs, so code without a
 * Context can reach one. Both getters return that same instance and throw if the class was never
 * started as the app's Application.
 */
package com.renleria.dev.framework.util;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
	 private static MyApplication myApplication;  
	   
	    public static Context getAppContext() {  
	        if (myApplication ==null)
	        {
	            throw new RuntimeException("Please AndroidManifest. XML configuration MyApplication");
	        }
	        return myApplication;  
	    }  
	    
	    public static Application getApp() {  
	        if (myApplication ==null)
	        {
	            throw new RuntimeException("Please AndroidManifest. XML configuration MyApplication");
	        }
	        return myApplication;  
	    }  
	      
	    @Override  
	    public void onCreate() {  
	        // Until this assignment runs, both getters throw.
	        myApplication = this;  
	    }  

}
