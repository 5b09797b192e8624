/*
 * Places favorite locations as markers on a map layer, each carrying the latest weather condition
 * and alerts for its coordinate. Adding a place first runs a background task that requests NWS
 * alerts and a METAR observation together and waits for both. Only when that task finishes is the
 * marker created and mapped to its FavoritePlace in the places map. Lookups by coordinate go
 * through findPlaceNear, which matches a marker within 10 of the given point, so add, select and
 * remove act on nearby existing markers rather than exact positions. Marker taps notify the
 * listener and may show an info window summarizing temperature, weather and alerts; tapping that
 * window opens a dialog with the full condition details.
 */
package com.bradanor.velocityweather.Map.Layers.FavoritePlaces;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.PlacemarkArray;
import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Core.Models.NWS.AlertArray;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.UI.ConditionInfo.ConditionInfoLayout;
import com.bradanor.velocityweather.Utilities.Geocoder;
import com.bradanor.velocityweather.Utilities.MapHelper;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.CountDownLatch;

/**
 * The type Favorite places layer.
 */
public class FavoritePlacesLayer extends Layer {

    /**
     * Maps each marker this layer created to the place data shown for it. Entries appear only once
     * a place's details have loaded, and every lookup by coordinate scans this map.
     */
    private final Map<Marker, FavoritePlace> places = new HashMap<>();
    private FavoritePlacesListener listener;
    /**
     * Detail-loading tasks not yet finished. Each task removes itself in onPostExecute, and
     * onDestroy cancels and clears whatever is left.
     */
    private final List<AsyncTask<Void, Void, PlaceData>> pendingTasks = new ArrayList<>();

    @Override
    protected void onCreate(LayerOptions aLayerOptions) {
        refresh();
    }

    @Override
    protected void onDestroy() {
        // Under AsyncTask rules a cancelled task does not reach onPostExecute, so it never removes
        // itself; the list is cleared here instead. cancel(true) also interrupts a running task,
        // which ends its latch wait early.
        for (AsyncTask<Void, Void, PlaceData> lTask : pendingTasks) {
            lTask.cancel(true);
        }
        pendingTasks.clear();
        removeAllMarkers();
        // Dropping the listener keeps selections made after destruction from reaching it.
        listener = null;
    }

    /**
     * Add favorite places.
     *
     * @param aFavorites the favorites
     */
    public void addFavoritePlaces(List<Placemark> aFavorites) {
        // Each placemark starts its own detail load. Markers appear one by one as the serial tasks
        // finish, not by the time this returns.
        for (Placemark lPlacemark : aFavorites) {
            addPlace(lPlacemark);
        }
    }

    /**
     * Add favorite place.
     *
     * @param aPlacemark the coordinate
     */
    public void addFavoritePlace(LatLng aPlacemark) {
        // A point within 10 of an existing marker, as measured by MapHelper.distanceBetween,
        // selects that marker instead of adding a second one at nearly the same spot.
        Entry<Marker, FavoritePlace> lPlace = findPlaceNear(aPlacemark);

        if (lPlace != null) {
            selectMarkerPlace(lPlace.getKey(), lPlace.getValue());
        } else {
            // With no marker nearby, the coordinate is reverse-geocoded and the first placemark
            // returned is added. When no data is available, nothing is added.
            Geocoder.reverseGeocodeCoordinate(aPlacemark, new Geocoder.OnGeocodeCompletionCallback() {
                @Override
                public void onComplete(PlacemarkArray aLocations) {
                    Placemark lPlacemark = aLocations.get(0);
                    addPlace(lPlacemark);
                }

                @Override
                public void onDataNotAvailable() {

                }
            });
        }
    }

    /**
     * Add favorite place.
     *
     * @param aPlacemark the placemark
     */
    public void addFavoritePlace(Placemark aPlacemark) {
        // Unlike the LatLng overload, a nearby marker counts as the same place only if its full
        // name also matches. Two differently named placemarks within 10 of each other therefore
        // both get markers.
        Entry<Marker, FavoritePlace> lPlace = findPlaceNear(aPlacemark.coordinate);

        if (lPlace != null && TextUtils.equals(lPlace.getValue().placemark.fullName, aPlacemark.fullName)) {
            selectMarkerPlace(lPlace.getKey(), lPlace.getValue());
        } else {
            addPlace(aPlacemark);
        }
    }

