/*
 * JSON response handler whose failure hook first runs the normal handling, then clears the login
 * session when the server's error body reports an invalid session.
 */
package com.renleria.dev.framework.http;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.renleria.dev.fitfix.app.util.Session;
import com.renleria.dev.framework.util.Loger;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthJsonHttpResponseHandler extends JsonHttpResponseHandler {
	private final static String InvalidSession = "Invalid session";
	   
    @Override
    public void onFailure(Throwable e, JSONObject errorResponse) {
        super.onFailure(e, errorResponse);
        // A failure without a parsed JSON body leaves the session untouched.
        if(null == errorResponse)
        	return;
        try {
            // The error value must match the constant exactly, case included.
            if(errorResponse.has("error") && InvalidSession.equals(errorResponse.getString("error"))) {
                Loger.v(errorResponse.toString());
                Session.clearup();
            }
        } catch (JSONException e1) {
            Loger.e("Error occured while processing invalid session");
        }
    }

}
