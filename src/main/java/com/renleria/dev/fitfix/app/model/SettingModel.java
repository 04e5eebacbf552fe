/*
 * Defines the rows of the settings screen and keeps the alert toggles' values in memory. A static
 * block builds the rows from four parallel arrays, one index per row, and skips the Notifications
 * entry, so 11 of the 12 indexes become rows. setAlertsValue and getAlertsValue find an alerts row
 * by title to write or read its boolean. parsePreferencesData turns a preferences JSON object into
 * an entity carrying a success flag and the email subscription choice.
 */
package com.renleria.dev.fitfix.app.model;

import com.renleria.dev.framework.model.MapEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingModel {
	
	public static final int view_type_title = 0 ;
	public static final int view_type_profile = 1 ;
	public static final int view_type_alerts = 2 ;
	public static final int view_type_details = 3 ;
	public static final int view_type_logout = 4 ;
	
	/**
	 * Keys 1 to 4 describe a settings row; keys 10 and 11 are used only by the entity that
	 * parsePreferencesData returns.
	 */
	public static final int col_view_type = 1;
	public static final int col_title = 2 ;
	public static final int col_setting_value = 3 ;
	public static final int col_can_next = 4 ;
	public static final int col_success = 10 ;
	public static final int col_email_subscription = 11 ;
	

	public static final String Title_Profile = "PROFILE"; 
	public static final String Title_Alerts = "ALERTS"; 
	public static final String Title_Details = "DETAILS";  
	
	public static final String Alerts_Notifications = "Notifications"; 
	public static final String Alerts_WorkoutReminders = "Workout Reminders"; 
	public static final String Alerts_Newsletter = "Newsletter" ;
	
	public static final String Details_TermsOfUse  = "Terms of Use"; 
	public static final String Details_Privacy  = "Privacy Policy";
	public static final String Details_Feedback  = "Send Feedback"; 

	
	private static final List<MapEntity> mSettingList = new ArrayList<MapEntity>() ;
	static{
		// Each index across view_type, title, value and can_next describes one row, so the four
		// arrays must keep the same length and order.
		int[] view_type = new int[]{view_type_title, view_type_profile
					  				,view_type_title, view_type_alerts, view_type_alerts, view_type_alerts
					  				,view_type_title, view_type_details, view_type_details, view_type_details
					  				,view_type_title, view_type_logout };			

		String[] title = new String[]{Title_Profile, "" 
				 					,Title_Alerts, Alerts_Notifications, Alerts_WorkoutReminders, Alerts_Newsletter
				 					,Title_Details, Details_TermsOfUse, Details_Privacy, Details_Feedback
				 					,"", ""
				 					};
		
		boolean[] value = new boolean[]{false, false
										,false, false, false, false
										,false, false, false, false
										,false, false
										} ;
		
		// Only the three details rows (Terms of Use, Privacy Policy, Send Feedback) are flagged
		// true here.
		boolean[] can_next = new boolean[]{false, false
										,false, false, false, false
										,false, true, true, true
										,false, false
										} ;	

		for(int i=0, count = view_type.length; i<count; i++){
			// The Notifications index is skipped, so that alert has no row in the list.
			if(Alerts_Notifications.equals(title[i])) {
				continue ;
			}
		
			MapEntity entity = new MapEntity() ;
			entity.setValue(col_view_type, view_type[i]);
			entity.setValue(col_title, title[i]);
			entity.setValue(col_setting_value, value[i]);
			entity.setValue(col_can_next, can_next[i]);
			
			mSettingList.add(entity);
		}
	}
	
	public static List<MapEntity> getSettingList(){
		return mSettingList;
	}
	
	public static MapEntity parsePreferencesData(JSONObject json){
		MapEntity entityPublicProfile = new MapEntity() ;
		
		try {
			// col_success records only whether the key is present. When it is missing,
			// col_email_subscription is left unset.
			boolean has_email_subscribe = json.has("email_subscription") ;
			entityPublicProfile.setValue(col_success, has_email_subscribe);
			if(has_email_subscribe){
				entityPublicProfile.setValue(col_email_subscription, json.getBoolean("email_subscription"));
			}
		} catch (JSONException e) {
			// A value that org.json cannot read as a boolean lands here and turns col_success back
			// to false.
			e.printStackTrace();
			entityPublicProfile.setValue(col_success, false);
		}
		
		return entityPublicProfile ;
	}
	
	/**
	 * Changes only the first alerts row with an equal title. A title with no row, such as
	 * Notifications, changes nothing.
	 */
	public static void setAlertsValue(String title, boolean value){
		for(MapEntity entity : mSettingList){
			if(entity.getInt(col_view_type) == view_type_alerts && title.equals(entity.getString(col_title))){
				entity.setValue(col_setting_value, value);
				break;
			}
		}
	}
	
	/**
	 * Returns false when no alerts row matches, which is the case for Alerts_Notifications in the
	 * list the static block builds.
	 */
	public static boolean getAlertsValue(String title){
		boolean value = false;
		
		for(MapEntity entity : mSettingList){
			if(entity.getInt(col_view_type) == view_type_alerts && title.equals(entity.getString(col_title))){
				value = entity.getBool(col_setting_value);
				break;
			}
		}	
		return value;
	}
	
}
