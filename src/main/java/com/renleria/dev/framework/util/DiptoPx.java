package com.renleria.dev.framework.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DiptoPx {

	   /**
	    * Holds the last result and is overwritten by each call on this instance.
	    */
	   private float pixels = 0;

	   /**
	    * Converts a dp value, first scaled down by 1.5, to device specific pixels.
	    * 
	    * @param context Context to get resources and device specific display metrics
	    * @param dp A value in dp (Device independent pixels) unit
	    * @return The pixel value, truncated to an int
	    */
	   public int dip(Context context, float dp){
	      // The input is divided by 1.5 first: 30 dp becomes 20 dp, which is 60 px at density 3.0.
	      float dpw = (float) (dp/1.5);
	      Resources r = context.getResources();
	      pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,   
	    		  dpw ,r.getDisplayMetrics());
	      return (int) pixels;
	   }

	   /**
	    * Same conversion as {@link #dip(Context, float)} for an int value.
	    * 
	    * @param context Context to get resources and device specific display metrics
	    * @param px The value to convert, scaled down by 1.5 before conversion
	    * @return The pixel value, truncated to an int
	    */
	   public int dip(Context context, int px){
	      // Dividing by the double 1.5 avoids integer truncation: 3 becomes 2.0 before conversion.
	      float pxw = (float) (px/1.5);
		   Resources r = context.getResources();
	      pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,   
	    		  pxw ,r.getDisplayMetrics());
	      return (int) pixels;
	   }

}
