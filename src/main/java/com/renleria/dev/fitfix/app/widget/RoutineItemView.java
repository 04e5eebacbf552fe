/*
 * Renders one tile of a routines grid: either a tile for creating a routine or a list tile bound
 * to one routine record. The boolean constructor picks and inflates the tile's layout once.
 * setMapEntity then fills a list tile's name and wires its clicks to the detail, update or login
 * screens. It also hands the first related image URL to the ImageLoad listener, which must be set
 * before that call.
 */
package com.renleria.dev.fitfix.app.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.util.FontUtils;
import com.renleria.dev.fitfix.app.util.Session;
import com.renleria.dev.fitfix.app.view.CreateRoutineActivity;
import com.renleria.dev.fitfix.app.view.RoutinesDetailListActivity;
import com.renleria.dev.fitfix.app.view.UpdateRoutineActivity;
import com.renleria.dev.fitfix.app.view.login.LoginActivity;
import com.renleria.dev.framework.model.MapEntity;

import java.util.List;

public class RoutineItemView extends LinearLayout{
	
	
	/**
	 * Type codes are instance fields; a tile's type is fixed by the boolean constructor, which
	 * uses CREATE when isCreate is true.
	 */
	public int ITEM_TYPE_CREATE = 0;
	public int ITEM_TYPE_LIST = 1;

	/**
	 * Set only by the boolean constructor, and every click handler starts activities from it; the
	 * AttributeSet constructor leaves it null and adds no child layout.
	 */
	private Context context;
	
	private int itemType;
	
	/**
	 * The header, footer and image are looked up only for list tiles and stay null for create
	 * tiles.
	 */
	private Button list_button_header;
	
	private Button list_button_footer;
	
	private ImageView list_image;
	
	/**
	 * Called with this tile and the URL of the first relation, without a null check, so it must be
	 * set before setMapEntity receives an entity with relations.
	 */
	ImageLoad imageLoad = null;

	public void setImageLoadListener(ImageLoad imageLoad){
		this.imageLoad = imageLoad;
	}

	public RoutineItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	public RoutineItemView(final Context context, boolean isCreate) {
		super(context);
		this.context = context;
		LinearLayout view = null;
		itemType = isCreate ? ITEM_TYPE_CREATE : ITEM_TYPE_LIST;
		if(itemType == ITEM_TYPE_CREATE){
			// Create tile: a tap opens routine creation when logged in, otherwise the login screen
			// via toLogin.
			view = (LinearLayout)inflate(getContext(), R.layout.routines_create, null);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Session.isLogin()){
						Intent intent = new Intent(context, CreateRoutineActivity.class);
						context.startActivity(intent);
					}else{
						toLogin();
					}
				}
			});
		}else{
			// List tile: references to the header, background image and footer are kept so
			// setMapEntity can fill and wire them later.
			view = (LinearLayout)inflate(getContext(), R.layout.routines_list, null);
			list_button_header = (Button) view.findViewById(R.id.routine_list_header);
			FontUtils.setFont(context, list_button_header);
	        FontUtils.setBoldFont(context, list_button_header);
	        list_image = (ImageView) view.findViewById(R.id.routine_list_image_background);
			list_button_footer = (Button)view.findViewById(R.id.routine_list_footer);
			FontUtils.setFont(context, list_button_footer);
	        FontUtils.setBoldFont(context, list_button_footer);
		}
		// The inflated layout becomes this view's only child.
		addView(view);
	}
	

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}
	
	/**
	 * A non-empty entity must only reach list tiles, since header, footer and image are
	 * dereferenced. A null or empty entity makes a list tile INVISIBLE, keeping its space in the
	 * row, while a create tile stays visible.
	 */
	public void setMapEntity(MapEntity entity){
		if(entity != null && !entity.isEmpty()){
			setVisibility(View.VISIBLE);
			// Columns are read by position: id 0, name 5, nid 6, download flag 7 and schedule 9.
			// They are final so the click listeners below can capture them.
			final int routineId = entity.getInt(0);
			final int routineNid = entity.getInt(6);
			final String routineName = entity.getString(5);
			final int sync = entity.getInt(7);
			
			final int schedule = entity.getInt(9);
			
			list_button_header.setText(routineName);
			// Header and image open the same detail screen with identical extras; the extra keys
			// must stay spelled exactly as the receiving screen reads them.
			list_button_header.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, RoutinesDetailListActivity.class);
					intent.putExtra("toutine_id", routineId);
					intent.putExtra("toutine_schedule", schedule);
					intent.putExtra("toutine_name", routineName);
					intent.putExtra("download_flag", sync);
					context.startActivity(intent);
				}
			});
			list_image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, RoutinesDetailListActivity.class);
					intent.putExtra("toutine_id", routineId);
					intent.putExtra("toutine_schedule", schedule);
					intent.putExtra("toutine_name", routineName);
					intent.putExtra("download_flag", sync);
					context.startActivity(intent);
				}
			});
			
			// Editing requires login and passes the nid instead of the schedule; when logged out,
			// it opens the same login screen as toLogin.
			list_button_footer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if(Session.isLogin()){
						Intent intent = new Intent(context, UpdateRoutineActivity.class);
						intent.putExtra("toutine_id", routineId);
						intent.putExtra("toutine_nid", routineNid);
						intent.putExtra("toutine_name", routineName);
						intent.putExtra("download_flag", sync);
						context.startActivity(intent);
					}else{
						Intent intent = new Intent(context, LoginActivity.class);
						intent.putExtra("flag", true);
						context.startActivity(intent);
					}
				}
			});
			
			// Key 100 holds a list of relation records, and only the first is used; its own key
			// 100 holds the entity whose column 2 is the image URL. An empty list requests no
			// image.
			List<MapEntity> relations = (List<MapEntity>) entity.getValue(100);
			if(relations.size() > 0){
				MapEntity entityRelation = (MapEntity)relations.get(0).getValue(100);
				String url = entityRelation.getString(2);
				imageLoad.imageLoad(this, url);
			}
		}else{
			if(getItemType() ==ITEM_TYPE_LIST){
				setVisibility(View.INVISIBLE);
				Log.d("routineItemView", "======");
				return;
			}
			setVisibility(View.VISIBLE);
		}
	}

	public ImageView getList_image() {
		return list_image;
	}

	public void setList_image(ImageView list_image) {
		this.list_image = list_image;
	}

	private void toLogin() {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("flag", true);
		context.startActivity(intent);
	}
	
	/**
	 * Implemented by the owner to load url into the given tile, for example through
	 * getList_image().
	 */
	public interface ImageLoad{
		public void imageLoad(RoutineItemView item, String url);
	}
	
}
