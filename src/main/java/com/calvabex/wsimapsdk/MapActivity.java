/*
 * Hosts a map viewer fragment and a map settings fragment in one container and switches between
 * them through the FragmentNavigation callbacks. onCreate copies the launching intent's extras
 * into static fields, sets the log levels for DLog and MLog, and fills the static mapLayers table
 * of layer ids to display names. The viewer is added only on a fresh start, because on recreation
 * the fragment manager restores it. Settings is added over a hidden viewer and recorded on the
 * back stack, so back or the done button returns to the map.
 */
package com.calvabex.wsimapsdk;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calvabex.wsimapsdk.fragments.FDMapFragment;
import com.calvabex.wsimapsdk.fragments.FDMapSettingsFragment;
import com.calvabex.wsimapsdk.utli.DLog;
import com.calvabex.wsimapsdk.utli.LayerUtil;
import com.wsi.mapsdk.log.MLog;
import com.wsi.mapsdk.log.MapConfigInfo;

import java.util.HashMap;

public class MapActivity extends FragmentActivity implements FragmentNavigation, View.OnClickListener {

    /**
     * Both show methods use these tags to find and replace earlier fragments.
     */
    private static final String FD_MAP_VIEWER_TAG = "viewer_tag", FD_MAP_SETTINGS_TAG = "settings_tag";
    /**
     * onActivityResult acts only on this request code.
     */
    private static final int REQUEST_CODE_PLAY_SERVICES = 101;
    /**
     * Every fragment swap and back-stack pop goes through this one manager.
     */
    private final FragmentManager mFragmentManager = getSupportFragmentManager();
    /**
     * Static so that other classes can read the launch values; each onCreate overwrites them, so a
     * later MapActivity replaces an earlier one's values.
     */
    public static String MAP_KEY = "";
    public static Double LATITUDE = 0.0;
    public static Double LONGITUDE = 0.0;
    public static String MAP_MODE = "";
    public static boolean withOldValues = false;
    /**
     * Per instance; it must be read from the intent before setPortraitOnlyOnPhone runs.
     */
    public boolean isPhone = false;
    /**
     * Maps layer ids to display names and stays empty until onCreate fills it.
     */
    public static HashMap<String, String> mapLayers = new HashMap<String, String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        try {
            Intent mapCallingIntent = getIntent();
            // A missing MAP_KEY or MAP_MODE becomes "", not null, and missing coordinates become
            // 0.0.
            MAP_KEY = mapCallingIntent.hasExtra("MAP_KEY") ? mapCallingIntent.getStringExtra("MAP_KEY") : "";
            LATITUDE = mapCallingIntent.getDoubleExtra("LATITUDE", 0.0);
            LONGITUDE = mapCallingIntent.getDoubleExtra("LONGITUDE", 0.0);
            MAP_MODE = mapCallingIntent.hasExtra("MAP_MODE") ? mapCallingIntent.getStringExtra("MAP_MODE") : "";
            withOldValues = mapCallingIntent.getBooleanExtra("WITH_OLD_VALUES", false);
            isPhone = mapCallingIntent.getBooleanExtra("IS_PHONE", false);
            // Called after isPhone is set, since the orientation choice depends on it.
            setPortraitOnlyOnPhone();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        /*Handling the mapsdk log*/
        MapConfigInfo.updateDebugState(getApplicationContext(), getApplicationInfo());
        // 3 equals Log.DEBUG, and 8 is above every android.util.Log level (ASSERT is 7). Debug
        // level stays when MapConfigInfo reports debug or the TWCDLog tag is loggable, for example
        // after setprop log.tag.TWCDLog DEBUG.
        int minLogLevel = 3; //debug log level 3
        if (!MapConfigInfo.isDebug && !Log.isLoggable("TWCDLog", Log.DEBUG)) {
            minLogLevel = 8;
        }
        DLog.minLevel = minLogLevel;
        MLog.minLevel = minLogLevel;
        Log.d("TWCD", "dlog minLevel=" + DLog.minLevel);

        /*If recreated don't create the fragments*/
        if (savedInstanceState == null) {
            showMapScreen();
        }

        setTitle(LayerUtil.getAppTitle(getApplicationContext()));
        // The done button routes through onClick to onBackPressed.
        findViewById(R.id.btn_done).setOnClickListener(this);

        // Uses layer ids as keys and display names as values; put overwrites, so rerunning
        // onCreate leaves the same 19 entries.
        mapLayers.put("Radar", "Precipitation");
        mapLayers.put("RoadWeather", "Road Weather");
        mapLayers.put("Satellite", "Clouds");
        mapLayers.put("TemperatureLand", "Temperature");
        mapLayers.put("WindSpeed", "Wind");
        mapLayers.put("Snowfall", "Snowfall");
        mapLayers.put("RadarOverSatellite", "Precipitation and Clouds");
        mapLayers.put("Earthquakes", "Earthquakes");
        mapLayers.put("StormTracks", "Storm Tracks");
        mapLayers.put("Lightning", "Lightning");
        mapLayers.put("TropicalTracks", "Tropical Tracks");
        mapLayers.put("TrafficIncidents", "Traffic Alerts");
        mapLayers.put("TrafficFlows", "Traffic Flow");
        mapLayers.put("Flood", "Flood");
        mapLayers.put("Marine", "Marine");
        mapLayers.put("Other", "Other");
        mapLayers.put("Severe", "Tornado/Severe");
        mapLayers.put("Tropical", "Tropical");
        mapLayers.put("Winter", "Winter");
    }

