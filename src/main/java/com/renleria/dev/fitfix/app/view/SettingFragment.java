/*
 * Shows the settings list, loads the newsletter preference from the server, and saves both local
 * alert flags and the newsletter choice. onCreateView finds the views, then initViews seeds
 * SettingModel from the "settings" preferences, builds the adapter and starts the server fetch.
 * The adapter callback records toggles into the pending fields, and Save writes them out. Save
 * stays usable after a successful fetch and is disabled after a failed one.
 */
package com.renleria.dev.fitfix.app.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.adapter.SettingAdapter;
import com.renleria.dev.fitfix.app.model.SettingModel;
import com.renleria.dev.fitfix.app.util.FeedbackUtils;
import com.renleria.dev.fitfix.app.util.FontUtils;
import com.renleria.dev.fitfix.app.util.ScheduleUtils;
import com.renleria.dev.fitfix.app.util.Session;
import com.renleria.dev.fitfix.app.view.login.LoginActivity;
import com.renleria.dev.framework.http.AuthJsonHttpResponseHandler;
import com.renleria.dev.framework.http.HttpHelper;
import com.renleria.dev.framework.model.MapEntity;
import com.renleria.dev.framework.util.DialogUtils;
import com.renleria.dev.framework.util.Loger;
import com.renleria.dev.framework.util.SharePrefsHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings screen fragment
 */
public class SettingFragment extends CanBackFragment implements View.OnClickListener {

	private ListView mListView;
	private SettingAdapter mSettingAdapter;
	/**
	 * Rows come from SettingModel.getSettingList, read only after the alert values have been
	 * seeded into SettingModel.
	 */
	private List<MapEntity> mSettingList;

