/*
 * Fills a grid or list with count ImageView cells that show the drawable picid, except at fixed
 * positions that stay blank. getView builds a cell only when no recycled view is offered, sizing
 * it with dtp.dip, and on every call sets or clears the image by position.
 */
package com.renleria.dev.fitfix.app.util;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.framework.util.DiptoPx;

public class ImageAdapter extends BaseAdapter {

	private Context mcontext;

	private int picid;

	/**
	 * getItem cycles through this array by position modulo its length; with its one entry every
	 * position returns R.color.green.
	 */
	private int[] pics = { R.color.green};

	/**
	 * Returned by getCount; setCount changes it but does not notify observers, so the caller
	 * refreshes the view.
	 */
	private int count;

	private boolean toohigh = false;

	public ImageAdapter(Context context, int id, int count, boolean toohigh) {
		this.mcontext = context;
		this.picid = id;
		this.count = count;
		this.toohigh = toohigh;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return pics[position % pics.length];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	DiptoPx dtp = new DiptoPx();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			int width = dtp.dip(mcontext, 7);
			int height = dtp.dip(mcontext, 5);
			// On a display exactly 1024 pixels tall the cell uses dtp.dip values for 8 and 6
			// instead of 7 and 5.
			if (1024 == this.mcontext.getResources().getDisplayMetrics().heightPixels) {
				width = dtp.dip(mcontext, 8);
				height = dtp.dip(mcontext, 6);
			}
			imageView = new ImageView(mcontext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(width, height));
			imageView.setAdjustViewBounds(false);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			Log.i("======ImageView", width + ",," + height);
			// Padding equals the cell width and height on each side and is set only on creation;
			// recycled views keep it.
			imageView.setPadding(width, height, width, height);
		} else {
			imageView = (ImageView) convertView;
		}
		// Positions 1, 2, 3, 6, 7 and 11 are cleared, which also drops an image a recycled view
		// still holds; e.g. position 4 shows picid, position 6 shows nothing.
		if (position != 1 && position != 2 && position != 3 && position != 6
				&& position != 7 && position != 11) {
			imageView.setImageResource(picid);
		} else {
			imageView.setImageDrawable(null);
		}

		return imageView;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
