/*
 * Subclasses supply only post(). This base fills the screen from the intent in onCreate, loads the
 * workout image in the background and routes the Cancel and Post buttons. Subclasses that override
 * onCreate must call super first, because mText and mLimit are bound there. The image loader, when
 * one was created, is stopped in onDestroy.
 */
package com.renleria.dev.fitfix.app.view.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.model.ShareModel;
import com.renleria.dev.fitfix.app.util.ShareUtils;
import com.renleria.dev.fitfix.app.view.share.ShareWindow.ShareDataSource;
import com.renleria.dev.framework.imgload.AsyncImageLoader;
import com.renleria.dev.framework.imgload.ImageInfo;
import com.renleria.dev.framework.model.MapEntity;
import com.renleria.dev.framework.util.Loger;

/**
 * The share_sns screen shared by the Facebook, Twitter and Pinterest shares. ShareUtils.shareSns
 * starts it with "shareID" (2 Facebook, 3 Twitter, 4 Pinterest) and the workout under "data"
 * (ShareDataSource keys). The text starts with the network's share text and the workout's share
 * URL; Post hands a non-empty text to post().
 */
public abstract class ShareSnsActivity extends Activity implements View.OnClickListener,
        AsyncImageLoader.IImageLoadCallback {

    protected int mShareID;
    protected MapEntity mData;
    protected EditText mText;
    protected TextView mLimit;
    private ImageView mImage;
    private AsyncImageLoader mImageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_sns);

        Intent intent = getIntent();
        // A missing shareID reads as 0 and falls through to the Facebook branch below.
        mShareID = intent.getIntExtra("shareID", 0);
        // The caller must supply "data"; the lines below read from it without a null check.
        mData = intent.getParcelableExtra("data");

        TextView title = (TextView) findViewById(R.id.share_sns_nav_title);
        ((Button) findViewById(R.id.share_sns_nav_cancel)).setOnClickListener(this);
        ((Button) findViewById(R.id.share_sns_nav_post)).setOnClickListener(this);
        mImage = (ImageView) findViewById(R.id.share_sns_image);
        mText = (EditText) findViewById(R.id.share_sns_text);
        mLimit = (TextView) findViewById(R.id.share_sns_limit);
        // Hidden by default; ShareTwitterActivity makes it visible for its character count.
        mLimit.setVisibility(View.GONE);

        // Only Twitter and Pinterest are matched by id; any other value, including Facebook's 2,
        // gets the Facebook title and text.
        String shareText;
        if (ShareModel.ID_TWITTER == mShareID) {
            title.setText(R.string.share_sns_twitter);
            shareText = ShareUtils.TwitterShareText;
        } else if (ShareModel.ID_PINTEREST == mShareID) {
            title.setText(R.string.share_sns_pinterest);
            shareText = ShareUtils.PinEmailShareText;
        } else {
            title.setText(R.string.share_sns_facebook);
            shareText = ShareUtils.FacebookShareText;
        }
        // The chosen share text is used as a format string and filled with the share URL built
        // from the workout's nid.
        mText.setText(String.format(shareText,
                ShareUtils.getShareUrl(mData.getString(ShareDataSource.key_nid))));

        String imageUrl = mData.getString(ShareDataSource.key_imageUrlString);
        // With no image URL no loader is created, which is why onDestroy checks mImageLoader for
        // null.
        if (!TextUtils.isEmpty(imageUrl)) {
            // This activity is passed in as the loader's callback, so the result arrives in
            // success() or fail().
            mImageLoader = new AsyncImageLoader(this, 1, 1);
            mImageLoader.loadImage(new ImageInfo(imageUrl));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mImageLoader != null) {
            mImageLoader.stopThreads();
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.share_sns_nav_cancel == v.getId()) {
            finish();
        } else if (R.id.share_sns_nav_post == v.getId()) {
            String text = mText.getText().toString();
            // Whitespace-only text counts as empty and is refused with a toast; otherwise the
            // untrimmed text goes to post().
            if (TextUtils.isEmpty(text.trim())) {
                Toast.makeText(this, R.string.share_sns_required, Toast.LENGTH_SHORT).show();
            } else {
                post(text);
            }
        }
    }

    /** Shares the workout with the given, non-empty text. */
    protected abstract void post(String text);

    @Override
    public void success(ImageInfo imageInfo) {
        // Puts the downloaded bitmap into the preview. On failure, fail() only writes a debug log
        // line.
        mImage.setImageBitmap(imageInfo.getBitmap());
    }

    @Override
    public void fail(ImageInfo imageInfo) {
        Loger.d("share image failed: " + imageInfo.getUrl());
    }
}
