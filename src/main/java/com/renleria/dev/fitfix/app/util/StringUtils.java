package com.renleria.dev.fitfix.app.util;

import com.renleria.dev.framework.util.Loger;

public class StringUtils {

	/**
	 * Compares two versions by turning them into numbers with the dots removed.
	 * example:
	 * 2.1.2 convert '212'
	 * 2.1.0 convert '210'
	 * 2.2.0 convert '220'
	 *  
	 * @param newVersion the latest version on the server
	 * @param oldVersion current version
	 * @return whether the application should be upgraded
	 */
	public static boolean isAppUpgrade(String newVersion,String oldVersion){
		// Removing the dots breaks the ordering when parts differ in digit count: 2.10.0 gives
		// 2100, which beats 3.0.0 (300). Any part that is not a digit makes parseInt throw
		// NumberFormatException.
		boolean isAppUpgrade = false;
		
		newVersion = newVersion.replace(".", "");
		oldVersion = oldVersion.replace(".", "");
		int _newVersion_ = Integer.parseInt(newVersion);
		int _oldVersion_ = Integer.parseInt(oldVersion);
		Loger.d(_newVersion_+"=="+_oldVersion_);
		if(_newVersion_ > _oldVersion_){
			isAppUpgrade = true;
		}
		
		return isAppUpgrade;
	}
	
}
