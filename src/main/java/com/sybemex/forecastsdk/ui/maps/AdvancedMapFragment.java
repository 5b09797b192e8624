/*
 * Adds place pins, a product legend bar, saved camera positions and a location conditions dialog
 * to the simple map, and serves as the delegate that PinController calls back for the map,
 * locations, pin factories and centering. onCreate builds the pin controller, the location
 * controller, the progress bar manager and the "MapsConfiguration" preferences. onResume refreshes
 * locations, rebuilds pins, restores the camera and registers listeners with three singleton
 * managers; onPause unregisters them and saves the camera. Centering reads one-shot requests from
 * the BaronForecast singleton (alert locations, centerMapOnLocation) and clears each request once
 * it has been handled.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Map.WeatherMap;
import com.bradanor.velocityweather.Map.WeatherMapFragment;
import com.bradanor.velocityweather.UI.LegendsBar.LegendsBar;
import com.bradanor.velocityweather.UI.LegendsBar.LegendsBarModel;
import com.bradanor.velocityweather.UI.LegendsBar.LegendsBarView;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManagerListener;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManagerListener;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManagerListener;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.ui.locations.BSLocationsActivity;
import com.sybemex.forecastsdk.ui.maps.pins.MarkerFactory;
import com.sybemex.forecastsdk.ui.maps.pins.PinController;
import com.sybemex.forecastsdk.ui.maps.pins.PinControllerDelegate;
import com.sybemex.forecastsdk.ui.maps.pins.PinFactory;
import com.sybemex.forecastsdk.ui.maps.pins.PlacePin;
import com.sybemex.forecastsdk.ui.maps.pins.interfaces.MarkerFactoryInterface;
import com.sybemex.forecastsdk.ui.maps.pins.interfaces.PinFactoryInterface;
import com.sybemex.forecastsdk.utils.Logger;
import com.sybemex.forecastsdk.utils.Util;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This fragment shows the place pins, the product legend and the location conditions dialog
 * on top of the weather map.
 */

public abstract class AdvancedMapFragment extends SimpleMapFragment implements PinControllerDelegate {

	private static final String TAG = "BaronWx:Map";
	/**
	 * Holds the last camera position as "latitude" and "longitude" ints in millionths of a degree
	 * plus a float "zoom"; onPause writes these keys and centerMapOnStoredPrefs reads them back.
	 */
	protected SharedPreferences sharedPrefs;
    /**
     * Created in onCreate and given this fragment as delegate, so it reaches the map and the
     * location lists through the PinControllerDelegate overrides near the end of the class.
     */
    protected PinController pinController = null;
    /**
     * Supplies the selected, active, device and favorite locations that centering and pin building
     * read; it is refreshed in onResume and again when the conditions dialog closes.
     */
    protected BSMapLocationController mapLocationController = null;

	// state
	private boolean showInfoWindowOnResume = false;
	/**
	 * Activated in onResume and deactivated in onPause, so it is tied to this fragment only while
	 * the fragment is resumed.
	 */
	private Util.ProgressBarManager progressBar;
	private int numberOfSavedLocations;
	private final SimpleDateFormat shortFormat = new SimpleDateFormat("h:mm aa", Locale.US);

	/**
	 * show, hide and visibility checks all return early while this view is null, so a layout
	 * without a legend bar is tolerated.
	 */
	protected LegendsBarView legendsBarView;
	protected LegendsBarModel mLegendBarModel;
	/**
	 * loadLegend calls removeLegends on this without a null check, so it must be assigned before
	 * updateProductIndicators or mapLoaded runs.
	 */
	protected LegendsBar mLegendsBar;
	/**
	 * Set when the map was framed on alert locations; centerMapOnStoredPrefs then skips restoring
	 * the saved camera so the alert view stays. It is reset in onPause and onDestroyView.
	 */
	private boolean centeredMapOnAlertLocations = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        pinController = new PinController(getContext());
        // The delegate is set immediately, before any pin call, because PinController asks this
        // fragment for the map and the location lists.
        pinController.delegate = this;
		progressBar = new Util.ProgressBarManager();

		mapLocationController = new BSMapLocationController();

