/*
 * Inflates the three-button login screen and passes each tap to the hosting LoginActivity, which
 * does the navigation. The fragment keeps no state beyond its view references.
 */
package com.renleria.dev.fitfix.app.view.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.util.FontUtils;

/**
 * The first login screen: log in, sign up or skip. Shown again each time the user returns to it.
 */
public class LoginDefalutFragment extends Fragment implements View.OnClickListener {
    private View mView;
    private Button mLogin;
    private Button mSignup;
    private Button mSkip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.login_default_fragment, container, false);
        initViews();
        return mView;
    }

    private void initViews() {
        mLogin = (Button) mView.findViewById(R.id.login_ok);
        mSignup = (Button) mView.findViewById(R.id.login_signup);
        mSkip = (Button) mView.findViewById(R.id.login_skip);

        // One FontUtils call sets the bold face on all three buttons before any listener is
        // attached.
        FontUtils.setBoldFont(getActivity(), mLogin, mSignup, mSkip);

        mLogin.setOnClickListener(this);
        mSignup.setOnClickListener(this);
        mSkip.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves all three buttons, so the tap is routed by the clicked view's id.
        // Each cast requires the host activity to be a LoginActivity; any other host throws
        // ClassCastException.
        int id = v.getId();
        if (R.id.login_ok == id) {
            ((LoginActivity) getActivity()).toLogin();
        } else if (R.id.login_signup == id) {
            ((LoginActivity) getActivity()).toSignup();
        } else if (R.id.login_skip == id) {
            ((LoginActivity) getActivity()).toSkip();
        }
    }
}
