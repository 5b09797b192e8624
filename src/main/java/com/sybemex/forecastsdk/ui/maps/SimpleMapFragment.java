/*
 * Creates the MapController in onCreate with this fragment as its delegate, adds a
 * WeatherMapFragment child on the first view creation, and requests the map in onStart, at most
 * once per view. If the map arrives while the fragment is still attached, it goes to the
 * controller, and then init and checkPlaces run in that order. Resume, pause and view destruction
 * are forwarded to the controller. Destroying the view also clears mapRequested, so a new view
 * requests a new map. The delegate callbacks here do nothing until a subclass overrides them.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bradanor.velocityweather.Map.WeatherMapFragment;
import com.bradanor.velocityweather.UI.Animation.AnimationBar;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.interfaces.BSLocationDataSource;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The weather map with its controller: holds a WeatherMapFragment at R.id.weather_map_fragment, hands the
 * WeatherMap to a MapController and forwards the lifecycle to it.
 */
public abstract class SimpleMapFragment extends Fragment implements MapControllerDelegate {

    /**
     * Created once per fragment instance, so it outlives view recreation while destroy runs with
     * each view.
     */
    protected MapController mapController;
    protected BSLocationDataSource dataSource;
    protected int mapPaddingTop, mapPaddingBottom, mapPaddingWithLegend;
    protected boolean extraPadding;
    /**
     * The zone is changed through updateTimeZone.
     */
    protected Calendar cachedCalendar = Calendar.getInstance();
    protected TimeZone cachedTimeZone = TimeZone.getDefault();
    /**
     * Prevents a second map request when onStart runs again for the same view; onDestroyView
     * resets it.
     */
    private boolean mapRequested;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapController = new MapController(getContext(), false);
        mapController.delegate = this;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bsmap, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child manager restores the existing map fragment, so a new one is
        // added only when none is found; commitNow makes it available to onStart.
        if (getChildFragmentManager().findFragmentById(R.id.weather_map_fragment) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.weather_map_fragment, new WeatherMapFragment()).commitNow();
        }
    }

    /** Asks for the map once the child map fragment has its view. */
    @Override
    public void onStart() {
        super.onStart();
        // A later onStart for the same view, for example after the app returns from the
        // background, does not request the map again.
        if (mapRequested) return;
        mapRequested = true;
        ((WeatherMapFragment) getChildFragmentManager().findFragmentById(R.id.weather_map_fragment)).getWeatherMapAsync(map -> {
            // The map can arrive after the fragment has left its activity; in that case nothing is
            // set up.
            if (getActivity() == null) return;
            // initMap runs first, so overrides of init and checkPlaces find the map already in the
            // controller.
            mapController.initMap(map);
            init();
            checkPlaces();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mapController.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapController.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapController.destroy();
        // Cleared so that the next onStart requests the map from the new child fragment.
        mapRequested = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void mapLoaded() { }

    public void legendLoaded() { }

    @Override
    public void centerMapOnCurrentLocation() { }

    @Override
    public void updateProductIndicators() { }

    @Override
    public void mapUpdated() { }

    @Override
    public void setAnimationBarState(AnimationBar.AnimationBarState state) { }

    @Override
    public void setAnimationBarProgress(Date frameDate, int progress) { }

    /** Runs once the map is loaded. */
    public void init() { }

    /** Puts the saved places on the map. */
    protected void checkPlaces() { }

    /** Pans to the shown product's own centre, when the product table gives one. */
    protected void checkMapAutoPan() {
        MapProductEntry product = mapController.getDisplayedProduct();
        // -1000 marks a missing centre, so both lat and lng must be above it; for example, lat
        // 41.9 and lng -87.6 pan the map, while lat -1000 leaves it where it is.
        if (product != null && product.lat > -1000 && product.lng > -1000) {
            mapController.panToLocation(product.lat, product.lng, product.zoomLevel);
        }
    }

    protected boolean isSimple() {
        // The base map returns true; subclasses can override this to say otherwise.
        return true;
    }

    /** Sets the calendar to the location's time zone (or the device's) and keeps the zone. */
    protected void updateTimeZone(Calendar calendar, TimeZone locationZone, TimeZone cached) {
        // Precedence: the location's zone first, then the cached zone, then the device default.
        TimeZone zone = locationZone != null ? locationZone : (cached != null ? cached : TimeZone.getDefault());
        calendar.setTimeZone(zone);
        // The chosen zone becomes the cached one, so a later call that has no location zone can
        // pass it back in as cached.
        cachedTimeZone = zone;
    }
}