    /**
     * Select favorite place.
     *
     * @param aLatLng the lat lng
     */
    public void selectFavoritePlace(LatLng aLatLng) {
        // Goes through onSelectMarker, so this behaves the same as a tap on the marker.
        Entry<Marker, FavoritePlace> lPlace = findPlaceNear(aLatLng);

        if (lPlace == null || lPlace.getValue() == null) {
            return;
        }

        onSelectMarker(lPlace.getKey());
    }

    /**
     * Remove favorite place.
     *
     * @param aLatLng the lat lng
     */
    public void removeFavoritePlace(LatLng aLatLng) {
        // Only the first marker found within range is removed; its map entry is dropped before the
        // marker itself.
        Entry<Marker, FavoritePlace> lPlace = findPlaceNear(aLatLng);

        if (lPlace == null) {
            return;
        }
        places.remove(lPlace.getKey());
        removeMarker(lPlace.getKey());
    }

    /**
     * Remove all favorite places.
     */
    public void removeAllFavoritePlaces() {
        // Loaded markers are removed, but pending detail loads are not cancelled here, so they can
        // still add markers after this returns.
        removeAllMarkers();
    }

    private void loadPlaceDetails(final Placemark aPlacemark, final PlaceCallback aCallback) {
        AsyncTask<Void, Void, PlaceData> lAsync = new AsyncTask<Void, Void, PlaceData>() {
            @Override
            protected PlaceData doInBackground(Void... aVoids) {
                // PlaceData starts with only the placemark. Condition and alerts stay null unless
                // their own request succeeds.
                PlaceData lData = new PlaceData(aPlacemark);
                // There is one count per request, and each callback counts down on both success
                // and error. await therefore returns once both requests have finished, whichever
                // way they ended.
                final CountDownLatch lLatch = new CountDownLatch(2);

                VelocityWeatherAPI.nwsAlerts().getAlerts(aPlacemark.coordinate).executeAsync(new APICallback<AlertArray>() {
                    @Override
                    public void onResponse(@NonNull AlertArray aAlerts) {
                        lData.alerts = aAlerts;
                        lLatch.countDown();
                    }

                    @Override
                    public void onError(@NonNull Error aError) {
                        lLatch.countDown();
                    }
                });
                VelocityWeatherAPI.observation().getMETAR(aPlacemark.coordinate).executeAsync(new APICallback<Condition>() {
                    @Override
                    public void onResponse(@NonNull Condition aCondition) {
                        lData.condition = aCondition;
                        lLatch.countDown();
                    }

                    @Override
                    public void onError(@NonNull Error aError) {
                        lLatch.countDown();
                    }
                });
                // An interrupt, such as one from cancel(true) in onDestroy, ends the wait early
                // and returns whatever data has arrived so far.
                try {
                    lLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return lData;
            }

            @Override
            protected void onPostExecute(PlaceData aResult) {
                super.onPostExecute(aResult);
                pendingTasks.remove(this);
                // Skipping cancelled tasks means no marker is added after the layer has been
                // destroyed.
                if (aCallback != null && !isCancelled()) {
                    aCallback.onPlaceDetails(aResult);
                }
            }
        };
        pendingTasks.add(lAsync);
        // The serial executor runs one task at a time. With several favorites, each place's two
        // requests finish before the next place's task begins, and only one background thread is
        // ever blocked waiting.
        lAsync.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private void addPlace(Placemark aPlacemark) {
        loadPlaceDetails(aPlacemark, new PlaceCallback() {
            @Override
            public void onPlaceDetails(PlaceData aData) {
                // The marker is created in onPostExecute, after both requests finished. The anchor
                // puts the point 35% across the icon's bottom edge on the coordinate.
                Marker lMarker = addMarker(new MarkerOptions()
                        .position(aPlacemark.coordinate)
                        .icon(FavoritePlaceIcon.getIcon(getContext()))
                        .draggable(false)
                        .visible(true)
                        .anchor(.35f, 1)
                        .zIndex(getZIndex()));
                // aData.placemark is the same placemark that was passed to addPlace.
                FavoritePlace lFavoritePlace = new FavoritePlace(aData.placemark, aData.condition, aData.alerts);
                places.put(lMarker, lFavoritePlace);
            }
        });
    }

    private void removeAllMarkers() {
        // Markers are removed while iterating, and the map is cleared only afterwards, because
        // removing entries during iteration over keySet would throw.
        for (Marker lMarker : places.keySet()) {
            removeMarker(lMarker);
        }
        places.clear();
    }

    /**
     * Handle a marker selection.
     *
     * @param aMarker the tapped marker
     * @return true if the action was consumed, false otherwise
     */
    @Override
    protected boolean onSelectMarker(@NonNull Marker aMarker) {
        // A marker this layer did not create is not in places, so it gets null and nothing
        // happens.
        FavoritePlace lFavoritePlace = places.get(aMarker);
        if (lFavoritePlace != null) {
            selectMarkerPlace(aMarker, lFavoritePlace);
        }

        // Returns true for every marker, including ones this layer does not own, so every tap that
        // reaches here counts as handled.
        return true;
    }

    private void selectMarkerPlace(Marker aMarker, FavoritePlace aFavoritePlace) {
        // The listener is notified whether or not the info window is shown.
        if (isUseInfoWindow()) {
            aMarker.showInfoWindow();
        }

        if (this.listener != null) {
            this.listener.onClickFavoritePlace(aFavoritePlace);
        }
    }

    @Override
    protected void onInfoWindowClick(Marker aMarker) {
        // Only markers this layer created open the details dialog.
        if (this.places.keySet().contains(aMarker)) {
            FavoritePlace lPlace = places.get(aMarker);
            ConditionInfoLayout lInfoLayout = new ConditionInfoLayout(getContext());
            lInfoLayout.setTitle(lPlace.placemark.fullName);
            lInfoLayout.setParameters(lPlace.condition, lPlace.alerts);
            new AlertDialog.Builder(getContext()).setView(lInfoLayout).setPositiveButton(android.R.string.ok, null).show();
        }
    }

    @Override
    protected View getInfoWindow(Context aContext, Marker aMarker) {
        // Returns null for markers this layer does not own.
        if (places.keySet().contains(aMarker)) {
            FavoritePlace lFavoritePlace = places.get(aMarker);
            if (lFavoritePlace != null) {
                LayoutInflater lInflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Getting view from the layout file
                View v = lInflater.inflate(R.layout.wm_info_window_layout, null);
                Drawable lBackDrawable = aContext.getResources().getDrawable(R.drawable.wm_pin_info_window_bg);

                v.setBackgroundDrawable(lBackDrawable);

                TextView lTextViewTitle = (TextView) v.findViewById(R.id.wm_infoWindow_TextView_title);
                TextView lTextViewSubtitle = (TextView) v.findViewById(R.id.wm_infoWindow_TextView_subtitle);
                ImageView lImageViewWeatherImage = (ImageView) v.findViewById(R.id.wm_infoWindow_ImageView_weatherImage);
                ImageView lImageViewArrowImage = (ImageView) v.findViewById(R.id.wm_infoWindow_ImageView_arrowImage);

                lTextViewTitle.setTextColor(Color.WHITE);
                lTextViewSubtitle.setTextColor(Color.WHITE);
                lImageViewArrowImage.setColorFilter(Color.WHITE);
                // Placeholder title, used both when no condition loaded and when neither the
                // placemark name nor a station name is available.
                String lStationName = "Location not found";

                // Without an observation, the window shows only placeholder texts and hides both
                // images, even when alerts were loaded.
                if (lFavoritePlace.condition == null) {
                    lTextViewTitle.setText(lStationName);
                    lTextViewSubtitle.setText("No data");
                    lImageViewWeatherImage.setVisibility(View.GONE);
                    lImageViewArrowImage.setVisibility(View.GONE);
                } else {
                    // The title falls back from the placemark's full name, to the observation
                    // station's name, to the placeholder.
                    lStationName = lFavoritePlace.placemark.fullName;
                    if (TextUtils.isEmpty(lStationName)) {
                        if (lFavoritePlace.condition.station != null && lFavoritePlace.condition.station.name != null) {
                            lStationName = lFavoritePlace.condition.station.name;
                        } else {
                            lStationName = "Location not found";
                        }
                    }
                    lTextViewTitle.setText(lStationName);
                    // The subtitle stays "No data" unless a temperature exists. With no
                    // temperature and one alert, it reads "No data" followed by the alert type.
                    lTextViewSubtitle.setText("No data");
                    if (lFavoritePlace.condition.temperature != null) {
                        String lTempDescription = lFavoritePlace.condition.temperature.getDescription(Units.Celsius, Units.Fahrenheit);
                        lTextViewSubtitle.setText(lTempDescription);
                    }
                    // Alert text is appended to the temperature. Three alerts of which the first
                    // has type "Flood Warning" give "<temp> Flood Warning and others". The
                    // weather-text branch runs only when there are no alerts; a place without
                    // alerts gets none from the API (an error), so its list stays null.
                    List<Alert> lAlerts = lFavoritePlace.alerts != null ? lFavoritePlace.alerts : new ArrayList<Alert>();
                    if (lAlerts.size() == 1) {
                        String lAlertDescription = lFavoritePlace.alerts.get(0).type;
                        lTextViewSubtitle.setText(lTextViewSubtitle.getText() + " " + lAlertDescription);
                    } else if (lAlerts.size() > 1) {
                        String lAlertDescription = lFavoritePlace.alerts.get(0).type;
                        lTextViewSubtitle.setText(lTextViewSubtitle.getText() + " " + lAlertDescription + " and others");
                    } else if (lFavoritePlace.condition.weatherCodeText != null
                            && lFavoritePlace.condition.temperature != null) {
                        // With no alerts, this replaces the subtitle with the temperature followed
                        // by the weather text. Without a temperature, the subtitle keeps what was
                        // set above.
                        String lWeatherText = lFavoritePlace.condition.weatherCodeText;
                        String lTempDescription = lFavoritePlace.condition.temperature.getDescription(Units.Celsius, Units.Fahrenheit);
                        lTextViewSubtitle.setText(lTempDescription + " " + lWeatherText);
                    }
                    // The weather icon is picked from the weather code and the daylight flag.
                    // Without a code, the image is hidden.
                    if (lFavoritePlace.condition.weatherCodeValue == null) {
                        lImageViewWeatherImage.setVisibility(View.GONE);
                    } else {
                        Bitmap lBmpWeatherImage = MediaManager.getInstance().getBitmap(aContext,
                                Resources.getConditionImageId(lFavoritePlace.condition.weatherCodeValue,
                                        lFavoritePlace.condition.daylight));
                        lImageViewWeatherImage.setImageBitmap(lBmpWeatherImage);
                    }
                    // The arrow shows only when at least one alert is present.
                    if (lAlerts.size() > 0) {
                        lImageViewArrowImage.setVisibility(View.VISIBLE);
                    } else {
                        lImageViewArrowImage.setVisibility(View.GONE);
                    }
                }

                return v;
            }
        }
        return null;
    }

    /**
     * Sets favorite places listener.
     *
     * @param aListener the listener
     */
    public void setFavoritePlacesListener(FavoritePlacesListener aListener) {
        this.listener = aListener;
    }

    /**
     * Returns the first entry within 10 of the coordinate. When several markers are that close,
     * which one wins depends on HashMap iteration order. A null coordinate returns null.
     */
    private Entry<Marker, FavoritePlace> findPlaceNear(LatLng aCoordinate) {
        if (aCoordinate == null) {
            return null;
        }

        for (Entry<Marker, FavoritePlace> lFavoritePlace : places.entrySet()) {
            if (MapHelper.distanceBetween(aCoordinate, lFavoritePlace.getKey().getPosition()) <= 10) {
                return lFavoritePlace;
            }
        }
        return null;
    }

    /**
     * Receives the loaded PlaceData from onPostExecute.
     */
    interface PlaceCallback {
        void onPlaceDetails(PlaceData aData);
    }

    /**
     * Filled in by the two request callbacks. The countDown/await pairing on the latch makes their
     * writes visible before doInBackground returns the object.
     */
    class PlaceData {
        Placemark placemark;
        Condition condition;
        List<Alert> alerts;

        public PlaceData(Placemark aPlacemark) {
            this.placemark = aPlacemark;
        }
    }

    /**
     * The interface Handles the customer actions.
     */
    public interface FavoritePlacesListener {
        /**
         * On click favorite place.
         *
         * @param aFavoritePlace the favorite place
         */
        void onClickFavoritePlace(FavoritePlace aFavoritePlace);
    }
}
