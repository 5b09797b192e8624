/*
 * Shows one forecast page per location in a ViewPager, in the order the data source returns, and
 * keeps those pages in step with favorite, device-location and unit changes. onCreateView builds
 * the pages and registers three listeners with the favorites, device and forecast singletons;
 * onDestroyView removes them, so they stay attached only for the lifetime of the view. Paging to a
 * location marks it visible in the favorites manager, and the share menu action then reads that
 * location. The other menu actions open the locations screen, the alerts inbox and the unit
 * preferences. Each page receives the ad units, data source and delegate when it is created.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManagerListener;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManagerListener;
import com.sybemex.forecastsdk.controllers.BSLocationManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.BaronForecastListener;
import com.sybemex.forecastsdk.controllers.GPSManager;
import com.sybemex.forecastsdk.interfaces.BSLocationDataSource;
import com.sybemex.forecastsdk.interfaces.BSLocationDelegate;
import com.sybemex.forecastsdk.models.BSAdInfo;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.ui.baronalerts.BSAlertsInboxActivity;
import com.sybemex.forecastsdk.ui.dialogs.UnitPrefsDialog;
import com.sybemex.forecastsdk.ui.locations.BSLocationsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * BSForecastFragment is the display view controller class for the baron Forecast SDK
 */

public class BSForecastFragment extends Fragment implements ViewPager.OnPageChangeListener, BSLocationDelegate {

    private ViewPager viewPager;
    private TextView noLocationsTextView;

    /**
     * Passed to every page fragment. The four defaults from the constructor give way to
     * BaronForecast's forecastAdKeys when those are set, and setAdUnits can replace the list
     * later.
     */
    protected ArrayList<BSAdInfo> adUnits = new ArrayList<>();

    /**
     * May stay null. Pages receive it as it is, and radarViewMapButtonPressed forwards only when
     * it is set.
     */
    private BSLocationDelegate delegate;

    /**
     * Defaults to a new BSLocationManager; setDataSource must be called before onCreateView for
     * the pages to be built from another source.
     */
    private BSLocationDataSource dataSource;

    public static BSForecastFragment newInstance() {
        return new BSForecastFragment();
    }

