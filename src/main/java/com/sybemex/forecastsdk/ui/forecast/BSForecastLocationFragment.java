/*
 * Shows the weather for one location on a scrolling page. At creation it gets the location model
 * from the injected data source, using the id or device flag stored in its arguments. Each resume
 * redraws every panel, registers weather, core-location and device listeners, starts a randomized
 * half-hour refresh timer and subscribes to the shared scroll manager, and each pause undoes all
 * of that. Model callbacks go to private update methods, each of which finds one child view and
 * pushes the matching slice of data into it. Vertical scrolling stays in step across location
 * pages through the BSScrollManager singleton, and ads are placed into child fragment containers
 * on each redraw.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManagerListener;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.interfaces.BSLocationDataSource;
import com.sybemex.forecastsdk.interfaces.BSLocationDelegate;
import com.sybemex.forecastsdk.models.BSAdInfo;
import com.sybemex.forecastsdk.models.BSCoreLocationModelListener;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherLocationModelListener;
import com.sybemex.forecastsdk.ui.ads.AdFragment;
import com.sybemex.forecastsdk.utils.ImageUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens to scrolling in two ways: to its own NestedScrollView through the view tree observer,
 * and to the shared offset through BSScrollListener. It also receives the radar map button press
 * and forwards it to the delegate.
 */
public final class BSForecastLocationFragment extends Fragment implements ViewTreeObserver.OnScrollChangedListener,BSScrollListener, RadarView.RadarViewDelegate {


    /**
     * Must be set through setDataSource before onCreate runs, because onCreate dereferences it to
     * look up the location.
     */
    private BSLocationDataSource dataSource;
    private BSLocationDelegate delegate;
    /**
     * Assigned in onCreate and never changed afterwards. The update paths cast it to
     * BSWeatherLocationModel, so any other model type throws ClassCastException there.
     */
    @NonNull private BSLocationModel location;
    private Timer timer;
    private ImageView bgImageView;
    private NestedScrollView scrollView;
    /**
     * Last vertical offset seen or set here; onScrollChanged compares against it so that only real
     * movement is published to the scroll manager.
     */
    private float lastScrollY = 0;
    private ArrayList<BSAdInfo> adUnits;

