/*
 * Holds app-wide constant values: cache and paging numbers, service ids, a download directory, two
 * page addresses, and nested classes that each pair a name string with the key strings used under
 * that name.
 */
package com.renleria.dev.fitfix.app;

/**
 * All constant variable definition
 * 
 * 
 */
public class Constants {
    public static final int clear_cache_days = -10;
    
    public static final int  count_per_page_default= 30;
	// Service constants
	public static int SERVICE_ID_UPGRADE = 0;
	public static int SERVICE_ID_PUSH = 1;

	public static final String downloadDir = "app/download/";
    public static final String TermsOfServiceURL = "http://www.publisher.example/tos";
    public static final String PrivacyPolicyURL = "http://www.publisher.example/privacy";

	public static class appStore {
		public static final String google = "google";
		public static final String samsung = "samsung";
	}

	/**
	 * Like the other nested classes below, name identifies the group and the remaining fields are
	 * the keys inside it, each spelled the same as its field.
	 */
	public static class tooltip {
		public static final String name = "tooltip";
		public static final String isShown = "isShown";
	}

	public static class refreshListView {
		public static final String name = "refreshListView";
		public static final String lastUpdated = "lastUpdated";
		public static final String clearCacheFlag = "clearCacheFlag";

	}
	
	public static class firstUse{
		public static final String name = "firstUse";
		public static final String isFirst = "isFirst";
		public static final String isDataSynced = "isDataSynced";

	}
	
	public static class settings {
		public static final String name = "settings";
		/**
		 * The key is spelled notications as written; changing the field's value would change the
		 * key string itself.
		 */
		public static final String notications = "notications";
		public static final String workoutReminders = "workoutReminders";
	}

}
