/*
 * Starts sharing and link flows from a MapEntity whose indexed strings carry the content: index 1
 * goes into subjects and names, 2 into descriptions, 3 is a link, 4 and 5 are picture candidates,
 * and 6 is passed to getShareUrl. shareSns sends the Facebook, Twitter and Pinterest IDs to
 * dedicated activities with the map as a Parcelable extra, and every other ID to a Google+ share
 * intent. For Facebook, shareFacebook opens publishFeedDialog when a session is active and
 * otherwise opens the login screen. The dialog's listener reports the outcome with toasts and
 * closes that login screen.
 */
package com.renleria.dev.fitfix.app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.widget.WebDialog;
import com.google.android.gms.plus.PlusShare;
import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.model.ShareModel;
import com.renleria.dev.fitfix.app.view.share.FacebookLoginActivity;
import com.renleria.dev.fitfix.app.view.share.ShareFacebookActivity;
import com.renleria.dev.fitfix.app.view.share.SharePInterestActivity;
import com.renleria.dev.fitfix.app.view.share.ShareTwitterActivity;
import com.renleria.dev.framework.model.MapEntity;

public class ShareUtils {
	
	/**
	 * Message templates with one %s placeholder each for the shared link; here GoogleShareText and
	 * PinEmailShareText are filled with the result of getShareUrl.
	 */
	public static final String FacebookShareText = "Just got my workout in with #Brightpathfitness. Here’s what I did: %s";
	public static final String GoogleShareText = "Got my dose of fitness from Brightpath Fitness. Here’s the workout I did: %s";
	public static final String TwitterShareText = "Just got my workout in with #Brightpathfitness. Here’s what I did: %s";
	public static final String PinEmailShareText = "Looking to break a sweat? Try the workout I just did from Brightpath Fitness. %s";
	/**
	 * getShareUrl puts a content id in place of the %s, so an id of 42 lands in the path and the
	 * fixed query parameter stays as it is.
	 */
	public static final String ShareURLFormat = "http://shortlink.example/%s?ref=fitfix";
	
	public static void openInBrowsers(Context context, MapEntity map){
		String link = map.getString(3);
		if(!link.startsWith("https://") && !link.startsWith("http://")){
			link = "http://" + link;
		}
		context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW,Uri.parse(link)), "Choose browser"));
	}
	
	public static void sendMail(Context context, MapEntity map){
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/html");

        // The subject reads "<app name>: <index 1>", and the body is PinEmailShareText filled with
        // the link built from index 6.
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format("%s: %s", context.getResources().getString(R.string.app_name),map.getString(1)));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                Html.fromHtml(String.format(PinEmailShareText, getShareUrl(map.getString(6)))));

        try {
        	context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));

        } catch (android.content.ActivityNotFoundException ex) {
            // Only a missing handler is caught, so the user sees a toast instead of a crash.
            Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
	}
	
	public static void shareSns(Context context, int shareID, MapEntity map) {
		// Stays null only on the Google+ path, which returns before any extras are set.
		Intent shareCase = null;
		if(ShareModel.ID_FACEBOOK == shareID){
			shareCase = new Intent(context, ShareFacebookActivity.class);
		}else if(ShareModel.ID_TWITTER == shareID){
			shareCase = new Intent(context, ShareTwitterActivity.class); 
		}else if(ShareModel.ID_PINTEREST == shareID){
			shareCase = new Intent(context, SharePInterestActivity.class);
		}else{
			// Any ID other than the three above ends up here, not only the Google+ one.
			shareWithGooglePlus(context, shareID, map);
			return;
		}
		shareCase.putExtra("shareID", shareID);
		// The cast needs the runtime MapEntity to be Parcelable, otherwise it throws
		// ClassCastException.
		shareCase.putExtra("data", (Parcelable) map);
		context.startActivity(shareCase);
	}
	
	public static void shareFacebook(Context context, MapEntity map){
		com.facebook.Session session = com.facebook.Session.getActiveSession();
		// Without an active session, the map goes to FacebookLoginActivity under the same "data"
		// key that shareSns uses.
		if(session != null){
			publishFeedDialog(context, map);
		}else{
			Intent i = new Intent(context, FacebookLoginActivity.class);
			i.putExtra("data", (Parcelable) map);
			context.startActivity(i);
		}
	}
	
	public static void publishFeedDialog(Context context, MapEntity map) {
	    Bundle params = new Bundle();
	    params.putString("name", map.getString(1));
	    // For index 1 "Run" and index 2 "Legs", the description becomes "Run: Legs".
	    params.putString("description", String.format("%s: %s", map.getString(1), map.getString(2)));
	    String url = map.getString(3);
	    params.putString("link", url);
	    // prefer the cover thumbnail, fall back to the regular thumbnail
	    if(TextUtils.isEmpty(map.getString(5))){
	    	params.putString("picture", map.getString(4));
	    }else{
	    	params.putString("picture", map.getString(5));
	    }

	    // Reads the active session again; shareFacebook calls this only when one exists, so any
	    // other caller must make sure of the same.
	    WebDialog feedDialog = (
	        new WebDialog.FeedDialogBuilder(context,
	        		com.facebook.Session.getActiveSession(),
	            params))
	            .setOnCompleteListener(new FacebookShareOnCompleteListener(context))
	            .build();
	    feedDialog.show();
	}
	
	/**
	 * Gives a toast when a post_id comes back, stays silent on a user cancel or on a success with
	 * no post_id, and gives an error toast for any other failure.
	 */
	private static class FacebookShareOnCompleteListener implements WebDialog.OnCompleteListener{
		private Context mContext;
		public FacebookShareOnCompleteListener(Context context) {
			super();
			mContext = context;
		}
		@Override
		public void onComplete(Bundle values, FacebookException error) {
			if(error == null){
				final String postId = values.getString("post_id");
	            if (postId != null) {
	            	Toast.makeText(mContext, "Successfully shared", Toast.LENGTH_SHORT).show();
	            }
			}else{
				if (!(error instanceof FacebookOperationCanceledException)) {
                    Toast.makeText(mContext, "Error sharing to facebook", Toast.LENGTH_SHORT).show();
                }
			}
			// When the dialog was opened from the login screen, that screen is finished so it does
			// not stay on the stack after sharing.
			if(mContext instanceof FacebookLoginActivity){
				((FacebookLoginActivity)mContext).finish();
			}
		}
		
	}
	
	private static void shareWithGooglePlus(Context context,int shareID, MapEntity data) {
		// The cast requires context to be an Activity, because the share is launched with
		// startActivityForResult under request code 7.
		Activity activity = (Activity)context;
		String link = getShareUrl(data.getString(6));
		Intent shareIntent =  new PlusShare.Builder(context)
	      .setType("text/plain")
	      .setText(String.format(GoogleShareText, link))
	      .setContentUrl(Uri.parse(link))
	      .getIntent();
		try {
			activity.startActivityForResult(shareIntent, 7);
	    } catch (ActivityNotFoundException e) {
	        Toast.makeText(activity, "Google+ App not installed", Toast.LENGTH_SHORT).show();
	    }
	}
	public static String getShareUrl(String nid){
		return String.format(ShareURLFormat, nid);
	}
}