    public BSForecastLocationFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the id and device flag under the keys that onCreate reads back; when isDevLoc is true
     * the id is not used there. A null isDevLoc throws NullPointerException when unboxed for
     * putBoolean.
     */
    public static BSForecastLocationFragment newInstance(String locationId, Boolean isDevLoc) {
        BSForecastLocationFragment fragment = new BSForecastLocationFragment();
        Bundle args = new Bundle();
        args.putString("locationId", locationId);
        args.putBoolean("isDevice", isDevLoc);
        fragment.setArguments(args);
        return fragment;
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
        Bundle args = getArguments();
        boolean devLoc = args.getBoolean("isDevice");
        String locationId = args.getString("locationId");

        // A device location comes from the data source's device slot; any other location is looked
        // up by the id, so a null id goes straight to getLocationForId.
        if(devLoc) {
            location =(BSLocationModel) dataSource.getDeviceLocation();
        }
        else {
             location =(BSLocationModel) dataSource.getLocationForId(locationId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bsforecastlocationview, container, false);

        scrollView = view.findViewById(R.id.sv_location);
        // Posted so the scroll runs once the view is attached and laid out, restoring the offset
        // held by the shared scroll manager for all location pages.
        scrollView.post(() -> scrollViewTo(BSScrollManager.getInstance().getScrollYOffset()));
        scrollView.getViewTreeObserver().addOnScrollChangedListener(this);
        bgImageView  =  view.findViewById(R.id.iv_forecastLocationBG);

        CurrentDataView currentDataView = view.findViewById(R.id.currentDataView);
        // The alert tap hands this fragment's location to BSFavLocManager.alertTapped.
        BSForecastLocationFragment lf = this;
        currentDataView.setOnAlertClickListener((v) -> {
            BSFavLocManager.getInstance().alertTapped((BSLocationModel)lf.location);
        });

        RadarView radarView = view.findViewById(R.id.radarView);
        // The radar view gets both the fragment and this as its delegate; map button presses come
        // back through radarViewMapButtonPressed.
        radarView.setmFragment(this);
        radarView.delegate = this;

        return view;
    }
    /**
     * Posting to the main looper defers the redraw to a later UI-thread turn, after onResume has
     * finished registering listeners and starting the timer. Each update method re-reads getView
     * and returns quietly if the view is gone.
     */
    public void initUI(final View view) {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable(){
            @Override
            public void run() {
                updateCurrentConditions((BSWeatherLocationModel) location);
                updateAlerts((BSWeatherLocationModel) location);
                updateDailyForecast((BSWeatherLocationModel) location);
                updateHourlyForecast((BSWeatherLocationModel) location);
                updateMoonPhases((BSWeatherLocationModel) location);
                updateSunEvents((BSWeatherLocationModel) location);
                updateLocationName(location);

                RadarView radarView = view.findViewById(R.id.radarView);
                radarView.setLocation((BSLocationModel) location);

                // Runs on every resume. setupAds only creates an ad fragment for a container that
                // is empty, so repeated calls do not stack ads.
                setupAds(getChildFragmentManager(), adUnits);

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A full redraw is needed here because the listeners below exist only between resume and
        // pause, so changes made while paused were never delivered.
        initUI(this.getView());

        (this.location).addWeatherListener(weatherListener);
        this.location.addCoreListener(coreLocationListener);
        // Every registration in this method has a matching removal in onPause, and a new Timer is
        // created on each resume.
        startUpdateTimer();
        if(this.location instanceof BSDeviceLocationModel) {
            BSDeviceManager.getInstance().addDeviceChangeListener(devMgrListener);
        }
        BSScrollManager.getInstance().addScrollListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume: unregistering keeps model, device and scroll callbacks from reaching a
        // paused fragment, and cancelling the timer stops background refreshes.
        BSScrollManager.getInstance().removeScrollListener(this);
        (this.location).removeWeatherListener(weatherListener);
        this.location.removeCoreListener(coreLocationListener);
        stopUpdateTimer();
        if(this.location instanceof BSDeviceLocationModel) {
            BSDeviceManager.getInstance().removeDeviceChangeListener(devMgrListener);
        }
    }

    @Override
    public void onDestroyView() {
        // if this view is being destroyed, we need to remove self as alert delegate here
        View view = getView();
        if (view != null) {
            ((CurrentDataView) view.findViewById(R.id.currentDataView)).setOnAlertClickListener(null);
        }
        // The view has left the window by now, so the listener is taken off the window's observer.
        requireActivity().getWindow().getDecorView().getViewTreeObserver().removeOnScrollChangedListener(this);

        super.onDestroyView();  // make sure this is always called last.
    }

    public void setDataSource(BSLocationDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setDelegate(BSLocationDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Read only when initUI runs, so units set after a resume take effect on the next resume.
     */
    public void setAdUnits(ArrayList<BSAdInfo> adUnits) {this.adUnits = adUnits;}

    /**
     * Redraws the unit-dependent text in the current-data and graph views, then asks the model to
     * refetch the daily forecast. The refresh request is sent even when the view is gone.
     */
    public void updateMetrics() {
        View view = getView();
        if (view != null) {
            ((CurrentDataView)view.findViewById(R.id.currentDataView)).updateMetrics();
            ((MasterGraphView)view.findViewById(R.id.masterGraphView)).updateMetrics();
        }

        List<BSWeatherLocationModel.BSWeatherType> types = new ArrayList<>();
        types.add(BSWeatherLocationModel.BSWeatherType.DAILY_FORECAST);
        ((BSWeatherLocationModel) location).refreshWeatherData(types,true);

    }
    /**
     * Detaches the observer listener while scrolling in code and sets lastScrollY to the result,
     * so a programmatic scroll is not echoed back to the scroll manager as a user scroll. The int
     * cast truncates, so 120.7 scrolls to 120.
     */
    public void scrollViewTo(float offset) {
        this.scrollView.getViewTreeObserver().removeOnScrollChangedListener(this);
        this.scrollView.scrollTo(0, (int)offset);
        this.lastScrollY = this.scrollView.getScrollY();
        this.scrollView.getViewTreeObserver().addOnScrollChangedListener(this);
    }

    public String getLocationID() {
        return this.location.getUuid();
    }

    /**
     * Called by the scroll manager when another page publishes an offset.
     */
    @Override
    public void scrollValueChanged(float f) {
        scrollViewTo(f);
    }

    public void setScrollYOffset(float offset) {
        BSScrollManager.getInstance().setScrollYOffset(0);
    }

    /**
     * Each callback redraws only the panel for the data that changed, always reading from the
     * current location field.
     */
    private BSWeatherLocationModelListener weatherListener = new BSWeatherLocationModelListener() {
        @Override
        protected void didUpdateCurrentConditions() {
            updateCurrentConditions((BSWeatherLocationModel) location);
        }

        @Override
        protected void didUpdateAlerts() {
            updateAlerts((BSWeatherLocationModel) location);
        }

        @Override
        protected void didUpdateHourlyForecast() {
            updateHourlyForecast((BSWeatherLocationModel) location);
        }

        @Override
        protected void didUpdateDailyForecast() {
            updateDailyForecast((BSWeatherLocationModel) location);
        }

        @Override
        protected void didUpdateSunEvents() {
            updateSunEvents((BSWeatherLocationModel) location);
        }

        @Override
        protected void didUpdateMoonPhases() {
            updateMoonPhases((BSWeatherLocationModel) location);
        }
    };//BSWeatherLocationModelListener

    private void updateCurrentConditions(BSWeatherLocationModel location) {
        Condition metar = location.getCondition();
        View view = getView();
        if (view == null) { return; }
        CurrentDataView weatherNowView = view.findViewById(R.id.currentDataView);
        if (weatherNowView == null) return;
        weatherNowView.updateCurrentData(metar);

        // The data view still gets a null condition so it can show its empty state, but the
        // background needs a weather code and daylight flag, so the method stops here.
        if (metar == null) return;
        // get our appropriate background image
        String url = ImageUtil.getBackgroundURLForCondition(metar.weatherCodeValue, metar.daylight, getContext());

        // Picasso's into must be called on the main thread, and these updates may arrive from
        // other threads, such as through refreshes started by the timer.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                Picasso.with(getContext()).load(url).fit().into(bgImageView);
            }
        });
    }
    private void updateAlerts(BSWeatherLocationModel location) {
        View view = getView();
        if (view == null) return;
        CurrentDataView weatherNowView = view.findViewById(R.id.currentDataView);
        if (weatherNowView == null) return;
        weatherNowView.updateAlertsData(location.getAlerts());
    }
    private void updateHourlyForecast(BSWeatherLocationModel location) {
        View view = getView();
        if (view == null) return;
        MasterGraphView mgView = view.findViewById(R.id.masterGraphView);
        if (mgView == null) return;
        mgView.displayData(location.getHourlyForecasts(), location.getTimezone());
    }
    private void updateDailyForecast(BSWeatherLocationModel location) {
        View view = getView();
        if (view == null) return;
        ForecastView forecast = view.findViewById(R.id.forecastView);
        if (forecast == null) return;
        forecast.updateData(location.getDailyForecasts(), location.getTimezone());
    }
    private void updateSunEvents(BSWeatherLocationModel location) {
        View view = getView();
        if (view == null) return;
        CurrentDataView weatherNowView = view.findViewById(R.id.currentDataView);
        if (weatherNowView == null) return;
        weatherNowView.updateSunEventsData(location.getSunEvents(), location.getTimezone());
        MasterSunMoonView msmView = getView().findViewById(R.id.masterSunMoonView);
        msmView.updateSunData(location.getSunEvents(),location.getTimezone());
    }
    private void updateMoonPhases(BSWeatherLocationModel location) {
        View view = getView();
        if (view == null) return;
        MasterSunMoonView msmView = view.findViewById(R.id.masterSunMoonView);
        if (msmView == null) return;
        msmView.updateMoonData(location.getMoonPhase());
    }
    private void updateTimezone() {

    }

    private void updateLocationName(BSLocationModel location) {
        View view = getView();
        if (view == null) return;
        CurrentLocationView currentLoc = view.findViewById(R.id.currentLocationView);
        if (currentLoc == null) return;
        currentLoc.updateData(location);
    }

    /**
     * Only a name change redraws anything: locationChanged does nothing and the timezone callback
     * calls updateTimezone.
     */
    private BSCoreLocationModelListener coreLocationListener = new BSCoreLocationModelListener() {
        @Override
        public void locationChanged() {
        }

        @Override
        public void locationNameChanged() {
            updateLocationName(location);
        }

        @Override
        public void didUpdateTimezone() {
            updateTimezone();
        }
    };//BSCoreLocationModelListener

    /**
     * Registered only for device locations. Each newly geocoded position refreshes the shown name,
     * and the distance moved is ignored.
     */
    private BSDeviceManagerListener devMgrListener = new BSDeviceManagerListener() {
        @Override
        protected void currentLocationGeocoded(BSDeviceLocationModel location, double distFromLastLoc) {
            updateLocationName(location);
        }
    };

    /**
     * Publishes only when the offset differs from lastScrollY. Because scrollViewTo has already
     * set lastScrollY, a programmatic scroll to 300 that then reports 300 here is dropped.
     */
    @Override
    public void onScrollChanged() {
        float scrollY = this.scrollView.getScrollY();
        if(scrollY != this.lastScrollY) {
            BSScrollManager.getInstance().setScrollYOffset(scrollY);
        }

        this.lastScrollY = scrollY;
    }

    @Override
    public void radarViewMapButtonPressed() {
        if(this.delegate != null) {
            this.delegate.radarViewMapButtonPressed();
        }
    }

    /**
     * Periodic refresh of one location's current conditions, today's forecast, sun events and
     * alerts.
     */
    private class UpdateCurrentWeatherScheduler extends TimerTask {
        /**
         * Holds the model passed in at scheduling, and each run refreshes that instance.
         */
        private BSWeatherLocationModel location;

        public UpdateCurrentWeatherScheduler(BSWeatherLocationModel location) {
            this.location = location;
        }

        @Override
        public void run() {
            List<BSWeatherLocationModel.BSWeatherType> types = new ArrayList<>();
            types.add(BSWeatherLocationModel.BSWeatherType.CURRENT_CONDITIONS);
            types.add(BSWeatherLocationModel.BSWeatherType.TODAYS_FORECAST);
            types.add(BSWeatherLocationModel.BSWeatherType.SUN_EVENTS);
            types.add(BSWeatherLocationModel.BSWeatherType.ALERTS);

            location.refreshWeatherData(types, false);
        }
    }

    private void startUpdateTimer() {
        // A fresh Timer is created on each resume because a cancelled Timer cannot schedule again;
        // stopUpdateTimer cancels the timer and discards it.
        this.timer = new Timer();

        //randomize this value so times are slightly different per location
        Random rand = new Random();
        // nextInt(1001) yields 0 to 1000 seconds of jitter. Both the first delay and the period
        // are 30 minutes plus that jitter: with 250, 1,800,000 + 250,000 = 2,050,000 ms, about 34
        // minutes, and at most 46 min 40 s. The first timed refresh never fires immediately.
        int randomValue = rand.nextInt(1000+ 1);

        this.timer.schedule(new UpdateCurrentWeatherScheduler((BSWeatherLocationModel) this.location),
                (1000 * 60 * 30) + (randomValue * 1000),(1000 * 60 * 30) + (randomValue * 1000) );
    }

    private void stopUpdateTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * A single unit goes to container 4. With several units, indexes 0, 1 and 2 fill containers 1
     * to 3, and every later index targets container 4. A container that already holds a fragment
     * is left alone.
     */
    private void setupAds(FragmentManager fm, ArrayList<BSAdInfo> adUnits) {

        // if adUnits is nil, or empty, then don't show ads
        if (adUnits == null || adUnits.size() == 0)
            return;

        Fragment fragment;
        if (adUnits.size() == 1) {
            String name = adUnits.get(0).getAdNetworkKey();
            String size = adUnits.get(0).getAdSizeAsString();
            // compareTo returning 0 means an exact, case-sensitive match with "none". A null key
            // throws NullPointerException here.
            if (name.compareTo("none") == 0)
                return;

            fragment = fm.findFragmentById(R.id.adContainer4);
            if (fragment == null) {
                // we need to create and add the add to the fragment
                Bundle args = new Bundle();
                args.putString("unit", name);
                args.putString("size", size);
                args.putBoolean("forceBanner", false);

                fragment = new AdFragment();
                fragment.setArguments(args);
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.adContainer4, fragment);
                ft.commit();
            }
        }
        else { // > 1 ad unit
            for (int i = 0 ; i < adUnits.size() ; i++) {
                String name = adUnits.get(i).getAdNetworkKey();
                String size = adUnits.get(i).getAdSizeAsString();
                // A skipped unit leaves its container empty but keeps its index, so the units [a,
                // none, c] fill containers 1 and 3.
                if (name.compareTo("none") == 0)
                    continue;

                fragment = i == 0 ? fm.findFragmentById(R.id.adContainer1) :
                        i == 1 ? fm.findFragmentById(R.id.adContainer2) :
                                i == 2 ? fm.findFragmentById(R.id.adContainer3) :
                                         fm.findFragmentById(R.id.adContainer4);
                if (fragment == null) {
                    // we need to create and add the add to the fragment
                    Bundle args = new Bundle();
                    args.putString("unit", name);
                    args.putString("size", size);
                    args.putBoolean("forceBanner", false);

                    fragment = new AdFragment();
                    fragment.setArguments(args);
                    FragmentTransaction ft = fm.beginTransaction();
                    if (i == 0) {
                        ft.replace(R.id.adContainer1, fragment);
                    } else if (i == 1) {
                        ft.replace(R.id.adContainer2, fragment);
                    } else if (i == 2) {
                        ft.replace(R.id.adContainer3, fragment);
                    } else {
                        ft.replace(R.id.adContainer4, fragment);
                    }
                    ft.commit();
                }
            }
        }
    }

}
