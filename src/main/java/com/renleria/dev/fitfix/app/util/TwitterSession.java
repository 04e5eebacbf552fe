/*
 * Holds one shared Twitter4j client and the user's OAuth access token pair, stored through the
 * inherited setString and getString under the keys below. On its first call, getTwitter builds the
 * client from the consumer key and secret resources. On every call it then applies the stored pair
 * if both parts are present, so saving the token first makes the next getTwitter call return an
 * authorized client.
 */
package com.renleria.dev.fitfix.app.util;

import android.text.TextUtils;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.framework.util.MyApplication;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterSession extends Session{

	public static final String ACCESS_TOKEN = "twitter_accessToken";
	public static final String ACCESS_TOKEN_SECRET = "twitter_accessTokenSecret";
	public static final String EXPIRED_DATE = "twitter_accessToken_expired";

	private static Twitter mTwitter = null;
	
	public static Twitter getTwitter(){
		if(mTwitter == null){
			ConfigurationBuilder builder = new ConfigurationBuilder();
			builder.setOAuthConsumerKey( MyApplication.getApp().getString(R.string.twitter_consumer_key));
			builder.setOAuthConsumerSecret( MyApplication.getApp().getString(R.string.twitter_consumer_secret));
			Configuration configuration = builder.build();
			mTwitter = new TwitterFactory(configuration).getInstance();
		}
		// Applied on every call, so a token saved after the client was built still takes effect.
		if(isActive()){
			mTwitter.setOAuthAccessToken(new AccessToken(getAccessToken(), getAccessTokenSecret()));
		}
		return mTwitter;
	}
	
	/**
	 * Values that were never saved read as "", so both parts must be non-empty for this to be
	 * true.
	 */
	public static boolean isActive(){
		return !TextUtils.isEmpty(getAccessToken()) && !TextUtils.isEmpty(getAccessTokenSecret());
	}

	public static void setAccessToken(String accessToken){
		setString(ACCESS_TOKEN, accessToken);
	}

	public static String getAccessToken(){
		return getString(ACCESS_TOKEN, "");
	}

	public static void setAccessTokenSecret(String accessTokenSecret){
		setString(ACCESS_TOKEN_SECRET, accessTokenSecret);
	}

	public static String getAccessTokenSecret(){
		return getString(ACCESS_TOKEN_SECRET, "");
	}
}
