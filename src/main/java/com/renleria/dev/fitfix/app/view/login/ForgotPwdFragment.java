/*
 * Reuses the shared login form as a forgot-password screen. changeViewVisible hides every field
 * except mEmail2, and initViews relabels the shared button. onClick first runs validate, then
 * posts the entered email to the "forgot-password" endpoint. A progress dialog covers the request,
 * and a toast reports the outcome.
 */
package com.renleria.dev.fitfix.app.view.login;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.renleria.dev.fitfix.R;
import com.renleria.dev.framework.http.HttpHelper;
import com.renleria.dev.framework.util.DialogUtils;
import com.renleria.dev.framework.util.Loger;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPwdFragment extends LoginFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // validate shows its own toast on empty input, so no request is sent.
        if (validate()) {
            forgotPwdFromHttp();
        }
    }

    @Override
    protected void initViews() {

        super.initViews();
        mButton.setText(R.string.login_btn_send_email);
    }

    @Override
    protected void changeViewVisible() {
        mUsername.setVisibility(View.GONE);
        mPwd.setVisibility(View.GONE);
        mEmail.setVisibility(View.GONE);
        mForgotPwd.setVisibility(View.GONE);
        mPrivacyTip.setVisibility(View.GONE);
        mIsGetNews.setVisibility(View.GONE);
        mEmail2.setVisibility(View.VISIBLE);

    }

    private void forgotPwdFromHttp() {
        JSONObject params = new JSONObject();
        try {
            // A JSONException here is only logged, and the request is still posted with whatever
            // params holds.
            params.put("email", mEmail2.getText().toString());

        } catch (JSONException e) {
            Loger.e(e.getMessage());
        }

        HttpHelper.postSecureWithJson("forgot-password", params, new JsonHttpResponseHandler() {
            // Set in onStart and dismissed by both result callbacks, so those callbacks rely on
            // onStart having run first.
            private ProgressDialog mDialog;

            @Override
            public void onStart() {
                super.onStart();
                mDialog = DialogUtils.showProgress(getActivity());
            }

            @Override
            public void onSuccess(JSONObject json) {
                Loger.v(json.toString());
                mDialog.dismiss();
                // A body without a "success" key, or one whose value is not a boolean, counts as
                // failure: {"success":true} shows the success toast, while {"ok":true} shows the
                // failure toast.
                boolean isSuccess = false;
                try {
                    if (json.has("success"))
                        isSuccess = json.getBoolean("success");
                    else
                        isSuccess = false;

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (!isSuccess) {
                    Toast.makeText(getActivity(), R.string.login_msg_forgot_pwd_failed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), R.string.login_msg_forgot_pwd_success, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject errorResponse) {
                mDialog.dismiss();
                // Starts with the generic failure text and switches to the server's "error" string
                // when present; for example, {"error":"Unknown email"} is shown as is.
                String errorMsg = getResources().getString(R.string.login_msg_forgot_pwd_failed);
                if (errorResponse != null && errorResponse.has("error")) {
                    Loger.v(errorResponse.toString());
                    try {
                        errorMsg = errorResponse.getString("error");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private boolean validate() {

        boolean isValid = false;

        // Only emptiness is checked, so any text passes, even spaces, since TextUtils.isEmpty("
        // ") is false.
        if (TextUtils.isEmpty(mEmail2.getText())) {
            Toast.makeText(getActivity(), R.string.login_msg_email_required, Toast.LENGTH_SHORT).show();
        } else {
            isValid = true;
        }

        return isValid;
    }

}
