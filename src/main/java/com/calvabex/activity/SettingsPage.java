/*
 * Hosts a bar of four tab buttons (sections, saved, search, settings) and swaps the matching child
 * fragment into R.id.fragment_container when a tab is tapped. Each switch marks one button
 * selected and the others unselected, which tints them and sets the title. It then removes the
 * notification-settings and about fragments before the replace. The page always starts on the
 * section menu, and it moves on to settings when the openSettings argument is true. The last
 * constructed instance is kept in a static field for getInstance. The back arrow and the empty
 * view hide the keyboard and go back.
 */
package com.calvabex.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.ConfigPrefs;
import com.calvabex.utils.MFApp;

public class SettingsPage extends Fragment implements OnClickListener {

	public static final String ID = "SETTINGS_PAGE_FRAGMENT";
	/**
	 * Set in the constructor, so getInstance returns the most recently constructed page, or null
	 * before any page exists.
	 */
	private static SettingsPage mSettingsPage;
	ImageButton btnSections, btnSaved, btnSearch, btnSettings;
	private View mViewParent = null;
	private TextView selected_option;

	public SettingsPage() {
		mSettingsPage = this;
	}

	public static SettingsPage getInstance() {
		return mSettingsPage;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViewParent = inflater.inflate(R.layout.activity_settings_page, container, false);

		// The fragment must be created with an arguments bundle; a missing openSettings key reads
		// as false.
		boolean openSettings = getArguments().getBoolean("openSettings");
		initFragment(openSettings);

		return mViewParent;
	}

	protected void initFragment(boolean openSettings) {

		if (MFApp.isPhone()) {
			// On phones the empty view is hidden, but it still gets the back click listener below.
			mViewParent.findViewById(android.R.id.empty).setVisibility(View.GONE);
		}

		btnSections = (ImageButton) mViewParent.findViewById(R.id.menu);
		if (new ConfigPrefs.AppPrefs(getActivity()).isOfflineModeEnabled()) {
			mViewParent.findViewById(R.id.offline).setVisibility(View.VISIBLE);
		}
		UIUtils.setStroke(btnSections);
		btnSections.setOnClickListener(this);
		btnSaved = (ImageButton) mViewParent.findViewById(R.id.saved);
		btnSaved.setOnClickListener(this);
		UIUtils.setAppColor(btnSaved);
		UIUtils.setStroke(btnSaved);
		btnSearch = (ImageButton) mViewParent.findViewById(R.id.search);

		// Search gets a listener only when a search URL is configured. Otherwise btnSearch keeps
		// the layout's visibility and no listener, though the selection helpers still tint it.
		if (!TextUtils.isEmpty(new ConfigPrefs.AppPrefs(getActivity()).getSearchUrl())) {
			btnSearch.setVisibility(View.VISIBLE);
			btnSearch.setOnClickListener(this);
			UIUtils.setAppColor(btnSearch);
			UIUtils.setStroke(btnSearch);
		}

		btnSettings = (ImageButton) mViewParent.findViewById(R.id.setting);
		btnSettings.setOnClickListener(this);
		UIUtils.setAppColor(btnSettings);
		UIUtils.setStroke(btnSettings);

		selected_option = (TextView) mViewParent.findViewById(R.id.fragmentTitle);

		ImageView backButton = (ImageView) mViewParent.findViewById(R.id.back);
		backButton.setOnClickListener(this);
		UIUtils.setAppColor(backButton);

		ImageButton offline = (ImageButton) mViewParent.findViewById(R.id.offline);
		offline.setOnClickListener(this);
		UIUtils.setAppColor(offline);

		mViewParent.findViewById(android.R.id.empty).setOnClickListener(this);

		//set default selected button to section button
		setSelectedButton(R.id.menu);

		// Checked after the default tab is committed, so opening settings replaces the section
		// menu that was just shown.
		if (openSettings) {
			openSettingsFragment();
		}
	}

	private void openSettingsFragment() {
		// The same unselect-all step as in setSelectedButton, and removeChildFragments again runs
		// before the replace.
		updateSelectedButton(btnSections, false);
		updateSelectedButton(btnSaved, false);
		updateSelectedButton(btnSearch, false);
		updateSelectedButton(btnSettings, true);

		removeChildFragments(getFragmentManager());
		Fragment newFragment = new SettingsFragment();
		getFragmentManager().beginTransaction().replace(R.id.fragment_container, newFragment, "SETTINGS_FRAGMENT").commit();
	}

