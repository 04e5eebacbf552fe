/*
 * Runs the sign-in flow. A fixed navigation bar and a Facebook button sit above a container whose
 * fragment is swapped between the default, login, signup and forgot-password screens. mFlag
 * records which screen is showing, so resetNavBar and onBackPressed can set the title, the back
 * button and the Facebook button text. On creation, a stored session triggers an automatic login,
 * either through Facebook or by posting the saved credentials. The automatic paths and the
 * fragments all end in forwardAfterLogin, which starts a routine data sync and then either closes
 * this activity or opens HomeActivity, depending on the intent's "flag" extra.
 */
package com.renleria.dev.fitfix.app.view.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.data.RoutineDataSync;
import com.renleria.dev.fitfix.app.model.LoginModel;
import com.renleria.dev.fitfix.app.util.FontUtils;
import com.renleria.dev.fitfix.app.view.HomeActivity;
import com.renleria.dev.framework.http.HttpHelper;
import com.renleria.dev.framework.model.MapEntity;
import com.renleria.dev.framework.util.DialogUtils;
import com.renleria.dev.framework.util.Loger;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FragmentActivity implements View.OnClickListener
{
	/**
	 * Screen states held in mFlag; they are only compared for equality, so the values only need to
	 * be distinct.
	 */
	private final static int FLAG_DEFAULT = 1;
	private final static int FLAG_LOGIN = 2;
	private final static int FLAG_SIGNUP = 3;
	private final static int FLAG_FORGOT_PWD = 4;
	
	/**
	 * Set by each to* method before changeFragment runs, because resetNavBar reads it to style the
	 * nav bar.
	 */
	private int mFlag = FLAG_DEFAULT;
    /**
     * True when the starting intent asks to return to the caller after login instead of opening
     * HomeActivity; it defaults to false when the extra is absent.
     */
    private boolean mForwardFlag = false;
	
	private UiLifecycleHelper mUiHelper;
	/**
	 * Set by loginWithFacebook and never cleared in this class; until it is set, every lifecycle
	 * override skips mUiHelper.
	 */
	private boolean mFacebookLogining = false;
	
	private LinearLayout mFacebookLogin;
	private TextView mFacebookLoginText;
	
	private TextView mNavTitle;
	private Button mNavBack;
	private LoginDefalutFragment mLoginDefaultFragment;
	private LoginFragment mLoginFragment;
	private SignupFragment mSignupFragment;
	private ForgotPwdFragment mForgotPwdFragment;
	
	/**
	 * The Facebook SDK calls this on each session state change. An opened session marks the app
	 * session as Facebook-based and exchanges the access token with the server; any other state is
	 * only logged.
	 */
	private Session.StatusCallback mStatusCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
        	
            if (session.isOpened()) {
                Loger.v("success to login with facebook");
                
                // Recorded before the server answers, so it stays set even if the token exchange
                // that follows fails.
                com.renleria.dev.fitfix.app.util.Session.setFacebookLogin(true);
                
                facebookFromHttp(session.getAccessToken());
            } else {
            	Loger.v("failed to login with facebook");
            }
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		// The helper must exist before the stored-session branch below can call loginWithFacebook,
		// which registers the same callback.
		mUiHelper = new UiLifecycleHelper(this, mStatusCallback);
		mUiHelper.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		if(intent != null)
		{
			mForwardFlag = intent.getBooleanExtra("flag", false);
		}
		
		// Shows the default screen first, so it is in place while an automatic login is in flight.
		initViews();
		
		// A stored login is repeated by the same method as before: Facebook if that flag was
		// saved, otherwise the saved username and password.
		if(com.renleria.dev.fitfix.app.util.Session.isLogin() == true)
		{
			if(com.renleria.dev.fitfix.app.util.Session.isFacebookLogin() == true)
			{
				loginWithFacebook();
			}
			else
			{
				autoLoginFromHttp();
			}
		}
	}
	
	@Override
    public void onResume()
    {
        super.onResume();
        // The Facebook helper is forwarded lifecycle calls only after a Facebook login has begun;
        // the same guard appears in each override below.
        if(mFacebookLogining)
        {
        	mUiHelper.onResume();
        }
    }
	
	@Override
    public void onPause()
    {
        super.onPause();
        if(mFacebookLogining)
        {
        	mUiHelper.onPause();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(mFacebookLogining)
        {
        	// This lets the active Facebook session handle the result of its login screen, which
        	// then reports back through mStatusCallback.
        	mUiHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(mFacebookLogining)
        {
        	mUiHelper.onDestroy();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if(mFacebookLogining)
        {
        	mUiHelper.onSaveInstanceState(outState);
        }
    }
	
	private void initViews()
	{
		mFacebookLogin = (LinearLayout)findViewById(R.id.login_facebook);
		mFacebookLoginText = (TextView)findViewById(R.id.login_facebook_text);
		mNavTitle = (TextView)findViewById(R.id.nav_title);
		mNavBack = (Button)findViewById(R.id.img_back);
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.layout_nav_bar);
		layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		
		FontUtils.setFont(this, mFacebookLogin, mNavTitle);
		
		mFacebookLogin.setOnClickListener(this);
		mNavBack.setOnClickListener(this);
		
		mLoginDefaultFragment = new LoginDefalutFragment();
		// Shown without a back-stack entry, so pressing back on the default screen leaves the
		// activity.
		toLoginDefault();
	}
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if(R.id.login_facebook == id)
		{
			loginWithFacebook();
		}
		else if(R.id.login_ok == id || R.id.login_signup == id)
		{
		}
		else if(R.id.img_back == id)
		{
			// Goes through onBackPressed so the flag and nav-bar updates run exactly as for the
			// system back key.
			onBackPressed();
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// super pops the fragment back stack, or finishes the activity when the stack is empty,
		// and the lines below mirror that pop in mFlag. Forgot-password is always opened from
		// login, so leaving it returns to FLAG_LOGIN. For example, default → login → forgot → back
		// gives FLAG_LOGIN with the second Facebook label.
		super.onBackPressed();
		// Resets to the default label first; only the forgot-password case switches back to the
		// alternative one.
		mFacebookLoginText.setText(R.string.login_btn_facebook);
		if(mFlag == FLAG_LOGIN) {
			mFlag = FLAG_DEFAULT;
		} else if(mFlag == FLAG_SIGNUP) {
			mFlag = FLAG_DEFAULT;
		} else if(mFlag == FLAG_FORGOT_PWD) {
			mFlag = FLAG_LOGIN;
			mFacebookLoginText.setText(R.string.login_btn_facebook2);
		}
		
		resetNavBar();
	}
	
	private void loginWithFacebook()
	{
		// Set before any session call so the lifecycle overrides start passing activity results to
		// the helper, which the login screen's answer depends on.
		mFacebookLogining = true;
		Session session = Session.getActiveSession();
        // A session that has been neither opened nor closed is opened in place. Otherwise a new
        // active session is opened, with login UI allowed by the true argument.
        if (!session.isOpened() && !session.isClosed())
        {
            session.openForRead(new Session.OpenRequest(this)
                    .setCallback(mStatusCallback));
        }
        else
        {
            Session.openActiveSession(this, true, mStatusCallback);
        }
	}
	
	/**
	 * Replaces the container's fragment and optionally records the swap on the back stack so that
	 * back restores the previous screen. resetNavBar runs at once and reads mFlag, so callers set
	 * the flag before calling this.
	 */
	private void changeFragment(Fragment fragment, boolean addToStack)
	{
		FragmentManager fragmentManager = getSupportFragmentManager();		
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.login_fragment_container, fragment);
		if(addToStack)
		{
			ft.addToBackStack(null);
		}
		// commit is asynchronous; the nav bar is updated immediately rather than after the new
		// fragment appears.
		ft.commit();
		
		resetNavBar();
	}
	
	public void toLoginDefault()
	{
		mFlag = FLAG_DEFAULT;
		changeFragment(mLoginDefaultFragment, false);
	}
	
	public void toLogin()
	{
		mFlag = FLAG_LOGIN;
		// Each secondary fragment is created on its first visit and reused afterwards.
		if(null == mLoginFragment)
		{
			mLoginFragment = new LoginFragment();
		}
		// Every secondary screen uses the alternative Facebook label; onBackPressed restores the
		// default one.
		mFacebookLoginText.setText(R.string.login_btn_facebook2);
		changeFragment(mLoginFragment, true);
	}
	
	public void toSignup()
	{
		mFlag = FLAG_SIGNUP;
		if(null == mSignupFragment)
		{
			mSignupFragment = new SignupFragment();
		}
		mFacebookLoginText.setText(R.string.login_btn_facebook2);
		changeFragment(mSignupFragment, true);
	}
	
	public void toForgotPwd()
	{
		mFlag = FLAG_FORGOT_PWD;
		if(null == mForgotPwdFragment)
		{
			mForgotPwdFragment = new ForgotPwdFragment();
		}
		mFacebookLoginText.setText(R.string.login_btn_facebook2);
		changeFragment(mForgotPwdFragment, true);
	}
	
	/**
	 * Leaves without logging in, choosing the target by mForwardFlag just as forwardAfterLogin
	 * does.
	 */
	public void toSkip()
	{
        if(mForwardFlag == true)
        {
            finish();
        }
        else
        {
            launchActivity(HomeActivity.class);
        }
	}
	
	/**
	 * Called by both automatic-login callbacks, and by the fragments through toHome, once the
	 * session has been saved. One RoutineDataSync is created and reused on later calls.
	 */
	public void forwardAfterLogin()
	{
		if(routineDataSync == null)
		{
			routineDataSync = new RoutineDataSync();
		}
		routineDataSync.syncDataWithJson();

        if(mForwardFlag == true)
        {
            finish();
        }
        else
        {
        	launchActivity(HomeActivity.class);
        }
	}
	
    /**
     * Finishing here keeps the login screen from reappearing when back is pressed in the new
     * activity.
     */
    public void launchActivity(Class<?> cls)
    {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
        finish();
    }
    
    /**
     * Turns mFlag into nav-bar state. Every non-default screen shows the back button and its own
     * title; FLAG_DEFAULT hides both and clears the title text.
     */
    private void resetNavBar()
	{
		if(mFlag == FLAG_LOGIN)
		{
			mNavBack.setVisibility(View.VISIBLE);
			mNavTitle.setVisibility(View.VISIBLE);
			mNavTitle.setText(R.string.login_btn_login);
		}
		else if(mFlag == FLAG_SIGNUP)
		{
			mNavBack.setVisibility(View.VISIBLE);
			mNavTitle.setVisibility(View.VISIBLE);
			mNavTitle.setText(R.string.login_btn_signup);
		}
		else if(mFlag == FLAG_FORGOT_PWD)
		{
			mNavBack.setVisibility(View.VISIBLE);
			mNavTitle.setVisibility(View.VISIBLE);
			mNavTitle.setText(R.string.login_hint_forgot);
		}
		else
		{
			mNavBack.setVisibility(View.GONE);
			mNavTitle.setVisibility(View.GONE);
			mNavTitle.setText("");
		}
	}
	
	private RoutineDataSync routineDataSync;
	
	private void facebookFromHttp(String token)
	{
		JSONObject params = new JSONObject();
		try
		{
			// uid is sent as a fixed 0 alongside the Facebook access token.
			params.put("uid", 0);
			params.put("token", token);
		}
		catch(JSONException e)
		{
			Loger.e(e.getMessage());
		}
		
		HttpHelper.postSecureWithJson("facebook", params, new JsonHttpResponseHandler(){
			private ProgressDialog mDialog;
			
			@Override
			public void onStart()
			{
				super.onStart();
				// This handler owns the dialog, and both result callbacks dismiss it before
				// acting.
				mDialog = DialogUtils.showProgress(LoginActivity.this);
			}
			
			@Override
			public void onSuccess(JSONObject json)
			{
				Loger.v(json.toString());
				mDialog.dismiss();
				// The parsed reply's col_success entry decides the outcome. On success the whole
				// entity is saved as the app session before moving on.
				MapEntity result = LoginModel.parseLoginData(json);
				if(!result.getBool(LoginModel.col_success))
				{
					Toast.makeText(LoginActivity.this, R.string.login_msg_facebook_failed, Toast.LENGTH_SHORT).show();
				}
				else
				{
					com.renleria.dev.fitfix.app.util.Session.save(result);
					forwardAfterLogin();
				}
			}
		    
			@Override
			public void onFailure(Throwable throwable, JSONObject errorResponse)
			{
			    mDialog.dismiss();
			    String errorMsg = getResources().getString(R.string.login_msg_facebook_failed);
			    
			    // A server "error" string replaces the generic Facebook-failure text; a missing
			    // body or key keeps the default.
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
			    
			    Toast.makeText(LoginActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
			}		    
		});
	}
	
	private void autoLoginFromHttp()
	{
		JSONObject params = new JSONObject();
        String usernameOrEmail = com.renleria.dev.fitfix.app.util.Session.getUsername();
		try
		{
			if(usernameOrEmail.contains("@"))
			{
				params.put("email", usernameOrEmail);
			}
			else
			{
				params.put("username", usernameOrEmail);
			}
			params.put("password", com.renleria.dev.fitfix.app.util.Session.getPassword());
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
				mDialog = DialogUtils.showProgress(LoginActivity.this);
			}
			
		    @Override
		    public void onSuccess(JSONObject json)
		    {
		    	Loger.v(json.toString());
		    	mDialog.dismiss();
		        MapEntity result = LoginModel.parseLoginData(json);
                if(!result.getBool(LoginModel.col_success))
                {
                	Toast.makeText(LoginActivity.this, R.string.login_msg_failed, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // The stored password is copied into the result before saving, so the saved
                    // session still holds it for the next automatic login.
                    result.setValue(LoginModel.col_password, com.renleria.dev.fitfix.app.util.Session.getPassword());
                	com.renleria.dev.fitfix.app.util.Session.save(result);

                    forwardAfterLogin();
                }
		    }
		    
		    @Override
		    public void onFailure(Throwable throwable, JSONObject errorResponse)
		    {
		    	mDialog.dismiss();
			    // Default text, replaced below by the server's "error" string when one is present.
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
			    
			    Toast.makeText(LoginActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
		    }
		});
	}
}
