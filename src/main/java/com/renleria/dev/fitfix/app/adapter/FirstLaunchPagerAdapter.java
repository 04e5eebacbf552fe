/*
 * Pages through a fixed set of views endlessly: the count is Integer.MAX_VALUE and getRealPos
 * folds each pager position onto the list by modulo.
 */
package com.renleria.dev.fitfix.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.renleria.dev.fitfix.app.widget.FirstLaunchPageView;

import java.util.List;

public class FirstLaunchPagerAdapter extends PagerAdapter{  
    private List<FirstLaunchPageView> mListViews; 
    
    public FirstLaunchPagerAdapter(List<FirstLaunchPageView> listViews) {
        this.mListViews = listViews;
    }  
  
    public int getCount() { 
    	return mListViews==null?0:Integer.MAX_VALUE;  
    }  
  
    public boolean isViewFromObject(View view, Object object) {  
        return (view == object);
    } 
  
    public Object instantiateItem(ViewGroup container, int position) { 
    	// destroyItem removes nothing, so a view may still be attached when its page comes back;
    	// addView then throws and the catch ignores it.
    	try{
    		container.addView(mListViews.get(getRealPos(position)));  
    	}catch(Exception e){}
        return mListViews.get(getRealPos(position));  
    }  
  
    public void destroyItem(ViewGroup container, int position, Object object) {  
    }

	/**
	 * With 3 views, position 7 maps to 1; an empty non-null list would divide by zero.
	 */
	public int getRealPos(int pos) {
		return mListViews==null?0:pos%mListViews.size();
	}  
 
}