	/**
	 * A selected button fills its background with the app color. The background is cast to a
	 * StateListDrawable, and its current drawable after setSelected(true) must be a
	 * GradientDrawable, or the cast throws. Unselected buttons are only tinted, and only the
	 * selected one sets the title.
	 */
	private void updateSelectedButton(ImageButton button, boolean isEnable) {
		button.setSelected(isEnable);

		if (isEnable) {
			GradientDrawable drawable = (GradientDrawable) ((StateListDrawable) button.getBackground()).getCurrent();
			drawable.setColor(MFApp.getAppColor());
			button.setColorFilter(Color.WHITE);
			selected_option.setText(button.getContentDescription());
		} else {
			button.setColorFilter(MFApp.getAppColor());
		}

		// The title is hidden while search is selected, and shown again whenever search is
		// unselected, which every other tab switch does.
		if (button.getId() == btnSearch.getId())
			selected_option.setVisibility(isEnable ? View.GONE : View.VISIBLE);
	}

	/**
	 * Keeps one saved title in the TextView's tag: a non-zero resource id saves the current text
	 * and shows that string, and 0 restores the saved text and clears the tag. Example: title
	 * "Saved", a call with an id, then a call with 0, shows "Saved" again. A second non-zero call
	 * before 0 saves the overriding text instead, and 0 with nothing saved sets null, which shows
	 * as empty.
	 */
	public void updateSelectedButton(int msgId) {
		if (msgId == 0) {
			String oldMsg = (String) selected_option.getTag();
			selected_option.setText(oldMsg);
			selected_option.setTag(null);
		} else {
			String oldMsg = selected_option.getText().toString();
			selected_option.setTag(oldMsg);
			selected_option.setText(msgId);
		}
	}

	/**
	 * Ids are compared with the buttons' own ids, and an id matching no button does nothing.
	 */
	private void setSelectedButton(int selectedBtnId) {
		if (selectedBtnId == btnSections.getId()) {
			updateSelectedButton(btnSections, true);
			updateSelectedButton(btnSaved, false);
			updateSelectedButton(btnSearch, false);
			updateSelectedButton(btnSettings, false);

			removeChildFragments(getFragmentManager());
			Fragment newFragment = new SectionSelectorFragment();
			getFragmentManager().beginTransaction().replace(R.id.fragment_container, newFragment, SectionSelectorFragment.TAG).commit();
		} else if (selectedBtnId == btnSaved.getId()) {
			updateSelectedButton(btnSections, false);
			updateSelectedButton(btnSaved, true);
			updateSelectedButton(btnSearch, false);
			updateSelectedButton(btnSettings, false);

			removeChildFragments(getFragmentManager());
			Fragment newFragment = new SavedStoryFragment();
			getFragmentManager().beginTransaction().replace(R.id.fragment_container, newFragment, "SAVED_SECTION_FRAGMENT").commit();
		} else if (selectedBtnId == btnSearch.getId()) {
			updateSelectedButton(btnSections, false);
			updateSelectedButton(btnSaved, false);
			updateSelectedButton(btnSearch, true);
			updateSelectedButton(btnSettings, false);

			removeChildFragments(getFragmentManager());
			Fragment newFragment = new SearchFragment();
			getFragmentManager().beginTransaction().replace(R.id.fragment_container, newFragment, "SEARCH_FRAGMENT").commit();
		} else if (selectedBtnId == btnSettings.getId()) {
			openSettingsFragment();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == btnSections.getId() || v.getId() == btnSaved.getId()
				|| v.getId() == btnSearch.getId() || v.getId() == btnSettings.getId()) {
			setSelectedButton(v.getId());
		} else if (v.getId() == R.id.offline) {
			NetworkHelper.downloadForOffline(getActivity());
		} else {
			// The soft keyboard is hidden before the host goes back.
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			getActivity().onBackPressed();
		}
	}

	/**
	 * Called before every child-fragment replace in this class.
	 */
	public static void removeChildFragments(FragmentManager manager) {
		NotificationSettings.removeFragment(manager);
		AboutFragment.removeFragment(manager);
	}

}
