package com.calvabex.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.calvabex.analytics.FBAnalytics;
import com.calvabex.loginmanager.LoginManager;
import com.calvabex.mflib_common.R;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.ConfigPrefs;

/**
 * The login form (tag LOGIN_DIALOG_FRAGMENT): logs in with LoginManager off the UI thread. A
 * login that succeeds is kept in UserPrefs, for LoginManager.reLogin to restore at the next start,
 * and closes the form; one that fails shows the server's message.
 */
public class LoginDialogFragment extends DialogFragment implements View.OnClickListener {

    private EditText user, password;
    private TextView message;
    private Button submit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_dialog, container, false);
        user = view.findViewById(R.id.login_user);
        password = view.findViewById(R.id.login_password);
        message = view.findViewById(R.id.login_message);
        user.setText(new ConfigPrefs.UserPrefs(getActivity()).getLoginName());
        submit = view.findViewById(R.id.login_submit);
        UIUtils.setAppColor(submit);
        submit.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        final Context context = getActivity().getApplicationContext();
        final String name = user.getText().toString().trim();
        final String pass = password.getText().toString();
        final Handler ui = new Handler(Looper.getMainLooper());
        submit.setEnabled(false);
        message.setVisibility(View.GONE);
        new Thread() {
            public void run() {
                LoginManager.login(context, name, pass, new LoginManager.LoginResponseListener() {
                    @Override
                    public void onLoginResponseReceived(final boolean success, final String errorMsg, boolean saved, boolean isNewLogin) {
                        if (success) {
                            ConfigPrefs.UserPrefs userPrefs = new ConfigPrefs.UserPrefs(context);
                            userPrefs.setLoginName(name);
                            userPrefs.setPassword(pass);
                            userPrefs.setLoggedIn(true);
                            FBAnalytics.setLoggedInProperty(true);
                        }
                        ui.post(new Runnable() {
                            @Override
                            public void run() {
                                onLoginResult(success, errorMsg, name);
                            }
                        });
                    }
                });
            }
        }.start();
    }

    /** The screen under the form hears of its closing when it listens for it (StoryView does). */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) getActivity()).onDismiss(dialog);
        }
    }

    private void onLoginResult(boolean success, String errorMsg, String name) {
        if (!isAdded()) {
            return;
        }
        submit.setEnabled(true);
        if (success) {
            Toast.makeText(getActivity(), getString(R.string.logged_in_as, name), Toast.LENGTH_SHORT).show();
            dismissAllowingStateLoss();
        } else {
            message.setText(TextUtils.isEmpty(errorMsg) ? getString(R.string.login_failed) : errorMsg);
            message.setVisibility(View.VISIBLE);
        }
    }
}
