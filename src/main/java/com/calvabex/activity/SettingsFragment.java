package com.calvabex.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calvabex.loginmanager.LoginManager;
import com.calvabex.mflib_common.R;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.ConfigPrefs;

/**
 * The settings tab of the menu page: the story text size, in UIUtils' steps, and the About page,
 * which opens over this tab, and the login (the logged-in user's name once logged in).
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

    private TextView fontSize;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        fontSize = view.findViewById(R.id.font_size);
        for (int id : new int[] {R.id.font_smaller, R.id.font_larger}) {
            Button button = view.findViewById(id);
            UIUtils.setAppColor(button);
            button.setOnClickListener(this);
        }
        view.findViewById(R.id.about).setOnClickListener(this);
        view.findViewById(R.id.settings_login).setOnClickListener(this);
        showFontSize();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showLogin();
    }

    /** The login row, shown when the app has a login: the user's name, or the choice to log in. */
    private void showLogin() {
        TextView login = getView().findViewById(R.id.settings_login);
        ConfigPrefs.AppPrefs appPrefs = new ConfigPrefs.AppPrefs(getActivity());
        boolean hasLogin = !getResources().getBoolean(R.bool.noLogin)
                && !(TextUtils.isEmpty(appPrefs.getLoginUrl()) && TextUtils.isEmpty(appPrefs.getAuthenticationUrl()));
        login.setVisibility(hasLogin ? View.VISIBLE : View.GONE);
        String user = LoginManager.getLoggedInUserName();
        login.setText(TextUtils.isEmpty(user) ? getString(R.string.login) : getString(R.string.logged_in_as, user));
    }

    private void showFontSize() {
        fontSize.setText(getString(R.string.percent_value, new ConfigPrefs.UserPrefs(getActivity()).getFontSize()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.about) {
            SettingsPage.getInstance().updateSelectedButton(R.string.about);
            getParentFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new AboutFragment(), AboutFragment.TAG).commit();
            return;
        }
        if (v.getId() == R.id.settings_login) {
            new LoginDialogFragment().show(getParentFragmentManager(), "LOGIN_DIALOG_FRAGMENT");
            return;
        }
        ConfigPrefs.UserPrefs userPrefs = new ConfigPrefs.UserPrefs(getActivity());
        int step = v.getId() == R.id.font_larger ? UIUtils.FONT_SIZE_STEP : -UIUtils.FONT_SIZE_STEP;
        userPrefs.setFontSize(Math.max(UIUtils.MIN_FONT_SIZE, Math.min(UIUtils.MAX_FONT_SIZE, userPrefs.getFontSize() + step)));
        showFontSize();
    }
}
