package com.renleria.dev.fitfix.app.util;

import com.renleria.dev.framework.util.Loger;

public class StringUtils {

	/**
	 * Compares two versions part by part, each dot-separated part by its leading number (none
	 * counts as 0), so 2.10.0 is newer than 2.9.1 and older than 3.0.0.
	 *  
	 * @param newVersion the latest version on the server
	 * @param oldVersion current version
	 * @return whether the application should be upgraded
	 */
	public static boolean isAppUpgrade(String newVersion,String oldVersion){
		boolean isAppUpgrade = false;
		
		String[] newParts = newVersion.split("\\.");
		String[] oldParts = oldVersion.split("\\.");
		Loger.d(newVersion+"=="+oldVersion);
		for(int i = 0; i < Math.max(newParts.length, oldParts.length); i++){
			long _newVersion_ = i < newParts.length ? Long.parseLong("0" + newParts[i].trim().replaceAll("\\D.*", "")) : 0;
			long _oldVersion_ = i < oldParts.length ? Long.parseLong("0" + oldParts[i].trim().replaceAll("\\D.*", "")) : 0;
			if(_newVersion_ != _oldVersion_){
				isAppUpgrade = _newVersion_ > _oldVersion_;
				break;
			}
		}
		
		return isAppUpgrade;
	}
	
}
