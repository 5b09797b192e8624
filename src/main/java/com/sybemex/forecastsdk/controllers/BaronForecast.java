package com.sybemex.forecastsdk.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.velocityweather.Core.Units;
import com.google.android.gms.maps.model.LatLng;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.models.BSAdInfo;
import com.sybemex.forecastsdk.models.BSLocationModel;

import java.util.ArrayList;
import java.util.List;

/** The forecast SDK's entry point: the host app hands it its keys, token, hosts and ad units. */
public class BaronForecast {

    public enum BSForecastUnits {Standard, Metric}

    /** Shows the host app's own alerts screen in place of the SDK's inbox. */
    public interface AlertsViewHandler {
        void showAlertsView();
    }

    /** Told when the service purged the access key and the SDK may not make a new one. */
    public interface PurgedKeyHandler {
        void purgeAccessKey();
    }

    private static final BaronForecast INSTANCE = new BaronForecast();

    public static boolean disableAccessKeyRegenerate = false;
    public static PurgedKeyHandler purgedKeyHandler;

    public ArrayList<BSAdInfo> forecastAdKeys = new ArrayList<>();
    public BSAdInfo mapAdKey;
    public AlertsViewHandler alertsViewHandler;
    public BSLocationModel centerMapOnLocation;

    private Context context;
    private String googlePlacesAPIKey;
    private LatLng[] alertLocations;
    private boolean userTappedForecastFromOverview;
    private int currentHighlightedForecastPosition;
    private final List<BaronForecastListener> updateListeners = new ArrayList<>();

    public static BaronForecast getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
        ApplicationContextManager.getInstance().setContext(context);
        // The stored state comes back first, so the setters below, which save, keep it.
        ServerApi.getInstance().load();
    }

    /** The weather-data SDK's keys. */
    public void setForecastKeys(String publicKey, String privateKey) {
        ServerApi.getInstance().setVelocityKeys(publicKey, privateKey);
        ServerApi.getInstance().save();
    }

    /** The open secret that the key service trades, with the app key, for access keys. */
    public void setAlertSharedSecret(String secret) {
        ServerApi.getInstance().setSharedSecret(secret);
        ServerApi.getInstance().save();
    }

    /** Points the weather-data SDK and the alerts, key and search services at the hosts of the app's settings. */
    public void setVelocitySDKUrls() {
        SDKConfiguration.setAPIHost(context.getString(R.string.weather_api_url));
        SDKConfiguration.setMapsHost(context.getString(R.string.weather_api_url));
        SDKConfiguration.setLegendHost(context.getString(R.string.weather_legend_url));
        ServerApi.getInstance().setHosts(context.getString(R.string.forecast_alerts_url), context.getString(R.string.forecast_api_url));
    }

    public void setAppKey(String appKey) {
        ServerApi.getInstance().setAppKey(appKey);
        ServerApi.getInstance().save();
    }

    public void setGooglePlacesAPIKey(String key) {
        googlePlacesAPIKey = key;
    }

    /** The push token; sent to the alerts service when the device is registered. */
    public void setDeviceToken(String token) {
        ServerApi.getInstance().setDeviceToken(token);
    }

    public boolean isBaronAlertsActive() {
        return ServerApi.getInstance().isAlertsActive();
    }

    public BSForecastUnits getUnits() {
        String units = prefs().getString("units", BSForecastUnits.Standard.name());
        return BSForecastUnits.valueOf(units);
    }

    public void setUnits(BSForecastUnits units) {
        prefs().edit().putString("units", units.name()).apply();
        for (BaronForecastListener listener : new ArrayList<>(updateListeners)) {
            listener.unitsUpdated();
        }
    }

    public Units getTemperatureUnits() {
        return getUnits() == BSForecastUnits.Metric ? Units.Celsius : Units.Fahrenheit;
    }

    public Units getWindUnits() {
        return getUnits() == BSForecastUnits.Metric ? Units.KilometerPerHour : Units.MilePerHour;
    }

    public Units getDistanceUnits() {
        return getUnits() == BSForecastUnits.Metric ? Units.Kilometer : Units.Mile;
    }

    public Units getPressureUnits() {
        return getUnits() == BSForecastUnits.Metric ? Units.Millibar : Units.InchOfMercury;
    }

    /** The distance unit's word for the value: "mile" for exactly 1, else "miles" (or km). */
    public String getDistanceLabel(double value) {
        if (getUnits() == BSForecastUnits.Metric) {
            return "km";
        }
        return value == 1 ? "mile" : "miles";
    }

    public String getPressureLabel(double value) {
        return getPressureUnits().symbol;
    }

    public void addUpdateListener(BaronForecastListener listener) {
        if (!updateListeners.contains(listener)) {
            updateListeners.add(listener);
        }
    }

    public void removeUpdateListener(BaronForecastListener listener) {
        updateListeners.remove(listener);
    }

    public String getDefaultMapType() {
        return "normal";
    }

    public LatLng[] getAlertLocations() {
        return alertLocations;
    }

    public boolean isAlertLocationSet() {
        return alertLocations != null && alertLocations.length > 0;
    }

    public double getAlertLat() {
        return isAlertLocationSet() ? alertLocations[0].latitude : 0;
    }

    public double getAlertLon() {
        return isAlertLocationSet() ? alertLocations[0].longitude : 0;
    }

    public void clearAlertLocation() {
        alertLocations = null;
    }

    public boolean getUserTappedForecastFromOverview() {
        return userTappedForecastFromOverview;
    }

    public void setUserTappedForecastFromOverview(boolean tapped) {
        userTappedForecastFromOverview = tapped;
    }

    public int getCurrentHighlightedForecastPosition() {
        return currentHighlightedForecastPosition;
    }

    public void setCurrentHighlightedForecastPosition(int position) {
        currentHighlightedForecastPosition = position;
    }

    private SharedPreferences prefs() {
        return ApplicationContextManager.getInstance().getAppContext()
                .getSharedPreferences("com.sybemex.forecastsdk.forecast", Context.MODE_PRIVATE);
    }
}