    private void enableStrictModes() {
        // Enable StrictMode for logging policy violations which will be displayed as logcat messages
        int sdkint = android.os.Build.VERSION.SDK_INT;

        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .build());

        StrictMode.VmPolicy.Builder vmBuilder = new StrictMode.VmPolicy.Builder()
                .penaltyLog();

        vmBuilder.detectLeakedSqlLiteObjects();

        // Each SDK check adds only detections available from that API level on, so older devices
        // never call a method they lack.
        if (sdkint >= 11) {
            vmBuilder.detectActivityLeaks();
            vmBuilder.detectLeakedClosableObjects();
        }

        if (sdkint >= 16) {
            vmBuilder.detectLeakedRegistrationObjects();
        }

        if (sdkint >= 18) {
            vmBuilder.detectFileUriExposure();
        }

        if (sdkint >= 23) {
            vmBuilder.detectCleartextNetwork();
        }

        if (sdkint >= 26) {
            vmBuilder.detectContentUriWithoutPermission();
        }

        StrictMode.setVmPolicy(vmBuilder.build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For this request code every result starts the app's launch activity with CLEAR_TOP; a
        // cancel first shows a toast and calls finish(), which does not stop the relaunch below.
        if (requestCode == REQUEST_CODE_PLAY_SERVICES) {
            // RESULT_CANCELED: the user did not update Play Services, so the activity finishes.
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(MapActivity.this, "Google Play Services must be updated.", Toast.LENGTH_SHORT).show();
                finish();
            }
            Intent intent = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
        // The super call lets FragmentActivity pass results on to its fragments.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // With settings shown, super pops its back-stack entry and reveals the map; on the map
        // alone it finishes the activity.
        super.onBackPressed();
        mFragmentManager.getBackStackEntryCount();
    }

    @Override
    public void goToPreviousScreen() {
        // Asynchronous; from settings it reverses the add and hide, and with an empty back stack
        // it does nothing.
        mFragmentManager.popBackStack();
    }

    @Override
    public void showMapSettingsScreen() {
        Fragment oldSettingsFragment = mFragmentManager.findFragmentByTag(FD_MAP_SETTINGS_TAG);

        // The stale settings fragment is removed in its own commit, so the tag then names only the
        // new one.
        if (oldSettingsFragment != null) {
            mFragmentManager
                    .beginTransaction()
                    .remove(oldSettingsFragment)
                    .commit();
        }

        FragmentTransaction ft = mFragmentManager.beginTransaction();

        Fragment viewerFragment = mFragmentManager
                .findFragmentByTag(FD_MAP_VIEWER_TAG);
        if (viewerFragment != null) {
            // Hiding rather than removing keeps the viewer and its map state alive under the
            // settings screen.
            ft.hide(viewerFragment);
        }

        FDMapSettingsFragment settingsFragment = new FDMapSettingsFragment();
        ft.add(getFragmentHolder(), settingsFragment, FD_MAP_SETTINGS_TAG);

        // Lets back reverse this transaction, removing settings and showing the viewer again.
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Not put on the back stack, so back from the map finishes the activity instead of emptying
     * the container.
     */
    private void showMapScreen() {
        Fragment oldViewerFragment = mFragmentManager
                .findFragmentByTag(FD_MAP_VIEWER_TAG);

        if (oldViewerFragment != null) {
            mFragmentManager
                    .beginTransaction()
                    .remove(oldViewerFragment)
                    .commit();
        }

        FragmentTransaction ft = mFragmentManager.beginTransaction();

        Fragment settingsFragment = mFragmentManager
                .findFragmentByTag(FD_MAP_SETTINGS_TAG);
        if (settingsFragment != null) {
            ft.hide(settingsFragment);
        }
        FDMapFragment viewerFragment = new FDMapFragment();
        ft.add(getFragmentHolder(), viewerFragment, FD_MAP_VIEWER_TAG);
        ft.commit();
    }

    private int getFragmentHolder() {
        // Both fragments share this single container.
        return R.id.fragment_content_holder;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_done) {
            onBackPressed();
        }
    }

    protected void setPortraitOnlyOnPhone() {
        try {
            // Portrait is forced only for phones; otherwise the orientation is left as it was.
            if (isPhone) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
