/*
 * Shows a two-level section menu: a parent list and a child list held in a ViewSwitcher. Tapping a
 * parent with sub-sections slides to its children; tapping any other section hands it to
 * loadSection. setCurrentSection finds the active section from SectionHandler and stores its
 * position in two static indices, which both adapters read to highlight the current row. The
 * parent list's tag holds the index of the parent whose children are listed, and it is set before
 * the child list is filled. loadSection logs analytics and then acts by section type: it reloads
 * the host's feed, or launches a web, weather or map screen.
 */
package com.calvabex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;

import com.calvabex.analytics.Analytics;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.analytics.FBAnalytics.EventBuilder;
import com.calvabex.analytics.WhizGoogleAnalytics;
import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;
import com.calvabex.utils.SybeMexHelper;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.SectionHandler.NewsSection;
import com.calvabex.utils.SectionHandler.SectionType;
import com.calvabex.utils.Utils.BaronType;
import com.calvabex.wsimapsdk.MapActivity;
import com.calvabex.utils.Weather;

import java.util.List;

public class SectionSelectorFragment extends Fragment implements OnClickListener, OnItemClickListener {

	public static final String TAG = "SECTION_SELECTOR_FRAGMENT";

	private View mViewParent = null;
	private ListView mParentListView;
	private ListView mChildListView;
	private ParentSectionAdapter mParentAdapter;
	private ChildSectionAdapter mChildAdapter;
	protected List<NewsSection> mMainSectionList;
	private ViewSwitcher mSectionSelector = null;

	/**
	 * Static, so the highlighted position outlives this fragment, and it keeps its last value when
	 * setCurrentSection finds no match.
	 */
	private static int mParentIndex = 0;
	private static int mChildIndex = 0;

