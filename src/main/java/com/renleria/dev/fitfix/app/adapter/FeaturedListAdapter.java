/*
 * Shows featured items as rows, with one item per row in portrait and two side by side otherwise,
 * and builds each row as a fresh FeatureLineView. A row position maps to an item index, and each
 * item view gets a listener that takes its image from the loader's cache or asks the loader to
 * fetch it. Bitmaps shown from the cache are tracked by item index in mBitmaps so they can be
 * recycled. All of them are recycled when the list is replaced, and those far from the current
 * index when decoding runs out of memory. Tapping an item hands the new fragment to
 * currentFragment.
 */
package com.renleria.dev.fitfix.app.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.view.CanBackFragment;
import com.renleria.dev.fitfix.app.widget.FeatureItemView;
import com.renleria.dev.fitfix.app.widget.FeatureLineView;
import com.renleria.dev.framework.imgload.AsyncImageLoader;
import com.renleria.dev.framework.imgload.ImageInfo;
import com.renleria.dev.framework.model.MapEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class FeaturedListAdapter extends BaseAdapter {
	private List<MapEntity> list = new ArrayList<MapEntity>();
	private Context mContext;
	private AsyncImageLoader asyncImageLoader = null;
	private CanBackFragment currentFragment;
	/**
	 * Keyed by item index, not row; written from the image listeners and cleared by the two
	 * release methods.
	 */
	private ConcurrentMap<Integer, Bitmap> mBitmaps = new ConcurrentHashMap<Integer, Bitmap>();
	
	/**
	 * Half-width of the index window kept on out-of-memory, and also the step at which that
	 * cleanup runs.
	 */
	private static final int MAX_IMAGE_CACHE = 10;

	public FeaturedListAdapter(AsyncImageLoader.IImageLoadCallback mCallBack, Context c,
			CanBackFragment currentFragment, List<MapEntity> list) {
		mContext = c;
		this.currentFragment = currentFragment;
		this.list = list;
		asyncImageLoader = new AsyncImageLoader(mCallBack, 10, 20);
	}

	public void setList(List<MapEntity> l) {
		// Recycles the old list's bitmaps first so none outlive the list they were drawn for.
		releaseAllBitmaps();
		this.list = l;
	}

	/**
	 * For example, 5 items give 5 rows in portrait and 3 in landscape, with the last landscape row
	 * holding one item.
	 */
	public int getCount() {
		Configuration configuration = mContext.getResources()
				.getConfiguration();
		int ori = configuration.orientation;
		if (ori == Configuration.ORIENTATION_PORTRAIT) {
			return list.size();
		} else {
			// two items per line; an odd last item gets a line of its own
			return (list.size() + 1) / 2;
		}

	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * True for every index but the last; callers pass only indexes within the list, so it tells
	 * whether a right-hand partner exists.
	 */
	private boolean hasNext(int location) {
		if (location != (list.size() - 1)) {
			return true;
		} else {
			return false;
		}

	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.d("FeaturedListAdapter", "getView-----getView");

		boolean isPortrait = true;
		Configuration configuration = mContext.getResources()
				.getConfiguration();
		int ori = configuration.orientation;
		if (ori == Configuration.ORIENTATION_PORTRAIT) {
			isPortrait = true;
		} else {
			isPortrait = false;
		}

		// convertView is not reused; each call builds a new row view.
		FeatureLineView view = new FeatureLineView(mContext, isPortrait);

		// In landscape, row n starts at item 2n, so row 2 shows items 4 and 5.
		final int location = isPortrait ? position : (position << 1);
		view.getFirstView().setImageLoadListener(new FeatureItemView.ImageLoad() {
		public void imageLoad(final FeatureItemView featureItem,final String imageUrl) {
			try{
				Bitmap bmp = asyncImageLoader.getBitmapFromCache(imageUrl);
				if (null != bmp) {
					mBitmaps.put(location, bmp);
					featureItem.getFeatured_list_view_image()
							.setImageBitmap(bmp);
				}
				else{
					// On a miss the URL serves as both fields of the ImageInfo, and the result
					// comes back through the callback passed to the constructor, not through this
					// listener.
					asyncImageLoader.loadImage(new ImageInfo(imageUrl,imageUrl));
				}
			}catch(OutOfMemoryError e){
				e.printStackTrace();
				releaseBitmapsRange(location);
			}
		}
		});
		
		view.getFirstView().setForwardListener(
			new FeatureItemView.Forward2OtherFragment() {
				public void forward(CanBackFragment oFragment) {
					forward2OtherFragment(oFragment,
						R.id.featured_frame);
				}
			});

		// The second slot gets listeners only when an item follows; with 5 items, row 2 holds item
		// 4 alone and its second view gets none.
		if (!isPortrait && hasNext(location)) {
			view.getSecondView().setImageLoadListener(new FeatureItemView.ImageLoad() {
                 public void imageLoad(final FeatureItemView featureItem,final String imageUrl) {
					try{
						Bitmap bmp = asyncImageLoader.getBitmapFromCache(imageUrl);
						if (null != bmp) {
							mBitmaps.put(location+1, bmp);
							featureItem.getFeatured_list_view_image().setImageBitmap(bmp);
						}
						else{
						    asyncImageLoader.loadImage(new ImageInfo(imageUrl,imageUrl));
						}
					}catch(OutOfMemoryError e){
						e.printStackTrace();
						releaseBitmapsRange(location+1);
					}
				}
			});
			
			view.getSecondView().setForwardListener(
					new FeatureItemView.Forward2OtherFragment() {
						public void forward(CanBackFragment oFragment) {
							forward2OtherFragment(oFragment,
									R.id.featured_frame);
						}
					});
		}

		if (isPortrait) {
			view.setMapEntity(list.get(location));
		} else {
			view.setMapEntity(list.get(location),
					hasNext(location) ? list.get(location + 1) : null);
		}
		return view;
	}

	private void forward2OtherFragment(CanBackFragment fragment,
			int FragmentLayoutId) {

		currentFragment.switchContent(fragment, false);
	}

	public void releaseAllBitmaps() {
		Log.d("releaseAllBitmaps====", "releaseAllBitmaps");
		Bitmap bitmap;
		Set<Integer> keys = mBitmaps.keySet();
		// ConcurrentHashMap's key set allows removal while iterating, so entries can be dropped
		// inside the loop.
		for (Integer i : keys) {
			bitmap = mBitmaps.get(i);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			mBitmaps.remove(i);
		}
	}

	private void releaseBitmapsRange(int position) {
		Bitmap bitmap;

		// Acts only at index 0 or a multiple of MAX_IMAGE_CACHE: 15 does nothing, while 20
		// recycles and removes every key outside 10 to 30. Negative indexes also pass, though the
		// listeners never produce them.
		if (position > 0 && position % MAX_IMAGE_CACHE != 0) {
			//not releas;
		} else {
			Set<Integer> keys = mBitmaps.keySet();
			for (Integer i : keys) {
				if (i >= (position - MAX_IMAGE_CACHE)
						&& i <= (position + MAX_IMAGE_CACHE)) {
					continue;
				}
				if (mBitmaps.containsKey(i)) {
					bitmap = mBitmaps.get(i);
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
					mBitmaps.remove(i);
				}
			}
		}
	}

	static class ViewHolder {

		public ImageView featured_list_view_image;
		public ImageView featured_list_view_image_button;
		public TextView featrued_item_type;
		public TextView featrued_item_decription;
		public String nid;
		public String type;

	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
