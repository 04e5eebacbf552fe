/*
 * A bottom popup that lets the user open a URL in a browser they choose, copy it to the clipboard,
 * or cancel. The URL comes from the callback and is read again each time: at show for the title,
 * and at each button press. Every button press dismisses the popup.
 */
package com.renleria.dev.fitfix.app.widget;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renleria.dev.fitfix.R;

public class BrowserOptionWindow implements View.OnClickListener{
    private Context mContext;
    private PopupWindow mPopWindow;
    private View mContentView;
    private Button mOpen;
    private Button mCopy;
    private Button mCancel;
    private TextView mTitle;
    /**
     * Supplies the URL; if it is not set before show, the title is not updated and open and copy
     * do nothing.
     */
    private BrowserOptionCallback mCallback;

    public BrowserOptionWindow(Context context){
        mContext = context;
        mContentView = ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.browser_option, null);

        mPopWindow = new PopupWindow(mContentView,
                LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        mPopWindow.setFocusable(true);

        initViews();
    }

    public void setCallback(BrowserOptionCallback callback){
        mCallback = callback;
    }

    public void show(View parent){
        // Refreshes the title on each show, so a reused window shows the callback's current URL.
        setTitleUrl();
        mPopWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void close(){
        mPopWindow.dismiss();
    }

    private void initViews(){
        mTitle = (TextView)mContentView.findViewById(R.id.browser_option_url);
        mOpen = (Button)mContentView.findViewById(R.id.browser_option_open);
        mCopy = (Button)mContentView.findViewById(R.id.browser_option_copy);
        mCancel = (Button)mContentView.findViewById(R.id.browser_option_cancel);

        mOpen.setOnClickListener(this);
        mCopy.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    private void setTitleUrl(){
        if(mCallback != null)
            mTitle.setText(mCallback.getUrl());
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if(R.id.browser_option_cancel == viewId){
            // Cancel only dismisses the window
        }else if(R.id.browser_option_copy == viewId){
            if(mCallback != null){
                // Before Honeycomb only the text-based ClipboardManager exists; newer devices use
                // ClipData on the content clipboard, and the NewApi suppression covers that
                // branch.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
                    ClipboardManager clipboard = (ClipboardManager)mContext
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(mCallback.getUrl());
                }else{
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager)mContext
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("url", mCallback.getUrl());
                    clipboard.setPrimaryClip(clipData);
                }
            }
        }else if(R.id.browser_option_open == viewId){
            if(mCallback != null){
                Intent browserIntent= new Intent(Intent.ACTION_VIEW,
                        Uri.parse(mCallback.getUrl()));
                // The chooser shows the browser picker even when a default browser is set.
                mContext.startActivity(Intent.createChooser(browserIntent,
                            "Choose browser"));
            }
        }
        // Runs for every button, so cancel needs no branch of its own.
        mPopWindow.dismiss();
    }

    public interface BrowserOptionCallback{
        String getUrl();
    }
}
