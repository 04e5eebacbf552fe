/*
 * Keeps the signed-in user's details and some data-sync flags in a private preferences file
 * through one static SharePrefsHelper. save copies a login result from a MapEntity and marks the
 * session logged in; clearup writes back the same defaults the getters return for absent keys, so
 * isLogin turns false and string fields read as empty. The sync flags are stored in the same file
 * but kept apart, and clearup leaves them as they are.
 */
package com.renleria.dev.fitfix.app.util;

import android.content.Context;

import com.renleria.dev.fitfix.app.model.LoginModel;
import com.renleria.dev.framework.model.MapEntity;
import com.renleria.dev.framework.util.MyApplication;
import com.renleria.dev.framework.util.SharePrefsHelper;

public class Session {

	/**
	 * Name of the preferences file; changing it makes values stored under the old name
	 * unreachable.
	 */
	public static final String SESSION_FILE = "login_session";
	public static final String key_islogin = "is_login";
	public static final String key_facebook_login = "facebook_login";
	public static final String key_username = "name";
	public static final String key_token = "token";
	public static final String key_password = "password";
	public static final String key_ts = "ts";
	public static final String key_last_name = "last_name";
	public static final String key_uid = "uid";
	public static final String key_first_name = "first_name";
	public static final String key_avatar_url = "avatar_url";
	public static final String key_email = "email";
	/**
	 * These three are keys for setDataSyncFlag and getDataSyncFlag, not login fields.
	 */
	public static final String key_data_sync_routine = "routine";
	public static final String key_data_sync_workout = "workout";
	public static final String key_data_sync_feature = "feature";

	/**
	 * Created when Session is first used, taking whatever MyApplication.getAppContext() returns at
	 * that moment.
	 */
	public final static SharePrefsHelper sessionSp = new SharePrefsHelper(
			MyApplication.getAppContext(), SESSION_FILE,
			Context.MODE_PRIVATE);

	/**
	 * Returns def when name was never stored; the string getters below pass an empty string.
	 */
	public static String getString(String name, String def) {
		return sessionSp.getString(name, def);
	}

	public static boolean isLogin() {
		return sessionSp.getBoolean(key_islogin, false);
	}

	public static void setLogin(boolean login) {
		sessionSp.setBoolean(key_islogin, login);
	}

	public static void setString(String key, String value) {
		sessionSp.setString(key, value);
	}

	// Username

	public static void setUsername(String username) {
		setString(key_username, username);
	}

	public static String getUsername() {
		return getString(key_username, "");
	}

	// Password

	public static void setPassword(String password) {
		setString(key_password, password);
	}

	public static String getPassword() {
		return getString(key_password, "");
	}

	// Timestamp

	public static void setLoginTimestamp(int timestamp) {
		// Stored as an int; 0 is both the default read and the value clearup writes.
		Session.sessionSp.setInt(Session.key_ts, timestamp);
	}

	public static int getLoginTimestamp() {
		return Session.sessionSp.getInt(Session.key_ts, 0);
	}

	// Token

	public static void setLoginToken(String token) {
		Session.setString(Session.key_token, token);
	}

	public static String getLoginToken() {
		return Session.getString(Session.key_token, "");
	}

	// Last Name

	public static void setLastName(String lastname) {
		Session.setString(Session.key_last_name, lastname);
	}

	public static String getLastName() {
		return Session.getString(Session.key_last_name, "");
	}

	// UID

	public static void setUid(int uid) {
		Session.sessionSp.setInt(Session.key_uid, uid);
	}

	public static int getUid() {
		// 0 when no id is stored, the same value clearup writes.
		return Session.sessionSp.getInt(Session.key_uid, 0);
	}

	// First Name

	public static void setFirstName(String firstname) {
		Session.setString(Session.key_first_name, firstname);
	}

	public static String getFirstName() {
		return Session.getString(Session.key_first_name, "");
	}

	// Avatar URL

	public static void setAvatarUrl(String avatar_url) {
		Session.setString(Session.key_avatar_url, avatar_url);
	}

	public static String getAvatarUrl() {
		return Session.getString(Session.key_avatar_url, "");
	}

	// Email

	public static void setEmail(String email) {
		Session.setString(Session.key_email, email);
	}

	public static String getEmail() {
		return Session.getString(Session.key_email, "");
	}

	// FaceBook
	public static boolean isFacebookLogin() {
		return Session.sessionSp.getBoolean(Session.key_facebook_login, false);
	}

	/**
	 * save leaves this flag unchanged, so it keeps its previous value unless set here or reset by
	 * clearup.
	 */
	public static void setFacebookLogin(boolean login) {
		Session.sessionSp.setBoolean(Session.key_facebook_login, login);
	}

	// Global

	public static void save(MapEntity data) {
		// The login flag is set first, then each field is read from data under LoginModel column
		// names; only the password is checked for presence, and when it is absent the previously
		// stored password stays.
		Session.setLogin(true);
		Session.setUsername(data.getString(LoginModel.col_name));
		if (data.containsKey(LoginModel.col_password)) {
			setPassword(data.getString(LoginModel.col_password));
		}
		Session.setLoginTimestamp(data.getInt(LoginModel.col_ts));
		Session.setLoginToken(data.getString(LoginModel.col_token));
		Session.setLastName(data.getString(LoginModel.col_last_name));
		Session.setUid(data.getInt(LoginModel.col_uid));
		Session.setFirstName(data.getString(LoginModel.col_first_name));
		Session.setAvatarUrl(data.getString(LoginModel.col_avatar_url));
		Session.setEmail(data.getString(LoginModel.col_email));
	}

	/**
	 * Writes default values rather than removing keys, so each getter afterwards returns the same
	 * as for a fresh file.
	 */
	public static void clearup() {
		setLogin(false);
		setFacebookLogin(false);
		setUsername("");
		setPassword("");
		setLoginTimestamp(0);
		setLoginToken("");
		setLastName("");
		setUid(0);
		setFirstName("");
		setAvatarUrl("");
		setEmail("");
	}

	/**
	 * Synchronized on the Session class while getDataSyncFlag is not, so a read can run alongside
	 * a write.
	 */
	public synchronized static void setDataSyncFlag(String key,boolean value) {
		Session.sessionSp.setBoolean(key, value);
	}

	/**
	 * false when the key was never set.
	 */
	public static boolean getDataSyncFlag(String key) {
		return Session.sessionSp.getBoolean(key, false);
	}
	

}
