/*
 * Binds a list of workout entries to rows showing a thumbnail, heading, last-viewed date, a
 * three-line description, and optional delete and sync-status icons; each entry is a MapEntity
 * holding a nested workout MapEntity under key 100. getView reuses rows through a ViewHolder tag
 * and takes thumbnails from the AsyncImageLoader cache or queues a load. It records the bitmaps it
 * shows in mBitmaps, so setDataList and out-of-memory handling can recycle them. A row click opens
 * the detail either as DetailActivity or as a DetailFragment through the owning CanBackFragment,
 * depending on isFromResultActivity. The changeList4Download methods update each workout's status
 * value (key 10), persist it through WorkOutModel and refresh the list, and getView turns that
 * status into sync icons when the routines-detail flag is set.
 */
package com.renleria.dev.fitfix.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.model.ActivityModel;
import com.renleria.dev.fitfix.app.model.MyRoutinesModel;
import com.renleria.dev.fitfix.app.model.WorkOutModel;
import com.renleria.dev.fitfix.app.util.AnimUtils;
import com.renleria.dev.fitfix.app.util.FontUtils;
import com.renleria.dev.fitfix.app.view.CanBackFragment;
import com.renleria.dev.fitfix.app.view.DetailActivity;
import com.renleria.dev.fitfix.app.view.DetailFragment;
import com.renleria.dev.fitfix.app.view.RoutinesDetailListActivity;
import com.renleria.dev.framework.imgload.AsyncImageLoader;
import com.renleria.dev.framework.imgload.ImageInfo;
import com.renleria.dev.framework.model.MapEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ListAdapter extends BaseAdapter {
	/**
	 * Shared by all rows: the touch listener reassigns these two fields to whichever row was
	 * touched last.
	 */
	private ImageView convert_image;
	private ImageView bottom_line;

	/**
	 * Receives setNoWorkouts() when the last workout of a routine is deleted, so it must be set
	 * through setRoutinesDetailListActivity(RoutinesDetailListActivity) before any delete button
	 * is pressed.
	 */
	private RoutinesDetailListActivity routinesDetailListActivity;

	// 缓存图片限制
	private static final int MAX_IMAGE_CACHE = 10;

	// 是否是删除状态
	private boolean isDelete;

	// 是否是从ResultActivity
	private boolean isFromResultActivity;

	// 是否是从RoutinesDetailListActivity
	private boolean isRoutinesDetailListActivity;

	// 页面数据集合
	private List<MapEntity> list = new ArrayList<MapEntity>();

	private MyRoutinesModel myRoutinesModel;
	private WorkOutModel workOutModel;

	private Context mContext;

	// 图片加载器
	private AsyncImageLoader asyncImageLoader = null;

	// 加载动画
	private Animation operatingAnim;

	// 父类
	private CanBackFragment currentFragment;

	/**
	 * Maps a list position to the bitmap shown there so it can be recycled later; as a
	 * ConcurrentHashMap it lets the release loops remove entries while iterating its key set
	 * without a ConcurrentModificationException.
	 */
	private ConcurrentMap<Integer, Bitmap> mBitmaps = new ConcurrentHashMap<Integer, Bitmap>();

	/**
	 * 构造函数
	 * 
	 * @param callback
	 *            图片加载器回调接口
	 * @param context
	 *            上下文
	 * @param fragment
	 *            父类
	 */
	public ListAdapter(AsyncImageLoader.IImageLoadCallback callback, Context context,
			CanBackFragment fragment, List<MapEntity> list) {
		mContext = context;
		this.list = list;
		this.currentFragment = fragment;
		asyncImageLoader = new AsyncImageLoader(callback, 20, 20);
		isDelete = false;
		myRoutinesModel = new MyRoutinesModel();
		workOutModel = new WorkOutModel();

		// 初始化动画
		operatingAnim = AnimationUtils.loadAnimation(context, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
	}

	public void setRoutinesDetailListActivity(
			RoutinesDetailListActivity routinesDetailListActivity) {
		this.routinesDetailListActivity = routinesDetailListActivity;
	}

	/**
	 * 获得是否删除状态
	 * 
	 * @return
	 */
	public boolean isDelete() {
		return isDelete;
	}

	public boolean isFromResultActivity() {
		return isFromResultActivity;
	}

	public void setFromResultActivity(boolean isFromResultActivity) {
		this.isFromResultActivity = isFromResultActivity;
	}

	public boolean isRoutinesDetailListActivity() {
		return isRoutinesDetailListActivity;
	}

	/**
	 * Turns on the sync-status icon in getView; unlike the overload above, it takes a flag rather
	 * than the activity.
	 */
	public void setRoutinesDetailListActivity(
			boolean isRoutinesDetailListActivity) {
		this.isRoutinesDetailListActivity = isRoutinesDetailListActivity;
	}

	/**
	 * 设置是否删除状态
	 * 
	 * @param isDelete
	 */
	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
		// Unlike setDataList, toggling delete mode redraws the rows at once so the delete buttons
		// appear or disappear.
		notifyDataSetChanged();
	}

	public void setDataList(List<MapEntity> list) {
		// Recycles the bitmaps recorded for the old positions first, since the same positions in
		// the new list refer to other entries; callers must call notifyDataSetChanged themselves.
		releaseAllBitmaps();
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * change the Download status for download activity
	 */
	public synchronized void changeList4Download(int nid, int downloadType) {

		Log.d("changeList4Download====nid", String.valueOf(nid));
		Log.d("changeList4Download====downlaodType",
				String.valueOf(downloadType));

		// Finds the first entry whose workout nid (key 6) matches; the break stops there, so any
		// later entry with the same nid is left untouched.
		for (MapEntity item : list) {
			if (nid == item.getMapEntity(100).getInt(6)) {
				Log.d("changeList4Download====Workout.nid",
						String.valueOf(item.getMapEntity(100).getInt(6)));
				// downloadType 1： not yet , 2：downloading , 3：complete

				if (3 == downloadType) {
					// Each completed file increments the counter at key 201, and the workout is
					// marked complete only when that counter reaches the expected count at key
					// 200; e.g. with 200 = 3, the third completion sets status 3 and persists sync
					// status 3.
					item.setValue(201, item.getInt(201) + 1);

					Log.d("changeList4Download====download_count",
							String.valueOf(item.getInt(201)));
					Log.d("changeList4Download====pre_download_count",
							String.valueOf(item.getInt(200)));
					if (item.getInt(201) == item.getInt(200)) {
						item.getMapEntity(100).setValue(10, 3);
						workOutModel.updateSyncStatus(3, String.valueOf(nid));
						notifyDataSetChanged();
					}

				} else {
					// Any report other than complete sets status 4, which getView shows as the
					// skip icon, and persists sync status 1.
					item.getMapEntity(100).setValue(10, 4);
					workOutModel.updateSyncStatus(1, String.valueOf(nid));
					notifyDataSetChanged();
				}
				break;
			}
		}
	}

	/**
	 * change all the Download status for download activity
	 */
	public void changeList4Download(int downloadType) {
		// Resets every entry's completed-file counter to 0, applies the same status to all and
		// persists each one by nid, then refreshes once.
		for (MapEntity item : list) {
			item.setValue(201, 0);
			item.getMapEntity(100).setValue(10, downloadType);
			workOutModel.updateSyncStatus(downloadType, item.getMapEntity(100)
					.getString(6));
		}
		notifyDataSetChanged();

	}

	@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.d("getView====", String.valueOf(position));

		// Only a newly inflated row looks up its child views and sets fonts; a recycled row reuses
		// the ViewHolder stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_list, null);

			final ViewHolder holder = new ViewHolder();

			holder.list_view_image = (ImageView) convertView
					.findViewById(R.id.list_view_image);
			holder.title_text = (TextView) convertView
					.findViewById(R.id.title_text);
			holder.time_text = (TextView) convertView
					.findViewById(R.id.time_text);
			holder.comment_text = (TextView) convertView
					.findViewById(R.id.comment_text);
			holder.convert_image_delete = (Button) convertView
					.findViewById(R.id.convert_image_delete);
			holder.go_info = (ImageView) convertView.findViewById(R.id.go_info);
			holder.activity_image_sync = (ImageView) convertView
					.findViewById(R.id.activity_image_sync);

			FontUtils.setBoldFont(mContext, holder.title_text);
			FontUtils.setFont(mContext, holder.comment_text, holder.time_text);

			convertView.setTag(holder);

		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		MapEntity workOut = list.get(position).getMapEntity(100);

		// The workout's own key 100 entity holds the thumbnail url under key 4.
		String url = workOut.getMapEntity(100).getString(4);
		try {
			Bitmap bm = asyncImageLoader.getBitmapFromCache(url);
			if (bm != null) {
				// On a cache hit the bitmap is recorded under this position, so releaseAllBitmaps
				// or releaseBitmapsRange can recycle it later.
				mBitmaps.put(position, bm);
				holder.list_view_image.setImageBitmap(bm);
			} else {
				// On a cache miss the row shows the placeholder while the load is queued by url.
				holder.list_view_image
						.setImageResource(R.drawable.default_list_image);
				asyncImageLoader.loadImage(new ImageInfo(url, url));
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// On memory exhaustion, frees the recorded bitmaps that lie far from this position.
			releaseBitmapsRange(position);
		}

		if (workOut.getString(12).equals("video")) {
			holder.title_text.setText(ActivityModel.ACTIVITY_HEADING_VIDEO);
		} else {
			holder.title_text.setText(ActivityModel.ACTIVITY_HEADING_GUIDE);
		}

		String time = list.get(position).getString(2);
		// Key 2 holds the last-viewed time as epoch milliseconds in a string, shown as month/day;
		// an empty string hides the line.
		if (!"".equals(time)) {
			SimpleDateFormat df = new SimpleDateFormat("MM/dd");// 设置日期格式
			holder.time_text.setVisibility(View.VISIBLE);
			holder.time_text
					.setText(ActivityModel.LAST_VIEWED_TIME
							+ df.format(new Date(Long.valueOf(time)))); // 显示时间
		} else {
			holder.time_text.setVisibility(View.GONE);
		}
		// Registers a one-shot layout listener before the text is set; because it runs after the
		// next layout, it trims the new text.
		ellipsize(holder.comment_text);
		holder.comment_text.setText(workOut.getString(11));

		holder.nid = workOut.getString(6);

		// On down or move the play icon and bottom line switch to their pressed styles, and any
		// other action restores them; returning false passes the event on so the click listener
		// still fires.
		convertView.setClickable(true);
		convertView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_MOVE) {

					convert_image = (ImageView) v
							.findViewById(R.id.convert_image);
					convert_image
							.setBackgroundResource(R.drawable.video_icon_pressed);

					bottom_line = (ImageView) v.findViewById(R.id.bottom_line);
					bottom_line.setBackgroundResource(R.color.navbar_bg_pink);

				} else {
					convert_image = (ImageView) v
							.findViewById(R.id.convert_image);
					convert_image.setBackgroundResource(R.drawable.video_icon);
					bottom_line = (ImageView) v.findViewById(R.id.bottom_line);
					bottom_line
							.setBackgroundResource(R.drawable.gridview_bottom_background);
				}

				return false;
			}

		});

		// Delete mode shows the row's delete button and replaces the info arrow with a delete
		// icon.
		if (isDelete) {
			holder.convert_image_delete.setVisibility(View.VISIBLE);
			holder.go_info.setBackgroundResource(R.drawable.list_item_delete);

		} else {
			holder.convert_image_delete.setVisibility(View.GONE);
			holder.go_info.setBackgroundResource(R.drawable.go_info);
		}

		// The play overlay shows only for video entries that also contain key 101.
		if (workOut.getString(12).equals("video")) {
			if (workOut.containsKey(101)) {
				convertView.findViewById(R.id.convert_image).setVisibility(
						View.VISIBLE);
			} else {
				convertView.findViewById(R.id.convert_image).setVisibility(
						View.GONE);
			}

		} else {
			convertView.findViewById(R.id.convert_image).setVisibility(
					View.GONE);
		}

		// View.setOnclickListener需要父类fragment不为空
		if (currentFragment != null) {
			// The holder is the row's tag, so the click listener reads nid and type from it at
			// click time and gets the values of the latest bind, even for a recycled row.
			holder.nid = workOut.getString(6);
			holder.type = workOut.getString(12);
			View.OnClickListener myClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the detail by nid and type: as DetailActivity when
					// isFromResultActivity is set, casting mContext to Activity for the
					// transition, otherwise as a DetailFragment switched in through
					// currentFragment.
					ViewHolder holder = (ViewHolder) v.getTag();
					// 判断是否是ResultActivityFrom
					if (isFromResultActivity) {
						// 转换为新的打开activity
						Intent intent = new Intent(mContext,
								DetailActivity.class);
						intent.putExtra("type", holder.type);
						intent.putExtra("nid", holder.nid);
						mContext.startActivity(intent);
						AnimUtils.leftToRight((Activity) mContext);
					} else {
						CanBackFragment detail = DetailFragment.newInstance();
						Bundle bundle = new Bundle();
						bundle.putString("type", holder.type);
						bundle.putString("nid", holder.nid);
						detail.setArguments(bundle);
						forward2OtherFragment(detail, R.id.featured_frame);
					}

				}
			};
			convertView.setOnClickListener(myClickListener);
		}

		// 删除
		int routineId = 0;
		// Entries without key 0 use routine id 0; the button tag carries "routineId,workoutId",
		// e.g. "7,42", which the click handler splits back apart.
		if (list.get(position).containsKey(0)) {
			routineId = list.get(position).getInt(0);
		}
		int workoutId = workOut.getInt(6);

		holder.convert_image_delete.setTag(String.valueOf(routineId) + ","
				+ String.valueOf(workoutId));
		holder.convert_image_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] deleteIdArray = ((String) v.getTag()).split(",");

				// Deletes the relation by workout id, then reloads the routine's list by routine
				// id; a non-empty result replaces the data and releases the bitmaps, while an
				// empty one tells the activity that no workouts remain.
				myRoutinesModel.deleteWorkoutRelation(Integer
						.valueOf(deleteIdArray[1]));

				List<MapEntity> list = myRoutinesModel
						.getRoutinesDetailListInfo(Integer
								.valueOf(deleteIdArray[0]));

				if (list.size() > 0) {
					setDataList(list);
					notifyDataSetChanged();
				} else {
					routinesDetailListActivity.setNoWorkouts();
				}
			}
		});

		// Is RoutinesDetail activity
		if (isRoutinesDetailListActivity) {

			holder.activity_image_sync.setVisibility(View.VISIBLE);
			// Clears any spinning left over from this recycled row's previous entry before the
			// icon is chosen.
			holder.activity_image_sync.clearAnimation();

			// Status 1 hides the icon, 3 shows it as downloaded and 2 as downloading with the
			// shared animation; any other value, such as the 4 set by changeList4Download, shows
			// the skip icon.
			if (list.get(position).getMapEntity(100).getInt(10) == 1) {
				holder.activity_image_sync.setVisibility(View.INVISIBLE);
			} else if (list.get(position).getMapEntity(100).getInt(10) == 3) {
				holder.activity_image_sync
						.setBackgroundResource(R.drawable.icon_downloaded);
			} else if (list.get(position).getMapEntity(100).getInt(10) == 2) {
				holder.activity_image_sync
						.setBackgroundResource(R.drawable.icon_downloading);
				holder.activity_image_sync.startAnimation(operatingAnim);
			} else {
				holder.activity_image_sync
						.setBackgroundResource(R.drawable.icon_skip);
			}

		}

		return convertView;
	}

	/**
	 * 强制切换到其他fragment
	 * 
	 * @param fragment
	 * @param FragmentLayoutId
	 */
	private void forward2OtherFragment(CanBackFragment fragment,
			int FragmentLayoutId) {
		currentFragment.switchContent(fragment, false);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Holds the row's child views plus the nid and type of the entry bound last, and is stored as
	 * the row view's tag.
	 */
	static class ViewHolder {

		public ImageView list_view_image;

		public TextView title_text;

		public TextView time_text;

		public Button convert_image_delete;

		public TextView comment_text;

		public ImageView go_info;

		public ImageView activity_image_sync;

		// This field is used to get nid of the ListView item
		public String nid;
		public String type;
	}

	private void ellipsize(TextView view) {
		ViewTreeObserver vto = view.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new TextOnGlobalLayoutListener(view));
	}

	/**
	 * 
	 * used for adjust the comments lines
	 */
	private class TextOnGlobalLayoutListener implements
			ViewTreeObserver.OnGlobalLayoutListener {

		private TextView view;

		public TextOnGlobalLayoutListener(TextView view) {
			this.view = view;
		}

		@Override
		public void onGlobalLayout() {
			final ViewTreeObserver obs = view.getViewTreeObserver();
			// Removed first so that the setText below, which causes another layout, does not run
			// this listener again.
			obs.removeGlobalOnLayoutListener(this);
			// Keeps at most three lines: getLineEnd(2) is the end offset of the third line, and
			// its last three characters are replaced by "..."; e.g. an end offset of 120 keeps
			// characters 0 to 116 plus the dots.
			if (view.getLineCount() > 3) {
				int lineEndIndex = view.getLayout().getLineEnd(2);
				String text = view.getText().subSequence(0, lineEndIndex - 3)
						+ "...";
				view.setText(text);
			}
		}

	}

	/**
	 * 释放所有缓存图片
	 */
	public void releaseAllBitmaps() {

		Log.d("releaseAllBitmaps====", "releaseAllBitmaps");

		Set<Integer> keys = mBitmaps.keySet();
		Iterator<Integer> iterator = keys.iterator();
		// Recycles each recorded bitmap that is not already recycled and empties the map.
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
		// Acts only at position 0 or below, or at a multiple of 10, and recycles the entries more
		// than 10 positions away; e.g. at position 20 entries 10 to 30 stay, while at position 15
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
}
