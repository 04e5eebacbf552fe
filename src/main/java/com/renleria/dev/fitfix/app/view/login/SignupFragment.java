/*
 * Turns LoginFragment's shared layout and fields into a signup form. It relabels the button and
 * keeps the email field, privacy tip and newsletter box visible, while hiding the forgot-password
 * controls. Links in the privacy tip open inside BrowserActivity. A valid form is posted to
 * "register". On success the session is saved as a non-Facebook login with the typed password, the
 * newsletter choice is sent if the box is checked, and toHome passes control to LoginActivity.
 */
package com.renleria.dev.fitfix.app.view.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.model.LoginModel;
import com.renleria.dev.fitfix.app.view.BrowserActivity;
import com.renleria.dev.framework.http.HttpHelper;
import com.renleria.dev.framework.model.MapEntity;
import com.renleria.dev.framework.util.DialogUtils;
import com.renleria.dev.framework.util.Loger;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupFragment extends LoginFragment
{	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override 
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Replaces the parent's click handling, so only login_ok reacts. It calls this class's own
	 * private validate, which also requires an email.
	 */
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if(R.id.login_ok == id)
		{
			if(validate())
			{
				signUpFromHttp();
			}
		}
	}
	
	@Override
	protected void initViews()
	{
		super.initViews();
		mButton.setText(R.string.login_btn_signup);
		// LinkMovementMethod is needed for the spans in the TextView to receive clicks.
		mPrivacyTip.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence cs = mPrivacyTip.getText();
		// Only text that carries spans is Spannable; plain text is left as it is.
		if(cs instanceof Spannable)
		{
			int end = cs.length();
			Spannable sp = (Spannable)mPrivacyTip.getText();
			URLSpan[] spans = sp.getSpans(0, end, URLSpan.class);
			if(spans.length>0)
			{
				// Replace URL spans with spans that open the in-app browser
				SpannableStringBuilder style=new SpannableStringBuilder(cs);    
				// clearSpans removes every span from the copy, so afterwards only the link ranges
				// carry new click spans. For example, a link covering characters 10 to 25 becomes
				// one CustomClickableSpan over 10 to 25.
				style.clearSpans();
				for(URLSpan span : spans)
				{
					CustomClickableSpan mySpan = new CustomClickableSpan(span.getURL());  
					// Positions are read from the original text, because the copy's spans have
					// already been cleared.
					style.setSpan(mySpan, sp.getSpanStart(span), sp.getSpanEnd(span),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				mPrivacyTip.setText(style);
			}
		}
		
		mUsername.setHint(R.string.login_hint_username2);
	}
	
	@Override
	protected void changeViewVisible()
	{
		// Unlike the parent, this leaves the email field, privacy tip and newsletter box visible.
		mForgotPwdTitle1.setVisibility(View.GONE);
		mForgotPwdTitle2.setVisibility(View.GONE);
		mForgotPwd.setVisibility(View.GONE);
	}
	
	/**
	 * Keeps a link's URL and routes clicks on it to forward instead of the URLSpan's own handling.
	 */
	private class CustomClickableSpan extends ClickableSpan
	{
		private String mUrl = "";
		public CustomClickableSpan(String url)
		{
			mUrl = url;
		}
		
		@Override
		public void onClick(View widget)
		{
			Loger.v("CustomClickableSpan click:" + mUrl);
			forward(mUrl);
		}
	}
	
	private void forward(String url)
	{
		// The URL reaches BrowserActivity as the "url" extra.
		Intent intent = new Intent(getActivity(), BrowserActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}
	
	private void signUpFromHttp()
	{
		JSONObject params = new JSONObject();
		try
		{
			// All three values are sent together; validate has already rejected any empty one.
			params.put("email", mEmail.getText().toString());
			params.put("username", mUsername.getText().toString());
			params.put("password", mPwd.getText().toString());
		}
		catch(JSONException e)
		{
			Loger.e(e.getMessage());
		}
		
		HttpHelper.postSecureWithJson("register", params, new JsonHttpResponseHandler(){
			private ProgressDialog mDialog;
			
			@Override
			public void onStart()
			{
				super.onStart();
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
                    result.setValue(LoginModel.col_password, mPwd.getText().toString());
                    // Marks the new account as a password login, so the next start replays the
                    // saved credentials.
                    com.renleria.dev.fitfix.app.util.Session.setFacebookLogin(false);
                    com.renleria.dev.fitfix.app.util.Session.save(result);
                	// Runs after the session is saved. Its result is only logged, and toHome runs
                	// without waiting for it.
                	setAppNewsletterPreference();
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
			    String errorMsg = getResources().getString(R.string.login_msg_signup_failed);
			    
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
		// Adds the email field to the login form's username and password check.
		if (TextUtils.isEmpty(mUsername.getText()) || TextUtils.isEmpty(mPwd.getText()) || TextUtils.isEmpty(mEmail.getText()))
		{
			Toast.makeText(getActivity(), R.string.login_msg_username_pwd_email_required, Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}
	
	private void setAppNewsletterPreference()
	{
		// Nothing is sent when the box is unchecked.
		if(mIsGetNews.isChecked())
		{
			JSONObject params = new JSONObject();
			try
			{
				// The value is sent as the string "true", not as a JSON boolean.
				params.put("email_subscription", "true");
			}
			catch(JSONException e)
			{
				Loger.e(e.getMessage());
			}
			HttpHelper.putWithJson("self/preferences", params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(JSONObject json)
				{
					Loger.v(json.toString());
					Loger.d("successfully set newsletter preference");
				}
				
				@Override
				public void onFailure(Throwable throwable, JSONObject errorResponse)
				{
					if(errorResponse != null)
					{
						Loger.d(errorResponse.toString());
					}
					Loger.d("failed to set newsletter preference");
				}
			});
		}
	}
}
