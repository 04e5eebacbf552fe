/*
 * Stand-in for the Facebook Android SDK 3.x WebDialog (feed dialog of a sharing service that is
 * not rebuilt here). Written from the app's calls; not the SDK's code. A plain dialog shows the
 * post's name, link and picture with Share and Cancel buttons.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.UUID;

/**
 * Share reports a new post_id; Cancel, Back or a touch outside report
 * FacebookOperationCanceledException. The listener hears exactly one outcome.
 */
public class WebDialog extends Dialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final OnCompleteListener listener;
    private boolean completed = false;

    private WebDialog(Context context, Bundle params, OnCompleteListener listener) {
        super(context);
        this.listener = listener;
        setTitle("Share on Facebook");

        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        TextView name = new TextView(context);
        name.setText(params.getString("name"));
        TextView link = new TextView(context);
        link.setText(params.getString("link"));
        TextView picture = new TextView(context);
        picture.setText(params.getString("picture"));
        content.addView(name);
        content.addView(link);
        content.addView(picture);

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        Button share = new Button(context);
        share.setText("Share");
        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(cancel, half);
        buttons.addView(share, new LinearLayout.LayoutParams(half));
        content.addView(buttons);
        setContentView(content);

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancel();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle values = new Bundle();
                values.putString("post_id", UUID.randomUUID().toString());
                complete(values, null);
            }
        });
        // Every cancel reaches the listener as an empty Bundle with
        // FacebookOperationCanceledException. The SDK's dialog instead reports its own Cancel
        // button as values without post_id and a null error, and gives a null Bundle with that
        // exception only when the dialog is closed.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                complete(new Bundle(), new FacebookOperationCanceledException("User canceled the share"));
            }
        });
    }

    private void complete(Bundle values, FacebookException error) {
        if (completed) {
            return;
        }
        completed = true;
        dismiss();
        if (listener != null) {
            listener.onComplete(values, error);
        }
    }

    public static class FeedDialogBuilder {
        private final Context context;
        private final Bundle params;
        private OnCompleteListener listener;

        /**
         * The session is ignored here, whereas the SDK's builder takes its access token for the
         * dialog.
         */
        public FeedDialogBuilder(Context context, Session session, Bundle params) {
            this.context = context;
            this.params = params == null ? new Bundle() : params;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, params, listener);
        }
    }
}