    public BSForecastFragment() {

        adUnits.add(new BSAdInfo("YOUR_AD_UNIT_ID_1", "square"));
        adUnits.add(new BSAdInfo("YOUR_AD_UNIT_ID_2", "square"));
        adUnits.add(new BSAdInfo("YOUR_AD_UNIT_ID_1", "banner"));
        adUnits.add(new BSAdInfo("YOUR_AD_UNIT_ID_2", "square"));

        dataSource = new BSLocationManager();

        // Keys set on the BaronForecast singleton take precedence over the four defaults above.
        if (BaronForecast.getInstance().forecastAdKeys != null) {
            this.adUnits = BaronForecast.getInstance().forecastAdKeys;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle params) {
        View view = inflater.inflate(R.layout.fragment_bsforecastview, container, false);

        viewPager = (ViewPager) view.findViewById(R.id.forecast_viewpager);
        // Keeps up to four pages on each side of the current one alive, so swiping between nearby
        // locations does not recreate their fragments.
        viewPager.setOffscreenPageLimit(4);

        // The adapter is attached before any pages exist; addForecastLocationFragments then fills
        // it through viewPager.getAdapter().
        ForecastPagerAdapter forecastPagerAdapter = new ForecastPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(forecastPagerAdapter);
        viewPager.addOnPageChangeListener(this);

        List<BSLocationModel> location_list = dataSource.getOrderedLocationList(true);

        addForecastLocationFragments(location_list);

        noLocationsTextView = (TextView) view.findViewById(R.id.tv_noLocationsMsg);
        noLocationsTextView.setVisibility(View.INVISIBLE);
        // The message is visible only when the ordered list is empty, and onResume recomputes it
        // each time.
        noLocationsTextView.setVisibility(location_list.isEmpty() ? View.VISIBLE : View.INVISIBLE);

        // Each of these three registrations is undone in onDestroyView.
        BSFavLocManager.getInstance().addLocationChangeListener(locListener);
        BSDeviceManager.getInstance().addDeviceChangeListener(deviceListener);
        BaronForecast.getInstance().addUpdateListener(baronListener);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A location chosen elsewhere through BSActiveLocationManager is applied once: its page is
        // selected and the selection is cleared.
        BSLocationModel selectedLocation = BSActiveLocationManager.getInstance().getSelectedLocation();
        List<BSLocationModel> location_list = dataSource.getOrderedLocationList(true);
        if (selectedLocation != null) {

            int idx = 0;
            // Counts the locations before the uuid match, so with no match idx ends equal to the
            // list size. For example, with three locations and the selected one second, idx is 1.
            // If none matches, idx is 3 and the page is left as it is.
            for (BSLocationModel myloc : location_list) {
                if (myloc.getUuid().equals(selectedLocation.getUuid())) {
                    break;
                } else {
                    idx++;
                }
            }
            if (idx < location_list.size()) {
                viewPager.setCurrentItem(idx);
            }
            BSActiveLocationManager.getInstance().clearSelected();
        }

        noLocationsTextView.setVisibility(location_list.isEmpty() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result is also forwarded to GPSManager.
        GPSManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BSFavLocManager.getInstance().removeLocationChangeListener(locListener);
        BSDeviceManager.getInstance().removeDeviceChangeListener(deviceListener);
        BaronForecast.getInstance().removeUpdateListener(baronListener);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing first stops repeated prepare calls from stacking duplicate menu items.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.main_menu, menu);

        MenuItem inbox = menu.findItem(R.id.action_inbox);

        boolean alertsActive = BaronForecast.getInstance().isBaronAlertsActive();
        // The inbox entry is shown only while Baron alerts are active.
        inbox.setVisible(alertsActive);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        if (itemId == R.id.action_locations) {
            startActivity(new Intent(getContext(), BSLocationsActivity.class));
        }

        if (itemId == R.id.action_inbox) {
            // When an alertsViewHandler is installed on BaronForecast it shows the alerts view;
            // without one, the built-in inbox activity opens.
            if (BaronForecast.getInstance().alertsViewHandler == null) {
                startActivity(new Intent(getContext(), BSAlertsInboxActivity.class));
            } else {
                BaronForecast.getInstance().alertsViewHandler.showAlertsView();
            }
        }

        if (itemId == R.id.action_units) {
            showPrefsDialog();
        }

        if (itemId == R.id.action_share) {
            // Shares the location last marked visible by paging. When none is set it falls back to
            // the first location, and with no locations nothing is shared.
            BSLocationModel visibleLoc = BSFavLocManager.getInstance().getVisibleLocation();
            BSLocationModel loc;
            if (visibleLoc != null) {
                loc = visibleLoc;
                ShareUtils.shareForecast(getActivity(), loc);
            } else {
                List<BSLocationModel> location_list = dataSource.getOrderedLocationList(true);
                if (location_list.size() > 0) {
                    loc = location_list.get(0);
                    ShareUtils.shareForecast(getActivity(), loc);
                }
            }
        }
        // Returns true for every item, including ones this method does not handle, so the event is
        // always reported as consumed.
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Page positions are taken to match the ordered list, because the pages are built in that
        // order; the selected page's location is then marked visible for sharing.
        List<BSLocationModel> locs = dataSource.getOrderedLocationList(true);
        BSLocationModel locToDisplay;
        locToDisplay = locs.get(position);
        BSFavLocManager.getInstance().setLocationVisible(locToDisplay);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Only pages created after this call receive the new source.
     */
    public void setDataSource(BSLocationDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setDelegate(BSLocationDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Needs the view to exist, since it reads the pager's adapter. Existing pages get the new list
     * here, and later pages get it through adUnits.
     */
    public void setAdUnits(ArrayList<BSAdInfo> adUnits) {
        this.adUnits = adUnits;

        ForecastPagerAdapter pagerAdapter = (ForecastPagerAdapter) viewPager.getAdapter();
        List<BSForecastLocationFragment> fragmentList = pagerAdapter.getFragments();
        if (fragmentList != null) {
            for (BSForecastLocationFragment fragment : fragmentList) {
                fragment.setAdUnits(this.adUnits);
            }
        }
    }

    // ForecastPagerAdapter *************************************************** //

    public class ForecastPagerAdapter
            extends FragmentStatePagerAdapter {
        /**
         * Pages in display order: an index in this list is the pager position.
         */
        private List<BSForecastLocationFragment> mFragmentList = new ArrayList<>();

        public ForecastPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returning null means the adapter saves no page state for the pager to restore.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        /**
         * Pushes a unit change to every page, including pages that are not on screen.
         */
        public void udpateMetrics() {
            for (BSForecastLocationFragment fragment : mFragmentList) {
                fragment.updateMetrics();
            }
        }

        public void clearAllItems() {
            mFragmentList.clear();
            notifyDataSetChanged();
        }

        public void updateItem(int position, BSForecastLocationFragment fragment) {
            mFragmentList.set(position, fragment);
            notifyDataSetChanged();
        }

        public List<BSForecastLocationFragment> getFragments() {
            return mFragmentList;
        }

        /**
         * Lets notifyDataSetChanged move each page to its new index and destroy pages that are no
         * longer in the list. For example, after the first of three fragments is removed, the old
         * second reports 0 and the removed one reports POSITION_NONE.
         */
        @Override
        public int getItemPosition(Object object) {
            if (mFragmentList.contains(object)) {
                return mFragmentList.indexOf(object);
            }
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(BSForecastLocationFragment fragment) {
            mFragmentList.add(fragment);
            notifyDataSetChanged();
        }

        public void addFragments(List<BSForecastLocationFragment> fragmentList) {
            mFragmentList.addAll(fragmentList);
            notifyDataSetChanged();
        }

        /**
         * Removes only the first page whose location ID matches, ignoring case; an unknown uuid
         * changes nothing.
         */
        public void removeFragment(String uuid) {
            for (int i = 0; i < mFragmentList.size(); i++) {
                BSForecastLocationFragment fragment = mFragmentList.get(i);
                if (fragment.getLocationID().equalsIgnoreCase(uuid)) {
                    mFragmentList.remove(fragment);
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    // BaronForecastListener Stubbed and Implemented (As necessary)

    private BaronForecastListener baronListener = new BaronForecastListener() {
        @Override
        public void unitsUpdated() {
            // Unit changes reach every page through updateMetrics.
            updateMetrics();
        }
    };

    // BSFavLocManagerListener Stubbed and Implemented (As necessary)
    private BSFavLocManagerListener locListener = new BSFavLocManagerListener() {

        @Override
        protected void locationAdded(BSLocationModel location) {
            // A new favorite is appended as the last page, not placed by the data source's order.
            addForecastLocationFragment(location);
        }

        @Override
        protected void locationDeleted(String locationId) {
            removeForecastLocationFragment(locationId);
        }

        @Override
        protected void locationsRearranged() {
            // Rebuilding picks up the new order from the data source.
            reloadForecastLocationFragments();
        }

        @Override
        public void selectedLocationChanged(BSLocationModel location) {
            List<BSLocationModel> location_list;
            location_list = dataSource.getOrderedLocationList(true);
            // Matches with equals on the model, unlike onResume, which compares uuids; with no
            // match the current page stays.
            for (int i = 0; i < location_list.size(); i++) {
                if (location_list.get(i).equals(location)) {
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
        }

        public void alertTappedForLocation(BSLocationModel location) {
            // Puts an AlertDisplayFragment into alertContainer and adds it to the back stack,
            // which that fragment's close button pops. commitAllowingStateLoss lets the commit go
            // ahead even after the activity has saved its state, accepting that the change may be
            // lost on restore.
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            ft.replace(R.id.alertContainer, new AlertDisplayFragment());
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
        }
    };

    // BSDeviceManagerListener Stubbed and Implemented (As necessary)

    private BSDeviceManagerListener deviceListener = new BSDeviceManagerListener() {

        @Override
        protected void currentLocationEnabled(BSDeviceLocationModel location) {
            // The data source puts the device location first, so the pages are rebuilt in its order.
            reloadForecastLocationFragments();
        }

        @Override
        protected void currentLocationDisabled(BSDeviceLocationModel location) {
            // Removes only the device page, found by the uuid of the data source's device
            // location; nothing happens when that location is null.
            removeDeviceLocationFragment();
        }
    };

    /**
     * Called from unitsUpdated; passes the change to every page through the adapter.
     */
    private void updateMetrics() {
        ForecastPagerAdapter pagerAdapter = (ForecastPagerAdapter) viewPager.getAdapter();
        pagerAdapter.udpateMetrics();
    }

    /**
     * Builds all pages in one batch so the adapter is notified once; each page gets its location's
     * uuid and a flag saying whether it is the device location.
     */
    private void addForecastLocationFragments(List<BSLocationModel> location_list) {
        List<BSForecastLocationFragment> fragmentList = new ArrayList<>();

        for (BSLocationModel loc : location_list) {
            BSForecastLocationFragment frag = BSForecastLocationFragment.newInstance(loc.getUuid(), loc instanceof BSDeviceLocationModel);
            frag.setAdUnits(adUnits);
            frag.setDataSource(dataSource);
            frag.setDelegate(delegate);
            fragmentList.add(frag);
        }

        ForecastPagerAdapter pagerAdapter = (ForecastPagerAdapter) viewPager.getAdapter();
        pagerAdapter.addFragments(fragmentList);
    }

    /**
     * Creates one page set up the same way as in addForecastLocationFragments and appends it at
     * the end.
     */
    private void addForecastLocationFragment(BSLocationModel location) {
        BSForecastLocationFragment frag = BSForecastLocationFragment.newInstance(location.getUuid(), location instanceof BSDeviceLocationModel);
        frag.setAdUnits(adUnits);
        frag.setDataSource(dataSource);
        frag.setDelegate(delegate);
        ForecastPagerAdapter pagerAdapter = (ForecastPagerAdapter) viewPager.getAdapter();
        pagerAdapter.addFragment(frag);
    }

    private void removeForecastLocationFragment(String uuid) {
        ForecastPagerAdapter pagerAdapter = (ForecastPagerAdapter) viewPager.getAdapter();
        pagerAdapter.removeFragment(uuid);
    }

    /**
     * Appends a page for the data source's device location.
     */
    private void addDeviceLocationFragment() {
        BSLocationModel deviceLocation = dataSource.getDeviceLocation();
        addForecastLocationFragment(deviceLocation);
    }

    private void removeDeviceLocationFragment() {
        BSLocationModel deviceLocation = dataSource.getDeviceLocation();
        if (deviceLocation != null) {
            removeForecastLocationFragment(deviceLocation.getUuid());
        }
    }

    private void reloadForecastLocationFragments() {
        // Restores the same index, not the same location. For example, when on page 2 after a
        // reorder, page 2 shows whichever location is now third. If the list got shorter,
        // ViewPager clamps the index to the last page.
        int pos = viewPager.getCurrentItem();
        ForecastPagerAdapter pagerAdapter = (ForecastPagerAdapter) viewPager.getAdapter();
        pagerAdapter.clearAllItems();
        List<BSLocationModel> locations = dataSource.getOrderedLocationList(true);
        for (int i = 0; i <locations.size();i++) {
            BSLocationModel loc = locations.get(i);
            // Each location is asked to refresh its weather data, with true, as its page is
            // rebuilt.
            loc.refreshWeatherData(true);
            addForecastLocationFragment(loc);
        }
        viewPager.setCurrentItem(pos);
    }

    private void showPrefsDialog() {
        UnitPrefsDialog dialog = new UnitPrefsDialog();
        // Shows the unit preferences dialog through the fragment manager under a fixed tag.
        FragmentManager manager = getFragmentManager();
        dialog.show(manager, "unit_prefs_dialog_popup");
    }

    // Delegate Defined Methods

    @Override
    public void radarViewMapButtonPressed() {
        // Forwards the radar map button to the host's delegate and does nothing when no delegate
        // is set.
        if (delegate != null) {
            delegate.radarViewMapButtonPressed();
        }
    }
}
