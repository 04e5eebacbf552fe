/*
 * Lays out a list of routine entries in rows of two items in portrait or three in landscape, each
 * row a new RoutineLineView whose item views receive their MapEntity and an image-load listener.
 * Rows are indexed by position and list entries by location, which is position times two or three,
 * so getCount is the entry count divided by the row width, rounded up. Each listener takes a
 * thumbnail from the AsyncImageLoader cache or queues a load. It records the bitmaps it shows in
 * mBitmaps by list index, so setList and out-of-memory handling can recycle them.
 */
package com.renleria.dev.fitfix.app.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renleria.dev.fitfix.app.widget.RoutineItemView;
import com.renleria.dev.fitfix.app.widget.RoutineLineView;
import com.renleria.dev.framework.imgload.AsyncImageLoader;
import com.renleria.dev.framework.imgload.ImageInfo;
import com.renleria.dev.framework.model.MapEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class RoutinesListAdapter extends BaseAdapter {

	// 缓存图片限制
	private static final int MAX_IMAGE_CACHE = 10;
	
	// 页面数据集合
	private List<MapEntity> list = new ArrayList<MapEntity>();

	private Context mContext;

	// 图片加载器
	private AsyncImageLoader asyncImageLoader = null;

	/**
	 * Keys are list indices, not row positions, so the release range of MAX_IMAGE_CACHE counts
	 * items rather than rows.
	 */
	private ConcurrentMap<Integer, Bitmap> mBitmaps = new ConcurrentHashMap<Integer, Bitmap>();
	
	/**
	 * 构造函数
	 * 
	 * @param callback
	 *            图片加载器回调接口
	 * @param context
	 *            上下文
	 */
	public RoutinesListAdapter(AsyncImageLoader.IImageLoadCallback callback, Context context,
			List<MapEntity> list) {
		mContext = context;
		this.list = list;
		asyncImageLoader = new AsyncImageLoader(callback, 10, 20);
	}
	
	@Override
	public int getCount() {
		Configuration configuration = mContext.getResources()
				.getConfiguration();
		int ori = configuration.orientation;
		if (ori == Configuration.ORIENTATION_PORTRAIT) {
			// Rounds up so a partly filled last row is still shown; e.g. 5 entries give 3 rows in
			// portrait and 2 in landscape.
			return list.size() / 2 + ((list.size() % 2 > 0 ? 1 : 0));
		} else {
			return list.size() / 3 + ((list.size() % 3 > 0 ? 1 : 0));
		}
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setList(List<MapEntity> list) {
		// Recycles the bitmaps recorded for the old list before replacing it, and does not refresh
		// the view itself.
		releaseAllBitmaps();
		this.list = list;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Only the first row takes the distinct layout chosen by the true flag passed to
		// RoutineLineView.
		return position == 0 ? 0 : 1;
	}

	private boolean hasNext(int location) {
		// True while an item follows this index, so an index at or past the end has none.
		return location < list.size() - 1;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.d("getView====", String.valueOf(position));
		boolean isPortrait;
		Configuration configuration = mContext.getResources()
				.getConfiguration();
		int ori = configuration.orientation;
		if (ori == Configuration.ORIENTATION_PORTRAIT) {
			isPortrait = true;
		} else {
			isPortrait = false;
		}
		RoutineLineView view;
		// A new RoutineLineView is built on every call, so convertView is never reused.
		if (getItemViewType(position) == 0) {
			view = new RoutineLineView(mContext, true, isPortrait);
		} else {
			view = new RoutineLineView(mContext, false, isPortrait);
		}
		// First list index in this row; e.g. row 2 starts at index 4 in portrait and at index 6 in
		// landscape.
		final int location = isPortrait ? position * 2 : position * 3;
		view.getFirstView().setImageLoadListener(
				new RoutineItemView.ImageLoad() {
					@Override
					public void imageLoad(final RoutineItemView view,
							String url) {
						// On a cache hit the bitmap is stored under this item's list index and
						// shown; a miss queues a load by url, and memory exhaustion frees the
						// entries far from this index.
						try {
							Bitmap bm = asyncImageLoader
									.getBitmapFromCache(url);
							if (bm != null) {
								mBitmaps.put(location, bm);
								view.getList_image().setImageBitmap(bm);
							} else {
								asyncImageLoader.loadImage(new ImageInfo(url,
										url));
							}
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							releaseBitmapsRange(location);
						}
					}
				});
		
		// The second item gets its listener only when an entry follows location.
		if (hasNext(location)) {
			view.getSecondView().setImageLoadListener(
					new RoutineItemView.ImageLoad() {
						@Override
						public void imageLoad(final RoutineItemView view, String url) {
							try {
								Bitmap bm = asyncImageLoader
										.getBitmapFromCache(url);
								if (bm != null) {
									mBitmaps.put(location + 1, bm);
									view.getList_image().setImageBitmap(bm);
								} else {
									asyncImageLoader.loadImage(new ImageInfo(url, url));
								}
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
								releaseBitmapsRange(location + 1);
							}
						}
					});
		}
		
		if (!isPortrait && hasNext(location)) {
			view.getThirdView().setImageLoadListener(
					new RoutineItemView.ImageLoad() {
						@Override
						public void imageLoad(final RoutineItemView view, String url) {
							try {
								Bitmap bm = asyncImageLoader
										.getBitmapFromCache(url);
								if (bm != null) {
									mBitmaps.put(location + 2, bm);
									view.getList_image().setImageBitmap(bm);
								} else {
									asyncImageLoader.loadImage(new ImageInfo(url, url));
								}
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
								releaseBitmapsRange(location + 2);
							}
						}
					});
		}
		
		if (isPortrait) {
			// Slots past the end of the list get null; e.g. with 5 entries in portrait, row 2
			// binds index 4 and null.
			view.setMapEntity(list.get(location),
					hasNext(location) ? list.get(location+1) : null);
		} else {
			view.setMapEntity(list.get(location),
					hasNext(location) ? list.get(location+1) : null,
					hasNext(location+1) ? list.get(location+2) : null);
		}
		
		return view;
	}

	/**
	 * 释放所有缓存图片
	 */
	public void releaseAllBitmaps() {

		Log.d("releaseAllBitmaps====", "releaseAllBitmaps");

		// Recycles each recorded bitmap that is not already recycled and empties the map.
		Set<Integer> keys = mBitmaps.keySet();
		Iterator<Integer> iterator = keys.iterator();
		while (iterator.hasNext()) {
			Integer i = iterator.next();
			Bitmap bitmap = mBitmaps.get(i);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			mBitmaps.remove(i);
		}
	}
	
	/**
	 * 选择性释放图片
	 * 
	 * @param position
	 */
	private void releaseBitmapsRange(int position) {
		// Acts only at index 0 or below, or at a multiple of 10, and recycles the recorded bitmaps
		// more than 10 indices away; e.g. at index 30 those for 20 to 40 stay, while at index 25
		// nothing is freed.
		if (position <= 0 || position % MAX_IMAGE_CACHE == 0) {
			Set<Integer> keys = mBitmaps.keySet();
			Iterator<Integer> iterator = keys.iterator();
			while (iterator.hasNext()) {
				Integer i = iterator.next();
				if ((i < position - MAX_IMAGE_CACHE || i > position
						+ MAX_IMAGE_CACHE)
						&& mBitmaps.containsKey(i)) {
					Bitmap bitmap = mBitmaps.get(i);
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
					mBitmaps.remove(i);
				}
			}
		}
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
