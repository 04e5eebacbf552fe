/*
 * Turns a login JSON response into a MapEntity keyed by the col_ constants. The col_success entry
 * records whether a "user" object was present. Only in that case are the timestamp, token and user
 * fields read.
 */
package com.renleria.dev.fitfix.app.model;

import com.renleria.dev.framework.model.MapEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Useful things for login data model.
 */
public class LoginModel extends BaseModel {

	public static final int col_success = 1;
	public static final int col_ts = 2;
	public static final int col_token = 3;
	public static final int col_last_name = 4;
	public static final int col_uid = 5;
	public static final int col_first_name = 6;
	public static final int col_avatar_url = 7;
	public static final int col_email = 8;
	public static final int col_name = 9;
	public static final int col_password = 10;

	/**
	 * Parse the json object to map entity
	 */
	public static MapEntity parseLoginData(JSONObject json) {
		MapEntity result = new MapEntity();

		try {
            // Success depends only on whether the "user" key is present, not on any status field.
            boolean success = json.has("user");
			result.setValue(LoginModel.col_success, success);
			if (success) {
				result.setValue(LoginModel.col_ts, json.getInt("ts"));
				result.setValue(LoginModel.col_token, json.getString("token"));
				JSONObject userObj = json.getJSONObject("user");
				// A null last name, first name or email becomes "". avatar_url and name are read
				// with getString, so a missing key for either throws.
				result.setValue(LoginModel.col_last_name,
						userObj.isNull("last_name") ? "" : userObj.getString("last_name"));
				result.setValue(LoginModel.col_uid, userObj.getInt("uid"));
				result.setValue(LoginModel.col_first_name,
						userObj.isNull("first_name") ? "" : userObj.getString("first_name"));
				result.setValue(LoginModel.col_avatar_url, userObj.getString("avatar_url"));
				result.setValue(LoginModel.col_email,
						userObj.isNull("email") ? "" : userObj.getString("email"));
				result.setValue(LoginModel.col_name, userObj.getString("name"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result.setValue(LoginModel.col_success, false);
		}

		return result;
	}
}
