/*
 * Provides the username-and-password login screen. It inflates a layout shared with signup and
 * forgot-password, and changeViewVisible hides the fields that login does not use. A valid form is
 * posted to "login"; on success the session is saved with the typed password and control passes to
 * LoginActivity.forwardAfterLogin. The fields, initViews, changeViewVisible and toHome are
 * protected so that SignupFragment can reuse the view wiring and the hand-off.
 */
package com.renleria.dev.fitfix.app.view.login;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.model.LoginModel;
import com.renleria.dev.fitfix.app.util.FontUtils;
import com.renleria.dev.framework.http.HttpHelper;
import com.renleria.dev.framework.model.MapEntity;
import com.renleria.dev.framework.util.DialogUtils;
import com.renleria.dev.framework.util.Loger;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Root of the inflated layout; initViews looks up every field from it, so it must be set
	 * first.
	 */
	protected View mView;
	protected EditText mUsername;
	protected EditText mPwd;
	protected EditText mEmail;
	protected EditText mEmail2;
	protected Button mButton;
	protected Button mForgotPwd;
	protected TextView mPrivacyTip;
	protected TextView mForgotPwdTitle1;
	protected TextView mForgotPwdTitle2;
	protected CheckBox mIsGetNews;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.login_signup_fragment, container, false);		
		// initViews must run before changeViewVisible, which uses the fields it looks up;
		// subclasses override both methods.
		initViews();
		changeViewVisible();
        return mView;
	}
	
	@Override 
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if(R.id.login_ok == id)
		{
			if(validate() == true)
            {
                // Cleared before the request so that LoginActivity treats a session saved from
                // this form as a password login on the next start.
                com.renleria.dev.fitfix.app.util.Session.setFacebookLogin(false);
                loginFromHttp();
            }
		}
		else if(R.id.login_forgot_pwd == id)
		{
			((LoginActivity)this.getActivity()).toForgotPwd();
		}
	}
	
	protected void initViews()
	{
		mUsername = (EditText)mView.findViewById(R.id.login_username);
		mPwd = (EditText)mView.findViewById(R.id.login_password);
		mEmail = (EditText)mView.findViewById(R.id.login_email);
		mEmail2 = (EditText)mView.findViewById(R.id.login_email2);
		mButton = (Button)mView.findViewById(R.id.login_ok);
		mForgotPwd = (Button)mView.findViewById(R.id.login_forgot_pwd);
		mPrivacyTip = (TextView)mView.findViewById(R.id.login_signup_tip);
		mForgotPwdTitle1 = (TextView)mView.findViewById(R.id.login_forgot_title1);
		mForgotPwdTitle2 = (TextView)mView.findViewById(R.id.login_forgot_title2);
		mIsGetNews = (CheckBox)mView.findViewById(R.id.login_get_news);
		
		FontUtils.setBoldFont(getActivity(), mButton);
		FontUtils.setFont(getActivity(), mUsername, mPwd, mEmail, mEmail2, mForgotPwd, mPrivacyTip, mForgotPwdTitle1, mForgotPwdTitle2, mIsGetNews);
		
		mButton.setOnClickListener(this);
		mForgotPwd.setOnClickListener(this);
	}
	
	protected void changeViewVisible()
	{
		// Hides the forgot-password titles, the separate email field, the privacy tip and the
		// newsletter box; mEmail2 keeps the layout's visibility.
		mForgotPwdTitle1.setVisibility(View.GONE);
		mForgotPwdTitle2.setVisibility(View.GONE);
		mEmail.setVisibility(View.GONE);
		
		mPrivacyTip.setVisibility(View.GONE);
		mIsGetNews.setVisibility(View.GONE);
	}
	
	private void loginFromHttp()
	{
		JSONObject params = new JSONObject();
		String usernameOrEmail = mUsername.getText().toString();
		try
		{
			// Uses the same "@" rule as LoginActivity's automatic login, so the saved username
			// replays with the same key.
			if(usernameOrEmail.contains("@"))
			{
				params.put("email", usernameOrEmail);
			}
			else
			{
				params.put("username", usernameOrEmail);
			}
			params.put("password", mPwd.getText().toString());
		}
		catch(JSONException e)
		{
			Loger.e(e.getMessage());
		}
		
		HttpHelper.postSecureWithJson("login", params, new JsonHttpResponseHandler(){
			private ProgressDialog mDialog;
			
			@Override
			public void onStart()
			{
				super.onStart();
				// Shown using the activity at the moment the request starts.
				mDialog = DialogUtils.showProgress(getActivity());
			}
			
		    @Override
		    public void onSuccess(JSONObject json)
		    {
		    	Loger.v(json.toString());
		    	// A screen left meanwhile has nothing to show the answer on.
		    	if (!isAdded())
		    		return;
		    	mDialog.dismiss();
		        MapEntity result = LoginModel.parseLoginData(json);
                if(!result.getBool(LoginModel.col_success))
                {
                	Toast.makeText(getActivity(), R.string.login_msg_failed, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // The typed password is stored with the session so that LoginActivity can
                    // resend it on the next launch.
                    result.setValue(LoginModel.col_password, mPwd.getText().toString());
                    com.renleria.dev.fitfix.app.util.Session.save(result);
                    
		        	toHome();
                }
		    }
		    
		    @Override
		    public void onFailure(Throwable throwable, JSONObject errorResponse)
		    {
		    	// A screen left meanwhile has nothing to show the answer on.
		    	if (!isAdded())
		    		return;
		    	mDialog.dismiss();
			    // Default text, replaced by the server's "error" string when the error body has
			    // one.
			    String errorMsg = getResources().getString(R.string.login_msg_failed);
			    
			    if(errorResponse != null && errorResponse.has("error"))
				{
					Loger.v(errorResponse.toString());
					try
					{
						errorMsg = errorResponse.getString("error");
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			    
			    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
		    }		    
		});
	}
	
	private boolean validate()
	{
		// TextUtils.isEmpty is true only for null or zero-length text, so a whitespace-only entry
		// passes.
		if (TextUtils.isEmpty(mUsername.getText()) || TextUtils.isEmpty(mPwd.getText()))
		{
			Toast.makeText(getActivity(), R.string.login_msg_username_pwd_required, Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}
	
	protected void toHome()
	{
		((LoginActivity)getActivity()).forwardAfterLogin();
	}
}