	private Button mSave, mClose;
	private TextView mNavTitle;
	private SharePrefsHelper mSharePrefHelper;
	/**
	 * These pending values change only through the adapter callback or the fetch, and are written
	 * out only when Save is pressed.
	 */
	private boolean mNotificationsValue = false;
	private boolean mWorkoutRemindersValue = false;
	private boolean mNewslettersValue = false;
	/**
	 * Workout-reminders value as of the last load or save. saveSettingFromHttp compares it with
	 * mWorkoutRemindersValue to detect a switch from on to off.
	 */
	private boolean mWorkoutRemindersRawValue = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting, container, false);
		mClose = (Button) view.findViewById(R.id.setting_nav_close);
		mSave = (Button) view.findViewById(R.id.setting_nav_save);
		mNavTitle = (TextView) view.findViewById(R.id.setting_nav_title);
		mListView = (ListView) view.findViewById(R.id.setting_listview);
		
		// initViews attaches listeners and fonts to the views found above, so it must run after
		// them.
		initViews();

		return view;
	}
	
	private void initViews() {
		// The keys "notications" and "workoutReminders" read here must match the ones written in
		// saveSettingFromHttp.
		mSharePrefHelper = new SharePrefsHelper("settings");

		mClose.setOnClickListener(this);
		mSave.setOnClickListener(this);

		FontUtils.setFont(getActivity(), mClose, mSave, mNavTitle);
		
		// Alert values are pushed into SettingModel before getSettingList is read, so the rows
		// show the stored state. Newsletter is not seeded here; it comes from the server response.
		SettingModel.setAlertsValue("Notifications", mSharePrefHelper.getBoolean("notications", false));
		SettingModel.setAlertsValue("Workout Reminders", mSharePrefHelper.getBoolean("workoutReminders", false));
		mNotificationsValue = mSharePrefHelper.getBoolean("notications", false);
		mWorkoutRemindersRawValue = mSharePrefHelper.getBoolean("workoutReminders", false);
		mWorkoutRemindersValue = mSharePrefHelper.getBoolean("workoutReminders", false);

		mSettingList = SettingModel.getSettingList();
		mSettingAdapter = new SettingAdapter(getActivity(), mSettingList, new SettingAdapter.SettingCallback() {
			@Override
			public void signout() {
				// The session is cleared, LoginActivity is started, and the host activity is
				// finished so the settings screen is not returned to.
				if (Session.isFacebookLogin()) {
					logoutFromFacebook();
				}
				Session.clearup();
				
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				getActivity().finish();
			}

			@Override
			public void alertsSettingChanged(String type, boolean value) {
				// Any type other than the two alert names is taken as the newsletter toggle.
				if ("Notifications".equals(type)) {
					mNotificationsValue = value;
				} else if ("Workout Reminders".equals(type)) {
					mWorkoutRemindersValue = value;
				}else{
					mNewslettersValue = value;
				}
			}
		});
		mListView.setAdapter(mSettingAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MapEntity rowData = (MapEntity) mSettingAdapter.getItem(position);
				
				// Only detail rows navigate. Toggle rows report through alertsSettingChanged
				// instead.
				if (rowData.getInt(SettingModel.col_view_type) == SettingModel.view_type_details) {
					forward(rowData.getString(SettingModel.col_title));
				}
			}

		});
		
		// The request runs each time the view is created, and its outcome decides whether Save
		// stays enabled.
		getSettingFromHttp();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.setting_nav_close == id) {
			onBackPressed();
		} else if (R.id.setting_nav_save == id) {
			saveSettingFromHttp();
		}
	}
	
	private void forward(String value) {
		// Any title other than these two opens the feedback mail.
		if ("Terms of Use".equals(value)) {
			openBrowser("http://www.publisher.example/tos");
		} else if ("Privacy Policy".equals(value)) {
			openBrowser("http://www.publisher.example/privacy");
		}else{
			FeedbackUtils.sendMail(getActivity());
		}
	}

	private void openBrowser(String url) {
		Intent intent = new Intent(getActivity(), BrowserActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}
	
	private void getSettingFromHttp() {

		HttpHelper.getSecure("self/preferences", null, new AuthJsonHttpResponseHandler() {
			private ProgressDialog mDialog;
			@Override
			public void onStart() {
				// The dialog created here is dismissed in both onSuccess and onFailure, so those
				// callbacks rely on onStart having run first.
				mDialog = DialogUtils.showProgress(getActivity());
			}

			@Override
			public void onSuccess(JSONObject json) {
				Loger.v(json.toString());
				mDialog.dismiss();

				MapEntity result = SettingModel.parsePreferencesData(json);
				
				// Only a success flag updates the newsletter field and model and redraws the rows.
				// Without that flag Save is still enabled, and mNewslettersValue stays false
				// unless the user toggles it.
				if (result.getBool(SettingModel.col_success)) {
					mNewslettersValue = result.getBool(SettingModel.col_email_subscription);
					SettingModel.setAlertsValue("Newsletter", result.getBool(SettingModel.col_email_subscription));
					mSettingAdapter.notifyDataSetChanged();
				}

				mSave.setEnabled(true);
			}

			@Override
			public void onFailure(Throwable throwable, JSONObject errorResponse) {
				super.onFailure(throwable, errorResponse);
				mDialog.dismiss();
				if (errorResponse != null) {
					Loger.v(errorResponse.toString());
				}
				// With Save disabled after a failed load, the button cannot send the default
				// newsletter value.
				mSave.setEnabled(false);
				Toast.makeText(getActivity(), R.string.setting_msg_getinfo_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void saveSettingFromHttp() {
		// The local flags are stored right away, whatever the network result. Only the newsletter
		// value goes to the server.
		mSharePrefHelper.setBoolean("notications", mNotificationsValue);
		mSharePrefHelper.setBoolean("workoutReminders", mWorkoutRemindersValue);
		
		JSONObject params = new JSONObject();
		try {
			params.put("email_subscription", mNewslettersValue);
		} catch (JSONException e) {
			// A put failure is only logged, and the request is still sent with whatever params
			// holds.
			Loger.e(e.getMessage());
		}

		HttpHelper.putWithJson("self/preferences", params, new JsonHttpResponseHandler() {
			private ProgressDialog mDialog;

			@Override
			public void onStart() {
				mDialog = DialogUtils.showProgress(getActivity());
			}

			@Override
			public void onSuccess(JSONObject json) {
				Loger.v(json.toString());
				mDialog.dismiss();

				Loger.d("successfully set newsletter preference");
				Toast.makeText(getActivity(), R.string.setting_msg_saveinfo_success, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(Throwable throwable, JSONObject errorResponse) {
				mDialog.dismiss();
				if (errorResponse != null) {
					Loger.d(errorResponse.toString());
				}
				Loger.d("failed to set newsletter preference");
				Toast.makeText(getActivity(), R.string.setting_msg_saveinfo_failed, Toast.LENGTH_SHORT).show();
			}
		});
		
		// This runs right after the request is dispatched, without waiting for its result.
		// Schedules are cleared only on an on-to-off change: a baseline of true with a new value
		// of false clears them, false and false does nothing, and turning reminders on schedules
		// nothing here.
		if (!mWorkoutRemindersValue && mWorkoutRemindersRawValue != mWorkoutRemindersValue) {
			ScheduleUtils.clearAll();
		}
		// Moving the baseline forward means a second save with reminders still off does not clear
		// again.
		mWorkoutRemindersRawValue = mWorkoutRemindersValue;
	}
	
	/**
	 * Clear the facebook session info
	 */
	private void logoutFromFacebook() {
		// An open active session is closed and its token cleared. With no active session, one is
		// created for this activity and made active, so its cached token can still be cleared.
		com.facebook.Session fbSession = com.facebook.Session.getActiveSession();
		if (fbSession != null) {
			if (!fbSession.isClosed()) {
				fbSession.closeAndClearTokenInformation();
			}
		} else {
			fbSession = new com.facebook.Session(getActivity());
			com.facebook.Session.setActiveSession(fbSession);
			fbSession.closeAndClearTokenInformation();
		}
	}
}
