/*
 * Static front for one shared asynchronous HTTP client. Each public method turns a relative path
 * into a full URL under BASE_URL, logs it, and for most calls builds per-request auth headers
 * before handing the request to the client. Signing builds a text from method, path, parameters
 * and the current date, computes a digest over it with the session's login token, and returns Date
 * and Authorization headers for that one request. JSON bodies go through httpRequestWithJson,
 * which picks post, put or delete.
 */
package com.renleria.dev.framework.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.renleria.dev.fitfix.app.util.DateUtil;
import com.renleria.dev.fitfix.app.util.Session;
import com.renleria.dev.framework.ConfigProperties;
import com.renleria.dev.framework.util.CryptoHelper;
import com.renleria.dev.framework.util.Loger;
import com.renleria.dev.framework.util.MyApplication;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public class HttpHelper {
	/**
	 * Relative paths are appended to this as they are, with no separator added.
	 */
	public static final String BASE_URL = "https://api.service.example/m/api/v2/";
	/**
	 * Fields in order: method, relative path, query or body text, date; a slash sits between
	 * method and path, so a GET of users gives GET/m/api/v2/users followed by the rest.
	 */
	public static final String AuthRequestFormat = "%s/m/api/v2/%s%s%s";
	public static final String AppIDHeaderKey = "Application-ID";
	public static final String SCPopSugarAuthHeader = "Authorization";
	/**
	 * Filled with the session's login timestamp, the Base64 digest and the user id; %d requires
	 * the timestamp and user id to be integral values.
	 */
	public static final String AuthHeaderValueFormat = "PopSugar ts=%d, digest=%s, uid=%d";
	
	/**
	 * Only the name is used, upper-cased, as the method in the signed text; Get never reaches a
	 * client call through httpRequestWithJson.
	 */
	public enum HttpMethod{Post, Get, Put, Delete}

	/**
	 * One shared client for the whole app, so headers added to it stay on every later request.
	 * The library holds each response handler only weakly until its messages reach the main
	 * thread, so a garbage collection in between would drop the answer: the latest handlers are
	 * kept here.
	 */
	private static final LinkedList<ResponseHandlerInterface> liveHandlers = new LinkedList<ResponseHandlerInterface>();
	private static AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected RequestHandle sendRequest(DefaultHttpClient httpClient, HttpContext httpContext,
				HttpUriRequest request, String contentType, ResponseHandlerInterface handler, Context context) {
			// LinkedList is not thread-safe, and sendRequest runs on whichever thread starts a
			// request.
			synchronized (liveHandlers) {
				liveHandlers.addLast(handler);
				// With the cap at 100, the 101st request drops the oldest handler from the list.
				if (liveHandlers.size() > 100)
					liveHandlers.removeFirst();
			}
			return super.sendRequest(httpClient, httpContext, request, contentType, handler, context);
		}
	};

	static {
		// Timeout and the application id header are set once, during class initialization, before
		// any request can be sent.
		client.setTimeout(ConfigProperties.TIMEOUT);
		client.addHeader(AppIDHeaderKey, "FitFix");
	}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		String httpUrl = getAbsoluteUrl(url);
		Loger.v("Http Get: "+httpUrl);
		if (params != null)
			Loger.v("Params: " + params.toString());
		// The signature uses the relative url as passed in, not httpUrl, plus the query text from
		// params.
		Header[] headers = setSecureAuthenticatedInfo(HttpMethod.Get.name().toUpperCase(), url, params);
		client.get(null, httpUrl, headers, params, responseHandler);
	}
	
	public static void getSecure(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// Only an absolute http url changes here; relative paths already resolve under BASE_URL.
		String httpsUrl = getAbsoluteUrl(url).replaceFirst("^http:", "https:");
		Loger.v("Https Get: "+httpsUrl);
		if (params != null)
			Loger.v("Params: " + params.toString());
		Header[] headers = setSecureAuthenticatedInfo(HttpMethod.Get.name().toUpperCase(), url, params);
		client.get(null, httpsUrl, headers, params, responseHandler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		String httpUrl = getAbsoluteUrl(url);
		Loger.v("Http Post: "+httpUrl);
		if (params != null)
			Loger.v("Params: " + params.toString());
		
		// Plain and secure posts with RequestParams are not signed.
		client.post(httpUrl, params, responseHandler);
	}
	
	public static void postWithJson(String url, JSONObject params, JsonHttpResponseHandler responseHandler) {
		String httpUrl = getAbsoluteUrl(url);
		Loger.v("Http Post: "+httpUrl);
		
		// Signed with the JSON text itself, the same toString that httpRequestWithJson sends as
		// the body.
		Header[] headers = setSecureAuthenticatedInfo(HttpMethod.Post.name().toUpperCase(), url, params);
		httpRequestWithJson(httpUrl, params, headers, responseHandler, HttpMethod.Post);
	}

	public static void postSecure(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		String httpsUrl = getAbsoluteUrl(url).replaceFirst("^http:", "https:");
		Loger.v("Https Post: "+httpsUrl);
		if (params != null)
			Loger.v("Params: " + params.toString());
		client.post(httpsUrl, params, responseHandler);
	}
	
	public static void putWithJson(String url, JSONObject params, JsonHttpResponseHandler responseHandler) {
		String httpUrl = getAbsoluteUrl(url);
		Loger.v("Http Put: "+httpUrl);
		Header[] headers = setSecureAuthenticatedInfo(HttpMethod.Put.name().toUpperCase(), url, params);
		httpRequestWithJson(httpUrl, params, headers, responseHandler, HttpMethod.Put);
	}
	
	public static void deleteWithJson(String url, JsonHttpResponseHandler responseHandler) {
		String httpUrl = getAbsoluteUrl(url);
		Loger.v("Http Delete: "+httpUrl);
		// Delete has no body, so the signed text has the path followed directly by the date.
		Header[] headers = setSecureAuthenticatedInfo(HttpMethod.Delete.name().toUpperCase(), url, null);
		httpRequestWithJson(httpUrl, null, headers, responseHandler, HttpMethod.Delete);
	}
	
	public static void postSecureWithJson(String url, JSONObject params, AsyncHttpResponseHandler responseHandler) {
		String httpsUrl = getAbsoluteUrl(url).replaceFirst("^http:", "https:");
		Loger.v("Https Post: "+httpsUrl);
		// Passes null headers, so this call carries no Date or Authorization header even when
		// logged in.
		httpRequestWithJson(httpsUrl, params, null, responseHandler, HttpMethod.Post);
	}
	
	private static void httpRequestWithJson(String url, JSONObject params, Header[] headers, AsyncHttpResponseHandler responseHandler, 
			HttpMethod methodType){
		// Stays null when params is null or UTF-8 encoding fails, and the client is then given a
		// null entity.
		StringEntity entity = null;
		if (params != null) {
			Loger.v("Params: " + params.toString());
			try {
				entity = new StringEntity(params.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} 
		// Delete ignores the entity; Get, the only other value, sends nothing and never calls the
		// handler.
		if (methodType == HttpMethod.Post)
			client.post(MyApplication.getApp(), url, headers, entity, "application/json", responseHandler);
		else if (methodType == HttpMethod.Put)
			client.put(MyApplication.getApp(), url, headers, entity, "application/json", responseHandler);
		else if (methodType == HttpMethod.Delete)
			client.delete(MyApplication.getApp(), url, headers, responseHandler);
		else
			Loger.w(methodType.name()+" not support");
	}
	
	private static String getAbsoluteUrl(String relativeUrl) {
		// Either scheme prefix marks a full URL, which is used untouched.
		if(!relativeUrl.startsWith("http://") && !relativeUrl.startsWith("https://")){
			return BASE_URL + relativeUrl;
		}
		else
			return relativeUrl;
	}
	
	/**
	 * Returns null when not logged in, so signed calls then go out without auth headers.
	 */
	private static <T> Header[] setSecureAuthenticatedInfo(String methodType, String url, T params) {
        if (Session.isLogin()) {
        	// The same date string is both signed and sent as the Date header, so the two always
        	// agree.
        	String curDate = DateUtil.getDateStringForRFC1123();
        	String dataSrc = "";
        	if (null != params) {
        		// Form params are signed as a query string, e.g. GET of users with a=1 gives
        		// GET/m/api/v2/users?a=1 then the date; JSON params are signed as their raw text
        		// with no question mark.
        		if (params instanceof RequestParams)
        			dataSrc = String.format(AuthRequestFormat, methodType, url, "?"+params.toString(), curDate);
        		else
        			dataSrc = String.format(AuthRequestFormat, methodType, url, params.toString(), curDate);
        	} else {
        		dataSrc = String.format(AuthRequestFormat, methodType, url, "", curDate);
        	}
        	Loger.v(dataSrc);
        	// HMAC-SHA1 keyed by the login token, Base64-encoded; any change in method, path,
        	// params or date gives a different digest.
        	String digest = CryptoHelper.computeBase64HMACSHA1(Session.getLoginToken(), dataSrc);
        	String authHeaderValue = String.format(AuthHeaderValueFormat, Session.getLoginTimestamp(), digest, Session.getUid());
        	Loger.v(authHeaderValue);
        	// Sent with this request only: headers on the shared client are read when a request
        	// runs, so a later signed call would replace this one's signature.
        	return new Header[] {new BasicHeader("Date", curDate), new BasicHeader(SCPopSugarAuthHeader, authHeaderValue)};
        }
        return null;
    }
}
