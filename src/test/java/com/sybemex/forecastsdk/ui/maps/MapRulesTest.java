package com.sybemex.forecastsdk.ui.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.bradanor.velocityweather.UI.Animation.AnimationBar;
import com.calvabex.AppDriver;
import com.google.android.gms.maps.internal.StandInMap;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.ForecastSdk;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;
import com.sybemex.forecastsdk.ui.maps.pins.PlacePin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The rules the map screen rests on: the product table, the stored map settings and the pin bookkeeping. */
@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {

    private final Context context = AppDriver.app();

    @Before
    public void freshSdk() throws Exception {
        ForecastSdk.fresh();
        // Clearing these preferences removes any camera stored by an earlier test; with one
        // stored, the centring test's first controller would not ask to centre.
        context.getSharedPreferences("MapsConfiguration", 0).edit().clear().commit();
    }

    @After
    public void forgetSdk() throws Exception {
        ForecastSdk.restart();
    }

    private ProductEntryTable table(String json) {
        // Parses the UTF-8 bytes of the given JSON text directly, so each test can build a table
        // inline without touching any file.
        return new MapProductParser().loadConfig(context, new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), 1);
    }

    @Test
    public void theProductTableReadsEachProductsSettingsAndSkipsOnesWithoutALabel() {
        ProductEntryTable table = table("{\"phone\": {\"primary\": ["
                + "{\"label\": \"Radar\", \"code\": \"RADT\", \"config\": \"CBR\", \"opacity\": 0.7, \"frames\": [6, 2],"
                + " \"autocenter\": {\"coordinates\": [-97.5, 35.4], \"zoomlevel\": 6}},"
                + "{\"code\": \"NOLABEL\"},"
                + "{\"label\": \"Satellite\", \"code\": \"SAT\", \"default\": true, \"frames\": 0, \"config_utc_offset\": [-5, 0, 3]}],"
                + "\"secondary\": [{\"label\": \"Alerts\", \"code\": \"alert-all\"}]},"
                + "\"tablet\": {\"primary\": [{\"label\": \"Tablet\", \"code\": \"T\"}]}}");
        // Only two regular entries remain: the entry with no label is skipped, and the tablet
        // section's entry is not counted in the phone table.
        assertEquals(2, table.regular.length);
        assertEquals("Satellite", table.regular[1].text);
        // The default id is the entry marked "default": true, here Satellite at index 1.
        assertEquals(table.regular[1].id, table.defaultId);

        MapProductEntry radar = table.products.get(table.regular[0].id);
        // An opacity of 0.7 is stored as a transparency percentage: (1 - 0.7) × 100 = 30.
        assertEquals(30, radar.transparency);
        assertEquals(6, radar.pastFrames);
        assertEquals(2, radar.futureFrames);
        // Autocenter coordinates are read longitude first, so [-97.5, 35.4] gives lat 35.4 and lng
        // -97.5.
        assertEquals(35.4, radar.lat, 1e-9);
        assertEquals(-97.5, radar.lng, 1e-9);
        assertEquals(6, radar.zoomLevel);
        assertFalse(radar.isAlert);

        MapProductEntry satellite = table.products.get(table.defaultId);
        assertEquals("Standard-Mercator", satellite.config);
        // A "frames" of 0 still yields one past frame, and the config falls back to
        // "Standard-Mercator".
        assertEquals(1, satellite.pastFrames);
        // Each UTC offset in config_utc_offset gets its own variant, keyed by the offset: -5
        // becomes the prefix "ZMinus5-", 0 becomes "Z-" and 3 becomes "ZPlus3-".
        assertEquals("ZMinus5-Standard-Mercator", satellite.variants.get(-5).configName);
        assertEquals("Z-Standard-Mercator", satellite.variants.get(0).configName);
        assertEquals("ZPlus3-Standard-Mercator", satellite.variants.get(3).configName);

        // Entries in the secondary list land in the severe array and are typed SEVERE. This one
        // has no opacity, yet the test expects a transparency of 35.
        MapProductEntry alerts = table.products.get(table.severe[0].id);
        assertEquals(MapProductEntry.ProductType.SEVERE, alerts.type);
        assertTrue(alerts.isAlert);
        assertEquals(35, alerts.transparency);

        // A table with a top-level primary list and no "phone" key still parses, and with no entry
        // marked default the default id is 0.
        assertEquals(0, table("{\"primary\": [{\"label\": \"Only\", \"code\": \"O\"}]}").defaultId);
        // A table whose only section is an empty tablet list yields null rather than an empty
        // table.
        assertNull(table("{\"tablet\": {\"primary\": []}}"));
    }

    @Test
    public void anUpdatedTableInTheFilesFolderWinsOverTheBuiltInOne() throws Exception {
        assertEquals("RADT", new MapProductController(context).getDisplayedProduct().code);
        // A productConfig.json written to the files folder is read by the next controller in place
        // of the built-in table, whose displayed product is RADT.
        try (FileOutputStream out = context.openFileOutput("productConfig.json", 0)) {
            out.write("{\"primary\": [{\"label\": \"Lightning\", \"code\": \"LTG\"}]}".getBytes(StandardCharsets.UTF_8));
        }
        MapProductController products = new MapProductController(context);
        assertEquals("LTG", products.getDisplayedProduct().code);
        assertEquals(0, products.getPrimaryProductIDForName("LTG"));
        // LTG sits only in the primary list, so a lookup among the secondary products returns -1.
        assertEquals(-1, products.getSecondaryProductIDForName("LTG"));
        // Deleting the file makes later controllers fall back to the built-in table.
        context.deleteFile("productConfig.json");
    }

    @Test
    public void theTransparencyBiasScalesTheProductsOwnOpacity() {
        MapProductEntry radar = new MapProductController(context).getDisplayedProduct();
        // A bias of 50 leaves radar's 0.7 unchanged, 0 drives it to zero, and 100 caps it at 1
        // rather than reaching 1.4.
        assertEquals(0.7f, MapProductController.opacity(radar, 50), 1e-6);
        assertEquals(0f, MapProductController.opacity(radar, 0), 1e-6);
        assertEquals(1f, MapProductController.opacity(radar, 100), 1e-6);
    }

    /** A phone map fragment on an activity, once its map has loaded. */
    private BSMapFragment_Phone mapFragment() {
        // commitNow attaches the fragment at once, so its map starts loading before the await
        // begins polling isMapLoaded.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BSMapFragment_Phone fragment = new BSMapFragment_Phone();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ForecastSdk.await(fragment::isMapLoaded);
        return fragment;
    }

    /** Records the first-run centring asks. */
    private static class Delegate implements MapControllerDelegate {
        /**
         * Counts the centerMapOnCurrentLocation calls; the other callbacks are ignored.
         */
        int centreAsks;

        @Override public void centerMapOnCurrentLocation() { centreAsks++; }
        @Override public void mapLoaded() { }
        @Override public void updateProductIndicators() { }
        @Override public void mapUpdated() { }
        @Override public void setAnimationBarState(AnimationBar.AnimationBarState state) { }
        @Override public void setAnimationBarProgress(Date frameDate, int progress) { }
    }

    @Test
    public void onlyAMapWithNoStoredCameraCentresOnTheDeviceAndAPanTargetIsStored() {
        BSMapFragment_Phone fragment = mapFragment();
        Delegate delegate = new Delegate();
        MapController first = new MapController(context, false);
        first.delegate = delegate;
        first.initMap(fragment.getMap());
        // With no stored camera, the first initMap asks the delegate to centre on the device.
        assertTrue(delegate.centreAsks > 0);

        // Only the pair 40/-95 means "no camera stored": a place on the -95 meridian is a camera.
        first.panToLocation(35.5, -95, 7);
        // The latitude is stored as an integer in millionths of a degree: 35.5 becomes 35500000,
        // checked with a tolerance of 1.
        assertEquals(35500000, context.getSharedPreferences("MapsConfiguration", 0).getInt("latitude", 0), 1);

        delegate.centreAsks = 0;
        MapController next = new MapController(context, false);
        next.delegate = delegate;
        next.initMap(fragment.getMap());
        // The second controller finds the stored camera, so it makes no centring ask and restores
        // the camera at latitude 35.5.
        assertEquals(0, delegate.centreAsks);
        assertEquals(35.5, StandInMap.latest().getCamera().target.latitude, 1e-5);
    }

    private static BSFavoriteLocationModel save(String name, double lat, double lon) {
        BSFavoriteLocationModel place = new BSFavoriteLocationModel(lat, lon);
        place.setNickName(name);
        BSFavLocManager.getInstance().addLocation(place);
        return place;
    }

    private static List<String> markerTitles() {
        List<String> titles = new ArrayList<>();
        for (StandInMap.Shape marker : StandInMap.latest().shapes("Marker")) titles.add((String) marker.get("Title"));
        // Sorting by natural order lets the assertions ignore the order in which markers were
        // added.
        titles.sort(null);
        return titles;
    }

    @Test
    public void pinsFollowTheSavedPlacesAndARebuildThatKeepsPinsKeepsThemAndTheSelection() {
        BSFavoriteLocationModel chicago = save("Chicago", 41.8781, -87.6298);
        BSFavoriteLocationModel tulsa = save("Tulsa", 36.154, -95.9928);
        BSMapFragment_Phone fragment = mapFragment();
        assertEquals(List.of("Chicago", "Tulsa"), markerTitles());

        // Keeping the pin object lets assertSame prove that rebuildPins(false) reused it instead
        // of creating a new one.
        PlacePin pin = fragment.pinController.getPin(chicago.getUuid());
        fragment.pinController.setSelectedLocationID(chicago.getUuid());
        fragment.pinController.rebuildPins(false);
        assertSame(pin, fragment.pinController.getPin(chicago.getUuid()));
        // The selection set before the rebuild survives on the reused pin.
        assertTrue(pin.selected);
        assertEquals(List.of("Chicago", "Tulsa"), markerTitles());

        BSFavLocManager.getInstance().deleteLocation(tulsa, true, new CompletionHandler() {
            @Override public void onSuccess() { }
            @Override public void onFailure(Throwable error) { }
        });
        // Running the main looper's queued work lets the deletion finish before the map is
        // refreshed.
        shadowOf(Looper.getMainLooper()).idle();
        fragment.mapLocationController.refreshWithoutDataSource();
        // Only after the refresh and the favourite-pin rebuild does Tulsa's marker disappear.
        fragment.pinController.rebuildFavoritePlacePins();
        assertEquals(List.of("Chicago"), markerTitles());
    }
}