	public SectionSelectorFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached, so a second onCreateView on the same instance returns the
		// old hierarchy after refreshing the current section and the list contents.
		if (mViewParent != null) {
			try {
				// The section list is re-read first so the parent adapter is refilled from the
				// fresh list; the child adapter only redraws its rows, so its highlight follows
				// the new indices.
				setCurrentSection();
				mParentAdapter.clear();
				mParentAdapter.addAll(mMainSectionList);
				mParentAdapter.notifyDataSetChanged();
				mChildAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mViewParent;
		}

		mViewParent = inflater.inflate(R.layout.section_selector, container, false);

		mSectionSelector = (ViewSwitcher) mViewParent.findViewById(R.id.sectionSelector);
		mSectionSelector.findViewById(R.id.back).setOnClickListener(this);

		try {

			// Must run before the parent adapter is filled, since it loads mMainSectionList; if it
			// throws, the catch below skips building both lists.
			setCurrentSection();

			mParentListView = (ListView) mViewParent.findViewById(android.R.id.list);
			mParentAdapter = new ParentSectionAdapter(getActivity());
			mParentAdapter.addAll(mMainSectionList);
			mParentListView.setAdapter(mParentAdapter);
			mParentListView.setOnItemClickListener(this);

			mChildListView = (ListView) mViewParent.findViewById(R.id.childList);
			mChildAdapter = new ChildSectionAdapter(getActivity());
			mChildListView.setAdapter(mChildAdapter);
			mChildListView.setOnItemClickListener(this);

			mParentListView.setSelector(R.drawable.bg_visible_selection);
			mChildListView.setSelector(R.drawable.bg_visible_selection);

			// The tag starts at 0 when the first section has sub-sections and null otherwise, in
			// which case the child adapter falls back to mParentIndex. An empty section list makes
			// get(0) throw; the catch only logs it, and both lists are already set up.
			List<NewsSection> childList = mMainSectionList.get(0).mSubSectionList;

			if ((childList != null) && (childList.size() > 0)) {
				mParentListView.setTag(Integer.valueOf(0));
			} else {
				mParentListView.setTag(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mViewParent;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back) {
			// Uses the reverse of the animation pair set in handleParentSectionClick, then shows
			// the parent list again.
			mSectionSelector.setInAnimation(getActivity(), R.anim.slide_left_middle);
			mSectionSelector.setOutAnimation(getActivity(), R.anim.slide_middle_to_right);
			mSectionSelector.showPrevious();
		}
	}

	/**
	 * Matches the current section either as a parent or as one of its children. Example: for
	 * parents [A, B with children b0 and b1, C] and current section b1, the scan ends with
	 * mParentIndex 1 and mChildIndex 1; for current section A it ends with 0 and 0. The inner
	 * break leaves only the inner loop, so the scan goes on over later parents after a child
	 * match.
	 */
	private void setCurrentSection() {
		mMainSectionList = SectionHandler.getSectionList();
		NewsSection currentSection = SectionHandler.getCurrentSection();

		for (int i = 0; i < mMainSectionList.size(); ++i) {
			NewsSection section = mMainSectionList.get(i);
			if (section.equals(currentSection)) {
				mParentIndex = i;
				mChildIndex = 0;
				break;
			} else if (section.mSubSectionList != null && section.mSubSectionList.size() > 0) {
				for (int j = 0; j < section.mSubSectionList.size(); j++) {
					if (section.mSubSectionList.get(j).equals(currentSection)) {
						mParentIndex = i;
						mChildIndex = j;
						break;
					}
				}
			}
		}
	}

	/**
	 * Returns true only for LIST, LIVEAUDIO and TIMELINE, the types loaded into the host activity;
	 * every other type returns false, whether or not a screen was opened. The callers here ignore
	 * the result.
	 */
	private boolean loadSection(NewsSection newsSection) {
		// Analytics
		FBAnalytics.logEvent(
				new EventBuilder("SectionViewed").add(FBAnalytics.Param.SECTION_NAME, newsSection.mLabel)
						.add("method", "Menu").build());

		Log.d("", "SectionSelectorFragment::loadSection()");
		Analytics.logEvent("Section Selected", "Selection", newsSection.mLabel);
		WhizGoogleAnalytics.logScreenView(newsSection.mLabel, newsSection.mLabel, null, null);

		if (newsSection.mSectionType == SectionType.LIST || 
			   newsSection.mSectionType == SectionType.LIVEAUDIO ||
			   newsSection.mSectionType == SectionType.TIMELINE ) {
			// Closes this menu before the host loads the section; the cast below requires the host
			// activity to be a SectionFront.
			getActivity().onBackPressed();
			SectionHandler.loadSection(newsSection, false);
			((SectionFront) getActivity()).showToolTip();
			return true;
		} else if (newsSection.mSectionType == SectionType.ISAY) {
			new ISay().show(getFragmentManager(), "ISAY_DIALOG_FRAGMENT");
		} else if (newsSection.mSectionType == SectionType.WEBKIT) {
			Intent intent = new Intent(getActivity(), Webkit.class);

			intent.putExtra("WebKitUrl", newsSection.mUrl);
			intent.putExtra("Title", newsSection.mLabel);
			intent.putExtra("WebkitSection", true);
			//allow only single webkit activity at a time
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			MFFragmentActivity.leaveCalled = true;
			startActivity(intent);

		} else if (newsSection.mSectionType == SectionType.EXTERNAL) {
			MFApp.onSectionSelected(newsSection);

		} else if (newsSection.mSectionType == SectionType.BARON_WEATHER) {
			try {
				// The URL names the weather screen and is compared case-insensitively; any other
				// value opens nothing, and a null URL throws and is only logged. The banner ad
				// goes in the third argument for forecast and in the fourth for map.
				if (newsSection.mUrl.equalsIgnoreCase("forecast")) {
					SybeMexHelper.launchBaron(getActivity(), BaronType.FORECAST, newsSection.mDfpBannerAd, "");
				} else if (newsSection.mUrl.equalsIgnoreCase("alerts")) {
					SybeMexHelper.launchBaron(getActivity(), BaronType.ALERTS, "", "");
				} else if (newsSection.mUrl.equalsIgnoreCase("map")) {
					SybeMexHelper.launchBaron(getActivity(), BaronType.RADAR, "", newsSection.mDfpBannerAd);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (newsSection.mSectionType == SectionType.NATIVE_WEATHER) {
			Weather.showWeatherDetailPage(getActivity(), newsSection.mUrl);
		} else if (newsSection.mSectionType == SectionType.WSI_WEATHER) {
			// getLoadedIntent returns null for an empty or malformed URL after showing its own
			// toast, so nothing is launched then.
			Intent wsimap_intent = getLoadedIntent(new Intent(getActivity(), MapActivity.class) , newsSection.mUrl, true);
			if (wsimap_intent != null) {
				startActivity(wsimap_intent);
				// Set only after a weather map has launched, so weather and traffic intents that
				// getLoadedIntent builds later carry WITH_OLD_VALUES true; the traffic branch
				// never sets it.
				MFApp.loadWSIWithOldValues = true;
				MFFragmentActivity.leaveCalled = true;
			}
			// Runs whether or not the map opened, and its return value is not used.
			NetworkHelper.isNetworkConnected(getActivity(), true);
		} else if (newsSection.mSectionType == SectionType.WSI_TRAFFIC) {
			Intent wsimap_intent = getLoadedIntent(new Intent(getActivity(), MapActivity.class) , newsSection.mUrl, false);
			if (wsimap_intent != null) {
				startActivity(wsimap_intent);
				MFFragmentActivity.leaveCalled = true;
			}
			NetworkHelper.isNetworkConnected(getActivity(), true);
		}
		return false;
	}

	/**
	 * Relies on the parent list's tag already holding the tapped parent's index, which
	 * handleParentSectionClick sets just before this call. A null tag fails the unboxing, and that
	 * exception is only logged, so the back label and the child list stay unchanged.
	 */
	private void setupChildSectionList(List<NewsSection> list) {
		try {
			int parentIndex = (Integer) mParentListView.getTag();

			Button backBtn = (Button) mSectionSelector.findViewById(R.id.back);
			backBtn.setText(mMainSectionList.get(parentIndex).mLabel);

			mChildAdapter.clear();
			mChildAdapter.addAll(list);
			mChildAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A parent with a non-empty child list opens that list. Otherwise the tag is cleared, so the
	 * child adapter falls back to mParentIndex, and the parent itself is loaded.
	 */
	private void handleParentSectionClick(int position) {
		List<NewsSection> childList = mMainSectionList.get(position).mSubSectionList;

		if ((childList != null) && (childList.size() > 0)) {
			// Must precede setupChildSectionList, which reads this tag to label the back button.
			mParentListView.setTag(Integer.valueOf(position));
			setupChildSectionList(childList);
			mSectionSelector.setInAnimation(getActivity(), R.anim.slide_right_to_middle);
			mSectionSelector.setOutAnimation(getActivity(), R.anim.slide_middle_to_left);
			mSectionSelector.showNext();
		} else {
			mParentListView.setTag(null);
			NewsSection section = mParentAdapter.getItem(position);

			loadSection(section);
		}

	}

	private void handleChildSectionClick(int position) {
		NewsSection section = mChildAdapter.getItem(position);

		loadSection(section);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == mParentListView) {
			handleParentSectionClick(position);
		} else if (parent == mChildListView) {
			handleChildSectionClick(position);
		}
	}

	/**
	 * Rows come only from the getView override, so the base class never inflates the -1 resource
	 * id. Each call inflates a new row and does not reuse convertView.
	 */
	private class ParentSectionAdapter extends ArrayAdapter<NewsSection> {
		public ParentSectionAdapter(Context context) {
			super(context, -1);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(getActivity(), R.layout.section_selector_group_item, null);

			try {
				NewsSection section = getItem(position);

				TextView label = (TextView) view.findViewById(R.id.label);
				label.setBackgroundColor(Color.TRANSPARENT);
				label.setText(section.mLabel);
				List<NewsSection> list = section.mSubSectionList;
				// The arrow is hidden for a null or empty child list.
				if ((list == null) || (list.size() == 0)) {
					view.findViewById(R.id.hasChildren).setVisibility(View.INVISIBLE);
				}
				// Highlights the parent that holds the current section, whether the match was the
				// parent itself or one of its children.
				if (position == mParentIndex) {
					view.setBackgroundResource(R.drawable.bg_selected_section);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return view;
		}
	}

	private class ChildSectionAdapter extends ArrayAdapter<NewsSection> {
		public ChildSectionAdapter(Context context) {
			super(context, -1);
		}

		/**
		 * The parent shown is the tag when set, otherwise mParentIndex; unboxing a null tag
		 * throws, and that exception selects the fallback.
		 */
		private int getParentIndex() {
			int parentIndex;
			try {
				parentIndex = (Integer) mParentListView.getTag();
			} catch (Exception e) {
				parentIndex = mParentIndex;
			}
			return parentIndex;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(getActivity(), R.layout.section_selector_group_item, null);

			try {
				TextView label = (TextView) view.findViewById(R.id.label);
				label.setBackgroundColor(Color.TRANSPARENT);
				label.setText(getItem(position).mLabel);
				view.findViewById(R.id.hasChildren).setVisibility(View.INVISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Highlights a child only while the current section's parent is listed. Example: with
			// mParentIndex 1 and mChildIndex 1, row 1 lights up under parent 1 but no row does
			// under parent 2. When the current section is parent 1 itself, mChildIndex is 0, so
			// that parent's first child is highlighted.
			if ((getParentIndex() == mParentIndex) && (position == mChildIndex)) {
				view.setBackgroundResource(R.drawable.bg_selected_section);
			}

			return view;
		}
	}
	
	// pUrl is expected as "mapKey,latitude,longitude"
	private Intent getLoadedIntent(Intent intent , String pUrl , boolean pLoadWeather ) {
		
		String parts[] ;
		try
		{
			// Example: "abc, 40.5, -74.25" gives MAP_KEY "abc", LATITUDE 40.5 and LONGITUDE
			// -74.25; parts after the third are ignored.
			if(!TextUtils.isEmpty(pUrl)) {
				parts = pUrl.split(",");
			
				intent.putExtra("MAP_KEY", parts[0].trim());
				intent.putExtra("LATITUDE", Double.parseDouble(parts[1].trim()));
				intent.putExtra("LONGITUDE", Double.parseDouble(parts[2].trim()));
				if (pLoadWeather)
					intent.putExtra("MAP_MODE", "weather");
				else
					intent.putExtra("MAP_MODE", "traffic");
				// Reads the shared flag when the intent is built, so it reflects whether
				// loadSection has already launched a weather map.
				intent.putExtra("WITH_OLD_VALUES",MFApp.loadWSIWithOldValues);

				intent.putExtra("IS_PHONE", MFApp.isPhone());
				return intent;
			}

		} catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
			// Fewer than three parts or a non-numeric coordinate lands here and falls through to
			// the toast.
			ex.printStackTrace();
		}
		// Reached for an empty URL as well as for a parse failure; the caller gets null and
		// launches nothing.
		Toast.makeText(this.getContext(), "Something went wrong. Cannot load weather. Please try again later.", Toast.LENGTH_LONG).show();
		return null;
	}
}
