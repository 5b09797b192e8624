/*
 * Backs an add-or-edit location screen. It keeps one location model and fills it from a picked
 * search result, an autocomplete Place or map edits. On save it registers, updates or removes that
 * location on the server, then adds or saves it locally. The screen must call viewCreated first,
 * which builds the geocode manager that holds search results and runs reverse-geocoding lookups,
 * then viewResumed, which loads the location by uuid or creates a blank new one. The delegate
 * supplies the name field, the alerts switch and the subscriptions when saving, and it receives
 * composed names. The flags locationEdited and newLocation are shared by the lifecycle methods and
 * decide whether leaving asks first and whether a save adds the location or only saves it.
 */
package com.sybemex.forecastsdk.ui.locations.addLocation;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;

import androidx.appcompat.app.AlertDialog;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.PlacemarkArray;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BSSubscription;
import com.sybemex.forecastsdk.ui.maps.MapDataHandler;
import com.sybemex.forecastsdk.utils.Logger;
import com.sybemex.forecastsdk.utils.Util;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class BSAddLocationController {

    //region Geocoder Class

    private class MyGeocode {
        /**
         * Holds one geocoding result in flat form, built from either a search Placemark or an
         * Android Address; getCoordinates turns lat and lon back into a LatLng.
         */
        public Double lat;
        public Double lon;
        public String state;
        public String name;
        private String city, country;
        private String subThoroughfare, thoroughfare;
        private String featureName;
        private String fullAddress;

        /**
         * Copies only coordinates, city, short state name, country and full name. The street
         * fields stay null, so getTextFieldEntry falls through to its city and state branches for
         * these entries.
         */
        private MyGeocode(Placemark placemark) {
            lat = placemark.coordinate.latitude;
            lon = placemark.coordinate.longitude;
            city = placemark.city;
            if (placemark.state != null) {
                state = placemark.state.getShortName();
            }
            country = placemark.country;
            name = placemark.fullName;
        }

        private MyGeocode(Address address) {
            lat = address.getLatitude();
            lon = address.getLongitude();
            city = address.getLocality();
            state = address.getAdminArea();
            country = address.getCountryName();
            // A missing city or state is left out of the name.
            name = city == null ? state : state == null ? city : city + ", " + state;

            //Initialize for street location names
            subThoroughfare = address.getSubThoroughfare();
            thoroughfare = address.getThoroughfare();
            featureName = address.getFeatureName();
            // fullAddress is set only when both house number and street exist, e.g. 12 and Main St
            // give 12 Main St; otherwise it stays null and getTextFieldEntry tries the street
            // alone.
            if (subThoroughfare != null && thoroughfare != null) {
                fullAddress = subThoroughfare + " " +thoroughfare;
            }

        }

        private LatLng getCoordinates(){
            return new LatLng(lat, lon);
        }

        /**
         * Picks the most specific label available, from street plus city and state down to a lone
         * state, or null. In its first three branches it also writes a street form onto the
         * controller's current location, so location must be set then. Example: 12, Main St,
         * Springfield and IL return 12 Main St, Springfield, IL and store 12 Main St Springfield,
         * IL as the street address.
         */
        private String getTextFieldEntry() {
            if (fullAddress != null && (city != null && state != null)) {
                location.setStreetAddress(fullAddress + " " + name);
                return fullAddress + ", "+ name;
            } else if (thoroughfare != null && (city != null && state != null)) {
                location.setStreetAddress(thoroughfare + " "+ name);
                return thoroughfare + ", " + name;
            } else if (fullAddress != null) {
                location.setStreetAddress(fullAddress);
                return fullAddress;
            } else if (city != null && state != null) {
                return city + ", " + state;
            } else if (featureName != null) {
                return featureName;
            } else if (city != null) {
                return city;
            } else if (state != null) {
                return state;
            } else {
                return null;
            }
        }

        /**
         * City and state, either one alone, or null; street and feature data are ignored.
         */
        public String getActualName() {
            if (city != null && state != null) {
                return city + ", " + state;
            } else if (city != null) {
                return city;
            } else if (state != null) {
                return state;
            } else {
                return null;
            }
        }

    }

    /**
     * Keeps the current search results in list order plus the selected one; positions used by the
     * controller index this list.
     */
    private class MyGeocodeMgr {
        private List<MyGeocode> placemarks = new ArrayList<>();
        private MyGeocode selectedPlacemark;
        private Context context;

        private MyGeocodeMgr (Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        public void clear() {
            placemarks.clear();
            selectedPlacemark = null;
        }

        public void add(MyGeocode geocode) {
            placemarks.add(geocode);
        }

        private MyGeocode getPlacemarkAtIndex(int index) {
            // Out-of-range indices give null instead of throwing.
            if (index < 0 || index >= placemarks.size()) { return null; }
            return placemarks.get(index);
        }

        private void selectPlacemarkAtIndex(int index) {
            // An out-of-range index leaves the previous selection unchanged.
            if (index < 0 || index >= placemarks.size()) { return; }
            selectedPlacemark = getPlacemarkAtIndex(index);
        }

        private MyGeocode getSelectedPlacemark() {
            return selectedPlacemark;
        }

        /**
         * Each of these three lookups builds its own Geocoder and asks for a single result, so
         * resolving city, state and country makes three separate requests. I/O failures propagate
         * to the caller, and a null or empty result list gives null.
         */
        private String getCityNameFromCoordinates(double myLatitude, double myLongitude) throws IOException {
            Geocoder geocoder = new Geocoder(context);
            List<Address> addresses = geocoder.getFromLocation(myLatitude, myLongitude, 1);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                return address.getLocality();
            }
            return null;
        }

        private String getStateNameFromCoordinates(double myLatitude, double myLongitude) throws IOException {
            Geocoder geocoder = new Geocoder(context);
            List<Address> addresses = geocoder.getFromLocation(myLatitude, myLongitude, 1);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                return address.getAdminArea();
            }
            return null;
        }

        private String getCountryNameFromCoordinates(double myLatitude, double myLongitude) throws IOException {
            Geocoder geocoder = new Geocoder(context);
            List<Address> addresses = geocoder.getFromLocation(myLatitude, myLongitude, 1);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                return address.getCountryName();
            }
            return null;
        }

    }

    //endregion

    interface BSAddLocationControllerDelegate {

        /**
         * The delegate methods are read in updateLocationForInput; this one is later unboxed in a
         * condition, so it must not return null.
         */
        Boolean getAlertsSwitchState();
        HashMap<String, BSSubscription> getSubscriptions();
        String getNameFieldText();
        /**
         * Receives the same composed text that updateLocationForPlace stores as the actual name.
         */
        void locationUpdateWithName(String name);

    }

    /**
     * Null until viewCreated runs; search and reverse-geocoding methods use it directly.
     */
    private MyGeocodeMgr geocodeMgr;
    /**
     * The single location being added or edited. viewStopped and handleBack may set it to null
     * after deleting it, which is why the save callbacks check it again.
     */
    private BSLocationModel location;
    public BSAddLocationControllerDelegate delegate;

    /**
     * Set by place changes, map edits, alert toggles or toggleLocationEdited; while it is true,
     * handleBack asks before leaving.
     */
    private Boolean locationEdited = false;
    /**
     * True only for the blank location made in viewResumed; saving then adds it through
     * BSFavLocManager instead of only calling save.
     */
    private Boolean newLocation = false;

    /**
     * Replaced by the delegate's switch state on every save.
     */
    private Boolean alertsActive = false;

    /**
     * This function must be called when the view is created
     * and before any locations are added to geocodeMgr
     */
    void viewCreated(Context context) {
        geocodeMgr = new MyGeocodeMgr(context);
    }

    /**
     * This will check if the location was updated when the view was paused and retrieves that location if it exists.
     */
    void viewResumed(String uuid) {

        // Load location with uuid
        if (uuid != null) {
            // A uuid marks an existing location: favorites are searched first, then the device
            // location, matched by uuid.
            location = BSFavLocManager.getInstance().getLocationForId(uuid);
            if (location == null) {
                BSLocationModel deviceLocation = BSDeviceManager.getInstance().getDeviceLocation(false, false, false);
                if (uuid.equals(deviceLocation.getUuid())) {
                   location = deviceLocation;
                }
            }
            // If neither matches, location is null here and the branch below replaces it with a
            // blank location and sets newLocation to true. With a null uuid, a location kept from
            // an earlier resume is reused.
            this.newLocation = false;
        }

        if (location != null) {
            // Check if location was edited when the view was resumed
            if (MapDataHandler.getInstance().didUpdate()) {

                // Update location to match temporary location
                location.setActualName(MapDataHandler.getInstance().getName());
                location.setState(MapDataHandler.getInstance().getState());
                location.setCountry(MapDataHandler.getInstance().getCountry());
                location.setStreetAddress(MapDataHandler.getInstance().getAddress());
                location.setCoordinate(new LatLng(MapDataHandler.getInstance().getLatitude(), MapDataHandler.getInstance().getLongitude()));

                // Reset map data handler
                MapDataHandler.getInstance().reset();
                // The handler was reset just above so a later resume does not copy the same edit
                // again; the flag makes handleBack ask before the edit is discarded.
                locationEdited = true;
            }


            // Fills an empty nickname from the street address, else from the actual name. For
            // example, an empty street and the actual name Springfield, IL give that nickname. If
            // both are empty, the nickname stays as it was.
            if (location.getNickName() == null || location.getNickName().isEmpty()) {
                if (location.getStreetAddress() != null && !location.getStreetAddress().isEmpty()) {
                    location.setNickName(location.getStreetAddress());
                } else if (location.getActualName() != null && !location.getActualName().isEmpty()) {
                    location.setNickName(location.getActualName());
                }
            }



        } else {

            // No existing location, create new one
            location = new BSFavoriteLocationModel(0.0, 0.0);
            // Empty strings rather than null, because updateLocationForInput calls isEmpty on the
            // nickname without a null test.
            location.setActualName("");
            location.setNickName("");
            this.newLocation = true;

        }
    }

    /**
     * Unless the screen is cancelled, a location without valid coordinates is deleted. On success
     * the field is cleared so pending save callbacks return early; a failure is ignored.
     */
    void viewStopped(Boolean cancel) {

        if (location != null && !location.hasValidCoordinates() && !cancel) {

            BSFavLocManager.getInstance().deleteLocation(location, false, new CompletionHandler() {
                @Override
                public void onSuccess() {
                    location = null;
                }

                @Override
                public void onFailure(Throwable e) {

                }
            });
        }
    }

    /**
     * Calls complete once leaving is settled. With unsaved edits it asks first, and on yes it
     * deletes a new location before succeeding; choosing no closes the dialog without calling
     * complete. Without edits, a location lacking valid coordinates is deleted and cleared first;
     * otherwise complete succeeds at once.
     */
    void handleBack(Context contextName, CompletionHandler complete) {
        if (locationEdited) {
            new AlertDialog.Builder(contextName)
                    .setTitle("Confirm")
                    .setMessage("You have unsaved changes. Are you sure you want to leave?.")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (newLocation && location != null) {
                                BSFavLocManager.getInstance().deleteLocation(location, false, new CompletionHandler() {
                                    @Override
                                    public void onSuccess() {
                                        complete.onSuccess();
                                    }

                                    @Override
                                    public void onFailure(Throwable e) {
                                        complete.onFailure(e);
                                    }
                                });
                            } else {
                                complete.onSuccess();
                            }
                    }})
                    .setNegativeButton(android.R.string.no, null).show();
        } else if (location != null && !location.hasValidCoordinates()) {

            BSFavLocManager.getInstance().deleteLocation(location, false, new CompletionHandler() {
                @Override
                public void onSuccess() {
                    location = null;
                    complete.onSuccess();
                }

                @Override
                public void onFailure(Throwable e) {
                    complete.onFailure(e);
                }
            });
        } else {

            complete.onSuccess();
        }
    }

    // Function used to determine save functionality
    void toggleLocationEdited(Boolean edit) {
        this.locationEdited = edit;
    }

    boolean isNewLocation() {
        return this.newLocation;
    }

    BSLocationModel getLocation() {
        return location;
    }

    /**
     * Requires location to be non-null, since it is used here without a check.
     */
    Boolean hasValidLocation() {
        return location.hasValidCoordinates();
    }

    /**
     * Only records the choice and marks the screen edited; without a location it returns false and
     * changes nothing.
     */
    Boolean toggleAlertsForLocation(Boolean alerts) {

        if (location != null) {
            this.alertsActive = alerts;
            this.locationEdited = true;
            return true;
        }

        return false;

    }

    /**
     * An out-of-range position keeps the previous selection, so a selection must already exist or
     * the getSelectedPlacemark calls below get null.
     */
    void updateLocationForSelectedPosition(int position) {

        geocodeMgr.selectPlacemarkAtIndex(position);

        if (location != null) {
            location.setCoordinate(geocodeMgr.getSelectedPlacemark().getCoordinates());
            // getTextFieldEntry may also overwrite the location's street address before the actual
            // name is set.
            location.setActualName(geocodeMgr.getSelectedPlacemark().getTextFieldEntry());
            location.setState(geocodeMgr.getSelectedPlacemark().state);
            location.setCity(geocodeMgr.getSelectedPlacemark().city);
            location.setCountry(geocodeMgr.getSelectedPlacemark().country);

        }
    }

    /**
     * Fills location from an autocomplete Place. The Place gives coordinates and a display name,
     * and three reverse lookups on those coordinates give state, country and city. It then
     * composes the actual name, reports it to the delegate, sets the nickname and marks the screen
     * edited.
     */
    void updateLocationForPlace(Place place) {

        if(location == null) return;

        String name = "", country = "", city = "", state = "";

        if (place != null) {
            location.setCoordinate(place.getLatLng());
            // An address of exactly Washington, DC, USA, ignoring case, becomes the name
            // Washington, DC. That name later forces the state from District Of Columbia and the
            // city Washington.
            if (place.getAddress() != null && place.getAddress().equalsIgnoreCase("Washington, DC, USA"))  {
                name = "Washington, DC";
            } else {
                name = place.getName().toString();
            }

        }

        // Each lookup has its own try block, so an I/O failure skips only that field's setter
        // while the other lookups still run. With no place or no coordinates, the local value
        // stays an empty string.
        try {
            if (place != null && place.getLatLng() != null) {
                state = geocodeMgr.getStateNameFromCoordinates(place.getLatLng().latitude, place.getLatLng().longitude);
            }
            if (!name.isEmpty() && name.equalsIgnoreCase("Washington, DC")) {
                location.setState(Util.getStateAbr("District Of Columbia"));
            } else {
                // getStateAbr gets the full state name, and its result is stored as it is, even
                // when null.
                location.setState(Util.getStateAbr(state));
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (place != null && place.getLatLng() != null) {
                country = geocodeMgr.getCountryNameFromCoordinates(place.getLatLng().latitude, place.getLatLng().longitude);
            }
            location.setCountry(country);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (place != null && place.getLatLng()!= null) {
                city = geocodeMgr.getCityNameFromCoordinates(place.getLatLng().latitude, place.getLatLng().longitude);
            }
            if (!name.isEmpty() && name.equalsIgnoreCase("Washington, DC")) {
                location.setCity("Washington");
            } else {
                location.setCity(city);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        locationEdited = true;
        if (!name.isEmpty() && name.equalsIgnoreCase("Washington, DC")) {
            if (delegate != null) {delegate.locationUpdateWithName(name);}
            location.setActualName(name);
        } else if (city != null && !city.isEmpty() && state != null && !state.isEmpty() && !city.equalsIgnoreCase(name)) {
            // When no abbreviation is found, the full state name is used.
            if (Util.getStateAbr(state) != null) {
                if (delegate != null) {delegate.locationUpdateWithName(name + ", " + city + ", " +Util.getStateAbr(state));}
                location.setActualName(name + ", " + city + ", " + Util.getStateAbr(state));
            } else {
                if (delegate != null) {delegate.locationUpdateWithName(name + ", " + city + ", " + state);}
                location.setActualName(name + ", " + city + ", " + state);
            }
        } else if (state != null && !state.isEmpty()) {
            if (Util.getStateAbr(state) != null) {
                if (delegate != null) {delegate.locationUpdateWithName(name + ", " +Util.getStateAbr(state));}
                location.setActualName(name + ", " + Util.getStateAbr(state));
            } else {
                if (delegate != null) {delegate.locationUpdateWithName(name + ", " + state);}
                location.setActualName(name + ", " + state);
            }
        } else if (city != null && !city.isEmpty()) {
            if (delegate != null) {delegate.locationUpdateWithName(name + ", " + city);}
            location.setActualName(name + ", " + city);
        } else {
            if (delegate != null) {delegate.locationUpdateWithName(name);}
            location.setActualName(name);
        }


        // The nickname is the bare place name in every case, overwriting any earlier one.
        location.setNickName(name);

        if (place != null) {
            Logger.iLog("PlaceAutocompleteFragment", "Place: " + place.getName(), geocodeMgr.getContext());
        }
    }

    /**
     * Saves the edited location and ends with complete. Without a location that has valid
     * coordinates, it succeeds without saving anything. The alerts switch picks the server path: a
     * registered location is updated, an unregistered one is registered first, and with alerts off
     * a registered location is deleted from the server.
     */
    void updateLocationForInput(CompletionHandler complete) {

        // Check if the user does not provide a location
        if (location == null || !location.hasValidCoordinates()) {
            complete.onSuccess();
            return;
        }

        // Check if user does not provide a nickname
        if (location.getNickName().isEmpty()) {
            location.setNickName(location.getActualName());
        }

        // Check if user edited nickname
        if (delegate.getNameFieldText().length() != 0) {
            location.setNickName(delegate.getNameFieldText());
        }

        // Update location for user input
        this.alertsActive = delegate.getAlertsSwitchState();
        // The timezone is looked up before any server call on every save path.
        location.geocodeTimezone();

        // Manage location adding, editing and dismissing
        if (alertsActive && location.isRegisteredOnServer()) {

            // Subscriptions are copied from the delegate, then pushed separately after the
            // location update succeeds. The local save happens only after both calls succeed, and
            // this path calls save rather than addLocation.
            location.setSubscriptionMap(delegate.getSubscriptions());

            BSFavLocManager.getInstance().updateLocationOnServer(location, new CompletionHandler() {
                @Override
                public void onSuccess() {
                    location.updateSubscriptionsOnServer(new CompletionHandler() {
                        @Override
                        public void onSuccess() {

                            // location may have been cleared by viewStopped or handleBack while
                            // the calls ran; then nothing is saved and complete is not called.
                            if (location == null) {return;}

                            location.save();
                            complete.onSuccess();
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            complete.onFailure(e);
                        }
                    });

                }

                @Override
                public void onFailure(Throwable e) {
                    complete.onFailure(e);
                }
            });

        } else if (alertsActive && !location.isRegisteredOnServer()) {

            // The location is registered first; subscriptions are read from the delegate only
            // after registration succeeds.
            location.initOnServer(new CompletionHandler() {

                @Override
                public void onSuccess() {

                    location.setSubscriptionMap(delegate.getSubscriptions());
                    location.updateSubscriptionsOnServer(new CompletionHandler() {
                        @Override
                        public void onSuccess() {

                            if (location == null) {return;}

                            // A new location is handed to BSFavLocManager and gets fresh weather
                            // data; an existing one is only saved.
                            if (newLocation) {
                                BSFavLocManager.getInstance().addLocation(location);
                                location.refreshWeatherData();
                            } else {
                                location.save();
                            }
                            complete.onSuccess();
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            complete.onFailure(e);
                        }
                    });

                }

                @Override
                public void onFailure(Throwable e) {
                    complete.onFailure(e);
                }
            });

        } else {

            if (location.isRegisteredOnServer()) {
                // With alerts off, the registered location is deleted on the server, and
                // setUuidToRandomDefault is applied before the location is kept locally.
                BSFavLocManager.getInstance().deleteLocation(location, false, new CompletionHandler() {
                    @Override
                    public void onSuccess() {

                        if (location == null) {return;}

                        location.setUuidToRandomDefault();
                        if (newLocation) {
                            BSFavLocManager.getInstance().addLocation(location);
                            location.refreshWeatherData();
                        } else {
                            location.save();
                        }
                        complete.onSuccess();

                    }

                    @Override
                    public void onFailure(Throwable e) {
                        complete.onFailure(e);
                    }
                });
            } else {
                // With no alerts and no server record, only the local add or save is needed.
                if (newLocation) {
                    BSFavLocManager.getInstance().addLocation(location);
                    location.refreshWeatherData();
                } else {
                    location.save();
                }
                complete.onSuccess();
            }

        }

    }

    /**
     * Changes one alert code's subscription, pushes the subscriptions to the server and saves
     * locally only after that succeeds. Without a location nothing happens and complete is not
     * called.
     */
    void updateLocationSubscription(String alertCode, Boolean subscribed, CompletionHandler complete) {

        if (location != null) {
            Logger.eLog("!", "SETTING ALERTS: (" + alertCode + ") " + subscribed, geocodeMgr.getContext());
            location.setSubscribedForCode(subscribed, alertCode);
            location.updateSubscriptionsOnServer(new CompletionHandler() {
                @Override
                public void onSuccess() {
                    location.save();
                    complete.onSuccess();
                }

                @Override
                public void onFailure(Throwable e) {
                    complete.onFailure(e);
                }
            });
        }

    }

    /** Takes the places that a search by name or ZIP found, in place of the last ones; none selected yet. */
    void setSearchResults(PlacemarkArray placemarks) {
        // Clearing also drops the selection, so a position chosen in an earlier search cannot
        // carry over.
        geocodeMgr.clear();
        for (int i = 0; i < placemarks.size(); i++) {
            // These entries carry no street fields, so their labels are city and state forms, and
            // listing them leaves the location's street address alone.
            geocodeMgr.add(new MyGeocode(placemarks.get(i)));
        }
    }

    /** The names of the places found, in the order of their positions. */
    List<String> getPlacemarkNames() {
        List<String> names = new ArrayList<>();
        for (MyGeocode placemark : geocodeMgr.placemarks) {
            // Entry i here matches position i in updateLocationForSelectedPosition.
            names.add(placemark.getTextFieldEntry());
        }
        return names;
    }

    /**
     * Returns an empty string when nothing is selected, for instance right after setSearchResults.
     */
    String getSelectedPlacemarkName() {

        MyGeocode placemark = geocodeMgr.getSelectedPlacemark();
        if (placemark != null) {
            return placemark.getTextFieldEntry();
        }

        return "";

    }

}