        // getActivity() must be non-null here, which holds while the fragment is attached during
        // onCreate.
        sharedPrefs = getActivity().getSharedPreferences("MapsConfiguration", Context.MODE_PRIVATE);
	}

	@Override
	public void onPause() {
		super.onPause();

		// The getters cache their listener, so these calls remove the same instances that onResume
		// added.
		BSFavLocManager.getInstance().removeLocationChangeListener(getLocManagerListener());
		BSDeviceManager.getInstance().removeDeviceChangeListener(getDeviceManagerListener());
		BSActiveLocationManager.getInstance().removeLocationChangeListener(getActiveLocListener());

		// Save the current camera position if the map is available.
        if (mapController.getMap() != null) {
            // Skipped when the map is not created yet, which leaves any earlier saved position in
            // place.
            CameraPosition camera = mapController.getMap().getCameraPosition();
            if (camera!=null && camera.target!=null) {
                Logger.iLog(TAG, String.format("Camera position %1$.6f %2$.6f (%3$.1f)",
                        camera.target.latitude, camera.target.longitude, camera.zoom), getContext());
                SharedPreferences.Editor editor = sharedPrefs.edit();
                // Degrees are stored as ints of millionths: for example 40.123456 becomes
                // 40123456. The cast truncates toward zero, and ±180e6 fits in an int.
                editor.putInt("latitude", (int) (camera.target.latitude * 1e6));
                editor.putInt("longitude", (int) (camera.target.longitude * 1e6));
                editor.putFloat("zoom", camera.zoom);
                editor.apply();
            }
		}

        // Dismiss pin info windows if they are visible
        pinController.updateInfoWindowState();
		progressBar.deactivate(this);

        centeredMapOnAlertLocations = false;

        // Drops any pending alert location so that an alert framing from a notification is not
        // repeated on the next resume.
        BaronForecast.getInstance().clearAlertLocation();
	}

	@Override
	public void onResume() {
		super.onResume();

        // Locations are refreshed first because the pin rebuild below reads them through
        // getLocationList and the other delegate getters.
        if (dataSource != null) {
            mapLocationController.refreshForDataSource(dataSource);
        }
        else {
            mapLocationController.refreshWithoutDataSource();
        }

		// When the weather map is not loaded yet, pins are built later in mapLoaded instead.
		if (mapController.weatherMapLoaded) {
			// Rebuild the place pins and restore the stored camera position.
			pinController.rebuildPins(false);
            // Pins are rebuilt before the camera is restored and the last info window is reopened,
            // so that window finds its pin.
            centerMapOnStoredPrefs();
            pinController.showLastSelectedPinInfoWindow();
		}
		BSFavLocManager.getInstance().addLocationChangeListener(getLocManagerListener());
		BSDeviceManager.getInstance().addDeviceChangeListener(getDeviceManagerListener());
		BSActiveLocationManager.getInstance().addLocationChangeListener(getActiveLocListener());

		// This call always hides the bar, and the activate call below runs after it.
		updateProgressBar();

		// support showing the info window if the pin view was replaced by the info window
        progressBar.activate(this);
		// When the flag is set, selects the active location's pin if there is one and otherwise
		// the device location pin, then clears the flag so this happens only once.
		if (showInfoWindowOnResume) {
            if (mapLocationController.hasActiveLocation())
				pinController.selectActiveLocationPin(true);
			else
				pinController.selectCurrentLocationPin(true);

			showInfoWindowOnResume = false;
		}

        // Runs after the stored-camera restore, so a pending alert or selected location overrides
        // the saved position.
        centerMapOnSelectedLocation(true);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

        centeredMapOnAlertLocations = false;
	}

	/**
	 * Handles the results from the map layers activity for updating the product state
	 * and from the places chooser for updating the selected location.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 101 comes from showMapLayersActivity and 102 from showPlacesChooser; any
		// other code or a cancelled result is ignored.
		if ((requestCode == 101) && (resultCode == Activity.RESULT_OK) && data != null) {
			mapController.updateSettingsWithIntent(data);
		}
        else if ((requestCode == 102) && (resultCode == Activity.RESULT_OK)) {
            BSLocationModel sel;
            // Reads the selection from the data source when one is set, otherwise from the active
            // location manager, the same source that centerMapOnSelectedLocation later clears.
            if (dataSource != null)
                sel = dataSource.getSelectedLocation();
            else
                sel = BSActiveLocationManager.getInstance().getSelectedLocation();
            if (sel != null)
                pinController.setSelectedLocationID(sel.getUuid());
            pinController.rebuildPins(true);

            centerMapOnSelectedLocation(true);
        }
	}

    @Override
    public void mapLoaded() {
        // The pins layer must be set up before the first rebuild, which is why this callback, not
        // onResume, does the first rebuild.
        pinController.setupPinsLayer(this);
        pinController.rebuildPins();

        updateProductIndicators();
        // Centering waits for the loaded map because centerMapOnSelectedLocation returns early
        // while the map is unavailable.
        centerMapOnSelectedLocation(true);
    }

    @Override
	public void legendLoaded() {
        super.legendLoaded();
	}


	// Pans the map to the device location if it is available.
    @Override
	public void centerMapOnCurrentLocation() {
		// Nothing happens when the fragment is detached.
		FragmentActivity activity = getActivity();
        Logger.dLog(TAG, "Attempting center map on current location", getContext());
		if (activity != null) {

			BSMapLocation deviceLocation = mapLocationController.getCurrentLocation();
			BSLocationModel dLoc = null;
			// Prefers the controller's current location and falls back to the device manager's
			// location, which is dropped if the user has disabled it; the cast assumes the manager
			// returns a BSDeviceLocationModel.
			if (deviceLocation!=null)
				dLoc = deviceLocation.location;

			if (dLoc==null) {
				dLoc = BSDeviceManager.getInstance().getDeviceLocation(true, false, true);
				if ((dLoc!=null) && (!((BSDeviceLocationModel)dLoc).getUserEnabled()))
					dLoc = null;
			}

			// Because dLoc is already non-null here, the fallback branch runs only when its
			// coordinates are invalid; with no location at all the map does not move.
			if ((mapController.isMapAvailable()) && (dLoc!=null) ) {
				if (dLoc!=null && dLoc.hasValidCoordinates()) {
					// The starting value 3 is always replaced: tablets use zoom 13 and other
					// layouts zoom 9.
					float zoomLevel = 3f;
					if (this instanceof BSMapFragment_Tablet)
						zoomLevel = 13;
					else
						zoomLevel = 9f;
					mapController.panToLocation(dLoc.getLatitude(), dLoc.getLongitude(), zoomLevel);
				}
				else {
					// Invalid coordinates pan to a fixed fallback coordinate at a wide zoom of 3.
					mapController.panToLocation(39.82, -98.57, 3f);
			    }
            }
		}
	}

	@Override
	public void updateProductIndicators() {

        super.updateProductIndicators();

        MapProductEntry product = mapController.getDisplayedProduct();
        if (product!=null) {
            // The legend follows the displayed product's code; when there is no product, neither
            // legend nor text changes.
            loadLegend(product.code);
            setProductText(product.displayName, product.pastFrames, product.futureFrames);
        }
	}

    /**
     * Subclasses receive the product name and its past and future frame counts to display.
     */
    protected abstract void setProductText(String productText, int pastCt, int futureCt);
    protected abstract void setSecondaryProductText(String text);

	//	//////////////
	// Initialization & Setup
	// ///////////////////

	@Override
	public void init() {
		super.init();

		// The location name and padding are set only when the child map fragment is a
		// WeatherMapFragment; the stored camera is restored in every case.
		if (this.getChildFragmentManager().findFragmentById(R.id.weather_map_fragment) instanceof WeatherMapFragment) {
            updateLocationName();
            adjustZoomControlsToLegend(false);
        }
        centerMapOnStoredPrefs();
    }

    // Centering The Map
	// /////////////////

	private void centerMapOnSelectedLocation(boolean flashPin) {
		// Returns at once while the map is unavailable, and none of the pending requests below are
		// cleared then.
		if (!mapController.isMapAvailable())
			return;

		// Priority: alert locations first, then the BaronForecast centerMapOnLocation request,
		// then the selected location.
		BSMapLocation location = mapLocationController.getSelectedLocation();
        if (BaronForecast.getInstance().getAlertLocations()!=null && BaronForecast.getInstance().getAlertLocations().length>0) {

            LatLngBounds ll;
            // Pans to the center of the alerts' bounding box at a fixed zoom rather than fitting
            // it: alerts at (30,-90) and (40,-80) give center (35,-85).
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            LatLng aLoc[] = BaronForecast.getInstance().getAlertLocations();
            for (LatLng point : aLoc)
                builder.include(point);

            ll = builder.build();

            float zoom = 3;
            if (this instanceof BSMapFragment_Tablet)
                zoom = 13;
            else
                zoom = 9f;
            mapController.panToLocation(ll.getCenter().latitude, ll.getCenter().longitude, zoom);
            centeredMapOnAlertLocations = true;

            // Cleared so the alert framing happens once; the flag set above keeps the stored-prefs
            // restore from moving the camera away.
            BaronForecast.getInstance().clearAlertLocation();
        }
        else if (BaronForecast.getInstance().centerMapOnLocation!=null) {
            BSLocationModel loc = BaronForecast.getInstance().centerMapOnLocation;
            if (loc==null || loc.getUuid().length()==0)
                return;

            // Pans only when the pin exists and has a marker; coordinates of exactly (0,0) count
            // as missing and cause no pan.
            PlacePin pin = pinController.getPin(loc.getUuid());
            if (pin!=null && pin.marker!=null) {
                BSLocationModel lm = pin.loc;
                if (lm!=null && lm!=null && (lm.getLatitude()!=0 || lm.getLongitude()!=0)) {
                    float zoom = 3f;
                    if (this instanceof BSMapFragment_Tablet)
                        zoom = 13;
                    else
                        zoom = 9f;
                    mapController.panToLocation(lm.getLatitude(), lm.getLongitude(), zoom);
                    if (flashPin) {
                        pin.flashMarker();
                    }
                }
            }

            // The request is cleared even when no pin was found, so it is never retried.
            BaronForecast.getInstance().centerMapOnLocation = null;
        }
		else {
            if (location==null)
                return;

            BSLocationModel loc = location.location;
            if (loc==null || loc.getUuid().length()==0)
                return;

            PlacePin pin = pinController.getPin(loc.getUuid());
            if (pin!=null && pin.marker!=null) {
                BSLocationModel lm = pin.loc;
                if (lm!=null && lm!=null && (lm.getLatitude()!=0 || lm.getLongitude()!=0)) {
                    float zoom = 3f;
                    if (this instanceof BSMapFragment_Tablet)
                        zoom = 13;
                    else
                        zoom = 9f;
                    mapController.panToLocation(lm.getLatitude(), lm.getLongitude(), zoom);
                    if (flashPin) {
                        pin.flashMarker();
                    }
                }
            }

            // This will keep it from switching and going back to this spot when starting from a notification tap
            mapLocationController.clearSelectedLocation();
            // The selection is cleared in the same source it was read from in onActivityResult.
            if (dataSource != null)
                dataSource.clearSelectedLocation();
            else
                BSActiveLocationManager.getInstance().clearSelected();
        }
	}

	private void centerMapOnStoredPrefs() {
        // With no saved camera, as on first use, the map centers on the device location instead.
        if (!sharedPrefs.contains("latitude")) {
            centerMapOnCurrentLocation();
            return;
        }

        if (centeredMapOnAlertLocations)
            return;

		// Only "latitude" is checked, so the defaults apply to the other keys if they are missing;
		// a stored 40123456 becomes 40.123456 degrees.
		final double lat = sharedPrefs.getInt("latitude", 40000000) * 1e-6;
		final double lon = sharedPrefs.getInt("longitude", -95000000) * 1e-6;
        final float zoom  = sharedPrefs.getFloat("zoom", 3);
        if (mapController.isMapAvailable()) {
            LatLng ll = new LatLng(lat, lon);
            // moveCamera jumps at once, unlike the panToLocation calls used elsewhere.
            mapController.getMap().moveCamera(ll, zoom);
        }
	}

	protected void setLegendImage(int legendImage) {
		// A legendImage of 0 means no legend, which returns the zoom controls to the normal
		// padding.
		boolean showLegend = legendImage != 0;
		adjustZoomControlsToLegend(showLegend);
	}

	// position the zoom controls to avoid the legend bar
	private void adjustZoomControlsToLegend(boolean showLegend) {
		// With mapPaddingBottom at 0 the padding is never changed and extraPadding is not updated.
		if (mapPaddingBottom != 0) {
			extraPadding = showLegend;
			int bottom = extraPadding ? mapPaddingWithLegend : mapPaddingBottom;
			mapController.setMapPadding(0, mapPaddingTop, 0, bottom);
		}
	}

	/**
	 * Updates the selected location pin, the alerted location markers and the
	 * favorite place pins on the map.
	 */
	@Override
	protected void checkPlaces() {

		// Marks the selected location's pin before temporary markers and favorite pins are
		// rebuilt.
		BSMapLocation location = mapLocationController.getSelectedLocation();
		if (location!=null) {
			BSLocationModel lm = location.location;
			if (lm!=null)
				pinController.setSelectedLocationPin(lm.getUuid());
		}

        // Several alert locations become temporary markers without panning; a single alert point
        // gets one marker and a pan. The request is cleared in both cases.
        if (BaronForecast.getInstance().isAlertLocationSet() && mapController.isMapAvailable()) {
            if (BaronForecast.getInstance().getAlertLocations()!=null) {
                pinController.updateTemporaryMarkers(BaronForecast.getInstance().getAlertLocations(), "Alerted location", true, false);
                BaronForecast.getInstance().clearAlertLocation();
            }
            else {
                LatLng ll = new LatLng(BaronForecast.getInstance().getAlertLat(), BaronForecast.getInstance().getAlertLon());
                pinController.updateTemporaryMarker(ll, "Alerted location", false, false);
                mapController.panToLocation(BaronForecast.getInstance().getAlertLat(), BaronForecast.getInstance().getAlertLon());
                BaronForecast.getInstance().clearAlertLocation();
            }
        }

        // Favorite pins and auto-pan need the map; checkPlaces can run before it is ready through
        // the active-location listener.
        if (mapController.isMapAvailable()) {

            pinController.rebuildFavoritePlacePins();
            checkMapAutoPan();
		}
	}

    PlacePin getPinForMarker(Marker marker) {
        // Looks up the pin by its map marker so callers in this package can go from a tapped
        // marker to its location.
        return pinController.getPin(marker);
    }

	/**
	 * Shows the locations screen for choosing a place.
	 */
	protected void showPlacesChooser() {
        // The result returns to onActivityResult as request code 102.
        startActivityForResult(new Intent(getActivity(), BSLocationsActivity.class), 102);
	}

	public void updateProgressBar() {
		progressBar.setVisible(this, false);
	}

	protected void showMapLayersActivity(int requestedTab) {
		// The tab is added to the map controller's own bundle, so the layers screen receives both.
		Bundle args = mapController.buildBundleForMapLayersActivity();
		args.putInt("requestedTab", requestedTab);
		showMapLayersActivity(args);
	}

	protected void showMapLayersActivity(Bundle args) {
        Intent intent = new Intent(getActivity(), MapLayerSelectionV2.class);
		intent.putExtra("args", args);

		// The result returns to onActivityResult as request code 101, which applies the new
		// settings.
		startActivityForResult(intent, 101);
	}

	// load the product legend
	protected void loadLegend(String code) {
        // Legends are cleared first so at most one product legend is shown.
        mLegendsBar.removeLegends();
        if (mapController.shouldShowLegend()) {
            showLegendsBar();
            MapProductEntry pe = mapController.getDisplayedProduct();
            // Products whose code is in this list get no legend; the bar is hidden for them
            // instead.
            List<String> products = Arrays.asList("alert-all","alert-marine","alert-poly","alert-all-poly","SA3-0x0301-0","C09-0x0316-0","C39-0x0304-0");
            if (pe!=null && !products.contains(pe.code))
                mLegendsBar.addLegend(pe.displayName, pe.code, pe.config);
            else
                hideLegendsBar();
        }
        else
            hideLegendsBar();
	}

    public void showLegendsBar() {

        if (legendsBarView == null)
            return;
        // Setting the view visible needs both a hidden bar and a product that allows a legend, but
        // the map controller's legend state is set to shown either way.
        if ((!isLegendsBarVisible()) && (mapController.shouldShowLegend()))
            legendsBarView.setVisibility(View.VISIBLE);
        mapController.showLegend();
    }



	public void hideLegendsBar() {
		if (legendsBarView==null)
			return;

		// INVISIBLE hides the bar but keeps its layout space.
		legendsBarView.setVisibility(View.INVISIBLE);

        mapController.hideLegend();
	}

	public boolean isLegendsBarVisible() {

		if (legendsBarView==null)
			return false;
		else {
			if (legendsBarView.getVisibility()==View.VISIBLE)
				return true;
			else
				return false;
		}
	}

	// Setup and callbacks
	// //////////////////

	private BSFavLocManagerListener locManagerListener;
	/**
	 * Created once and cached, so onResume and onPause add and remove the same instance.
	 */
	private BSFavLocManagerListener getLocManagerListener() {
		if (locManagerListener == null) {
			locManagerListener = new BSFavLocManagerListener() {
				@Override
				public void currentLocationAdded() {
				}

				@Override
				public void locationDeleted(String uuid) {
					// A deleted favorite reruns the whole resume path, which refreshes locations,
					// rebuilds pins and registers listeners again.
					onResume();
				}

				@Override
				public void locationsRearranged() {
				}

				@Override
				public void locationAdded(BSLocationModel lm) {
				}

                public void locationsLoaded(BSLocationModel loc) {
                }

                @Override
				public void locationDisabled(BSLocationModel lm) {
				}

				@Override
				public void locationEnabled(BSLocationModel lm) {
				}

				@Override
				public void alertTappedForLocation(BSLocationModel lm) {
				}

			};
		}
		return locManagerListener;
	}

	private BSActiveLocationManagerListener activeListener;
	private BSActiveLocationManagerListener getActiveLocListener() {
		if (activeListener == null) {
			activeListener = new BSActiveLocationManagerListener() {

				@Override
				public void activeLocationChanged(BSLocationModel mLoc) {
					// A change of active location reruns checkPlaces to move the selected pin and
					// rebuild favorite pins.
					checkPlaces();
				}

				@Override
				public void selectedLocationChanged(BSLocationModel mLoc) {
				}
			};
		}
		return activeListener;
	}

	private BSDeviceManagerListener deviceManagerListener;
	private BSDeviceManagerListener getDeviceManagerListener() {
		if (deviceManagerListener == null) {
			deviceManagerListener = new BSDeviceManagerListener() {
				@Override
				public void currentLocationGeocoded(BSDeviceLocationModel loc, double accuracy) {

                    // A current-location pin is placed when none exists, or when the reported
                    // accuracy is above 500, in which case placeCurrentLocationPin runs again.
                    if (!pinController.hasCurrentLocationPin() || accuracy > 500)
                        pinController.placeCurrentLocationPin();
				}
			};
		}
		return deviceManagerListener;
	}

	protected void toggleLapse() {
		// Info windows are hidden only when lapsing starts; stopping leaves them as they are.
		boolean isLapsing = mapController.toggleLapse();
		if (isLapsing) {
            pinController.hideAllInfoWindows();
		}
	}

    @Override
    public WeatherMap getMap() {
        return mapController.map;
    }

    @Override
    public boolean isMapLoaded() {
        return mapController.isMapAvailable();
    }

    @Override
    public boolean isMapLapsing() {
        // Reports the protected isLapsing hook, which returns false unless a subclass overrides
        // it.
        return isLapsing();
    }

    @Override
    public BSMapLocation getLocationForID(String locationID) {
        return mapLocationController.getFavoriteLocationForID(locationID);
    }

    @Override
    public BSMapLocation getActiveLocation() {
        return mapLocationController.getActiveLocation();
    }

    @Override
    public BSMapLocation getDeviceLocation() {
        return mapLocationController.getCurrentLocation();
    }

    @Override
    public List<BSMapLocation> getLocationList() {
        return mapLocationController.getLocations(true);
    }

    @Override
    public PinFactoryInterface getPinFactory() {
        // A new factory is returned on each call; neither factory is cached.
        return new PinFactory();
    }

    @Override
    public MarkerFactoryInterface getMarkerFactory() {
        return new MarkerFactory();
    }

    @Override
    public void centerMapOnPin(PlacePin pin) {
        // Pin centering uses a fixed zoom of 4 and needs pin.loc to be non-null.
        mapController.panToLocation(pin.loc.getLatitude(), pin.loc.getLongitude(), 4);
    }

    @Override
    public void centerMapLocation(double lat, double lon) {
        mapController.panToLocation(lat, lon, 4);
    }

    @Override
    public void centerMapLocation(double lat, double lon, float zoom) {
        mapController.panToLocation(lat, lon, zoom);
    }

    @Override
    public void centerMapOnSavedData() {
        mapController.centerMapOnSettings();
    }

    @Override
    public boolean shouldUseLongPressQuery() {
        return mapController.shouldUseLongPressQuery();
    }

    @Override
    public boolean shouldUseViewCentering() {
        return mapController.shouldUseViewCentering();
    }

    @Override
    public void showLocationConditionsDialog(PlacePin pin) {
        String locationName = pin.loc.getNickName();
        String subTitle = null;

        ArrayList<LocationConditionsDialog.Entry> items = new ArrayList<LocationConditionsDialog.Entry>();

        List<BSLocationModel> orderedLocationList;
        // With a data source its ordered list is used; otherwise the favorites plus any valid,
        // user-enabled device location. Only the list size is read below.
        if (dataSource!=null)
            orderedLocationList = dataSource.getOrderedLocationList(true);
        else {
            orderedLocationList = BSFavLocManager.getInstance().getLocations();
            BSDeviceLocationModel deviceLoc = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
            if (deviceLoc!=null)
                orderedLocationList.add(deviceLoc);
        }

        // Locations whose uuid contains "tempDevice" get a save entry, offered only while fewer
        // than 16 locations exist; all other locations get a more-conditions entry.
        if (!pin.loc.getUuid().contains("tempDevice"))
            items.add(new LocationConditionsDialog.LocationDetailsEntry("More Conditions", pin.loc.getUuid(), pin.loc.getNickName(), pin.loc.getLatitude(), pin.loc.getLongitude(), 1));

        if (pin.loc.getUuid().contains("tempDevice") && orderedLocationList.size() < 16)
            items.add(new LocationConditionsDialog.LocationDetailsEntry("Save location", pin.loc.getUuid(), pin.loc.getNickName(), pin.loc.getLatitude(), pin.loc.getLongitude(), 0));

        // Format and set timezones
        updateTimeZone(cachedCalendar, pin.loc.getTimezone(), cachedTimeZone);

        // Shows one entry per alert type: the HashSet keeps only the first alert of each type in
        // the order given.
        if (pin.loc.getAlerts()!=null) {
            HashSet<String> list = new HashSet<String>();

            for (Alert al : pin.loc.getAlerts()) {
                if (!list.contains(al.type)) {
                    String validUntil = null;
                    if (al.validEnd!=null) {
                        Date validDate = new Date();
                        // End times are parsed as UTC; if parsing fails, cachedCalendar keeps its
                        // earlier time and the "Until" text is still built from it.
                        SimpleDateFormat simpleDateFormat  = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                        try {
                            Date dateObj = simpleDateFormat.parse(al.validEnd);
                            cachedCalendar.setTime(dateObj);
                        } catch (java.text.ParseException ignored) {}

                        validUntil = String.format("Until %1$s %2$s", MapUtils.dateStr(cachedCalendar), MapUtils.timeStr(cachedCalendar, true, true));
                    }
                    items.add(new LocationConditionsDialog.AlertEntry(al.type, validUntil, al.text));
                    list.add(al.type);
                }
            }
        }

        // Without a condition or weather text the dialog has no subtitle.
        if ((pin.loc.getCondition()!=null) && (pin.loc.getCondition().weatherCodeText!=null))
            subTitle = "Current weather: " + pin.loc.getCondition().weatherCodeText;

        FragmentManager fm = getActivity().getSupportFragmentManager();

        final LocationConditionsDialog dialog = LocationConditionsDialog.newInstance(locationName, subTitle, items);
        // When the dialog closes, locations are refreshed and checkPlaces reruns, so a location
        // saved from the dialog shows as a pin.
        dialog.addStateListener(new LocationConditionsDialog.LocationsConditionsDialogStateListener() {
            @Override
            public void dialogWillDismiss() {

                if (dataSource != null) {
                    mapLocationController.refreshForDataSource(dataSource);
                }
                else {
                    mapLocationController.refreshWithoutDataSource();
                }
                checkPlaces();
            }
        });
        dialog.show(fm, "fragment_location_conditions_popup");
    }

    /**
     * Subclasses show the current location's name; init calls this only when the child map
     * fragment is a WeatherMapFragment.
     */
    protected abstract void updateLocationName();

    protected boolean isLapsing() {
        return false;
    }

    @Override
    protected boolean isSimple() {
        // Returning false selects the advanced behavior in the superclass.
        return false;
    }

    @Override
    public void mapUpdated() {

    }
}
