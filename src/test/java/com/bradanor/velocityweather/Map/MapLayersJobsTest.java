/*
 * Drives the map layers and UI bars of the weather SDK end to end under Robolectric, on the sample
 * data a WeatherApiServer serves. Each test builds a WeatherMap, or a view inside a set-up
 * activity, adds a layer or bar, and waits with until for tiles, shapes or views to appear. Drawn
 * results are read as shapes from StandInMap.latest(), by kind and by properties such as Visible,
 * Icon or Position. touchMap sends real touch events to the map's view, and frames collects the
 * dates an animation passes through. The server and maps host are set before every test, and the
 * server is stopped after it.
 */
package com.bradanor.velocityweather.Map;

import static com.bradanor.velocityweather.Map.WeatherMapJobsTest.until;
import static com.bradanor.velocityweather.Map.WeatherMapJobsTest.weatherMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Radar;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.velocityweather.Map.Layers.Compass.CompassLayer;
import com.bradanor.velocityweather.Map.Layers.Compass.CompassLayerOptions;
import com.bradanor.velocityweather.Map.Layers.FavoritePlaces.FavoritePlacesLayer;
import com.bradanor.velocityweather.Map.Layers.FavoritePlaces.FavoritePlacesLayout;
import com.bradanor.velocityweather.Map.Layers.NWSAlertPolygons.AlertPolygonsLayer;
import com.bradanor.velocityweather.Map.Layers.NWSAlertPolygons.AlertPolygonsLayerOptions;
import com.bradanor.velocityweather.Map.Layers.NationalFutureProduct.NationalFutureProductLayer;
import com.bradanor.velocityweather.Map.Layers.NationalFutureProduct.NationalFutureProductLayerOptions;
import com.bradanor.velocityweather.Map.Layers.Nexrad.NexradLayer;
import com.bradanor.velocityweather.Map.Layers.StyleLayer.MapStyleLayer;
import com.bradanor.velocityweather.Map.Layers.StyleLayer.MapStyleLayerOptions;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductLayer;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductLayerOptions;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.UI.Animation.AnimationBar;
import com.bradanor.velocityweather.UI.Animation.AnimationBarView;
import com.bradanor.velocityweather.UI.LegendsBar.LegendsBarView;
import com.bradanor.velocityweather.WeatherApi;
import com.bradanor.weatherapi.WeatherApiServer;
import com.google.android.gms.maps.internal.StandInMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The Google-map layers and bars of the velocityweather SDK, each added to a WeatherMap or a layout, on the sample weather data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapLayersJobsTest {

    /**
     * Camera target for the Oklahoma tests and the custom location given to the compass.
     */
    private static final LatLng NORMAN = new LatLng(35.3, -97.45);

    private WeatherApiServer server;

    @Before
    public void startServer() throws Exception {
        server = WeatherApi.start();
        // Points the SDK's map requests at the host in the app's weather_api_url string, once the
        // server has started.
        SDKConfiguration.setMapsHost(RuntimeEnvironment.getApplication().getString(com.calvabex.R.string.weather_api_url));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Only shapes whose Visible property is exactly Boolean.TRUE pass; a missing or null property
     * counts as hidden and does not fail.
     */
    private static List<StandInMap.Shape> visible(String kind) {
        List<StandInMap.Shape> shown = new ArrayList<>();
        for (StandInMap.Shape shape : StandInMap.latest().shapes(kind)) if (Boolean.TRUE.equals(shape.get("Visible"))) shown.add(shape);
        return shown;
    }

    /** A tap (or, moved, a drag) on the map's view at a place. */
    private static void touchMap(WeatherMap map, LatLng at, int dragBy) {
        // The place is turned into view pixels through the map's own projection, so the touch
        // lands where the map draws it.
        Point p = map.getProjection().toScreenLocation(at);
        View view = StandInMap.latest().getView();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        // The move is sent only for a non-zero dragBy, and the up event ends at the moved x, so a
        // 200 px shift reads as a drag and not a tap.
        if (dragBy != 0) view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, p.x + dragBy, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, p.x + dragBy, p.y, 0));
        // Idling the main looper runs the click and camera work the touch posts before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WeatherMap.AnimationListener frames(List<Date> frames) {
        return new WeatherMap.AnimationListener() {
            public void onAnimationStop(WeatherMap weatherMap) { }
            public void onAnimationStart(WeatherMap weatherMap) { }
            public void onAnimationLoadingStart(WeatherMap weatherMap) { }
            public void onAnimationLoadingProgressChanged(WeatherMap weatherMap, int loaded, int total) { }
            public void onAnimationLoadingFinish(WeatherMap weatherMap) { }
            public void onAnimationProgressChanged(WeatherMap weatherMap, Date frameDate, int progress) {
                // The first date is kept even at progress 0 so the starting frame counts; later
                // dates are kept only at positive progress, and a date already seen is skipped;
                // calls (d0, 0), (d1, 25), (d0, 0) leave [d0, d1].
                if (progress > 0 || frames.isEmpty()) if (!frames.contains(frameDate)) frames.add(frameDate);
            }
        };
    }

    @Test
    public void nationalFutureShowsTilesAndAnimatesObservedThenForecastInstances() throws Exception {
        WeatherMap map = weatherMap();
        map.moveCamera(new LatLng(40, -60), 2);
        map.addLayer(NationalFutureProductLayer.class, new NationalFutureProductLayerOptions("Future radar", 10));
        // Animation starts only after a tile overlay is visible, so the layer has shown its first
        // image.
        until(() -> !visible("GroundOverlay").isEmpty());

        List<Date> frames = new ArrayList<>();
        map.setAnimationListener(frames(frames));
        map.startAnimation();
        until(() -> frames.size() == 4);
        // Two observed instances (now and 10 min ago) and two forecast ones (10 and 20 min ahead).
        long now = System.currentTimeMillis();
        // Each threshold leaves five minutes of slack: the oldest frame, about ten minutes back,
        // must be over five minutes old, and the last, about twenty ahead, over fifteen ahead,
        // with now read after the frames came in.
        assertTrue(frames.get(0).getTime() < now - 5 * 60000);
        assertTrue(frames.get(3).getTime() > now + 15 * 60000);
        // At least one ground overlay must carry a Bitmap as its image, not just be placed.
        assertTrue(StandInMap.latest().shapes("GroundOverlay").stream().anyMatch(o -> o.get("Image") instanceof android.graphics.Bitmap));
    }

    @Test
    public void styleLayerShowsStyleTilesAtFullOpacity() throws Exception {
        WeatherMap map = weatherMap();
        map.moveCamera(new LatLng(40, -60), 2);
        map.addLayer(MapStyleLayer.class, new MapStyleLayerOptions("terrain"));
        // Transparency 0 is full opacity, so this waits for a visible style tile drawn without any
        // fading.
        until(() -> visible("GroundOverlay").stream().anyMatch(t -> (Float) t.get("Transparency") == 0f));
    }

    @Test
    public void alertPolygonsAreDrawnInTheirColoursAllOrOnlyVisible() throws Exception {
        WeatherMap map = weatherMap();
        map.moveCamera(NORMAN, 7);
        map.addLayer(AlertPolygonsLayer.class, new AlertPolygonsLayerOptions());
        // The default options draw every alert whatever the view, so all four are awaited here.
        until(() -> StandInMap.latest().shapes("Polygon").size() == 4);
        List<Integer> colours = new ArrayList<>();
        for (StandInMap.Shape polygon : StandInMap.latest().shapes("Polygon")) colours.add((Integer) polygon.get("StrokeColor"));
        // Stroke colours are looked up from Resources.alertColors by warning code, so the test
        // follows that table.
        assertTrue(colours.contains(Resources.alertColors.get("TO.W")));
        assertTrue(colours.contains(Resources.alertColors.get("WS.W")));
        // One polyline is expected for each of the four polygons.
        assertEquals(4, StandInMap.latest().shapes("Polyline").size());

        // A new map starts with no shapes, so the count below reflects only the second layer,
        // which passes true to keep just the alerts that meet the view.
        map = weatherMap();
        map.moveCamera(NORMAN, 7);
        map.addLayer(AlertPolygonsLayer.class, new AlertPolygonsLayerOptions(true));
        // Only the two Oklahoma alerts meet the view around Norman.
        until(() -> StandInMap.latest().shapes("Polygon").size() == 2);
    }

    @Test
    public void nexradSitesAreLabelledAndASelectedSiteReportsItsClickAndState() throws Exception {
        WeatherMap map = weatherMap();
        map.moveCamera(NORMAN, 6);
        NexradLayer layer = map.addLayer(NexradLayer.class, new LayerOptions());
        // Checked straight after addLayer with no wait, so the station markers must be placed at
        // once.
        assertEquals(5, StandInMap.latest().shapes("Marker").size());
        List<String> clicks = new ArrayList<>();
        layer.setOnNexradStationClickListener(new NexradLayer.OnNexradStationClickListener() {
            public void onRadarSelect(Radar radar) { clicks.add(radar.identifier); }
            public void onRadarDeselect() { clicks.add("none"); }
        });
        // The BREF product with the Standard style is set before any tap, so the station is
        // selected with a product in place.
        layer.setTileProduct("BREF", "Standard");

        // The station marker is picked by its exact longitude; the click expected below names it
        // KTLX.
        StandInMap.Shape ktlx = StandInMap.latest().shapes("Marker").stream()
                .filter(m -> ((LatLng) m.get("Position")).longitude == -97.2778).findFirst().get();
        // The label icon is kept so it can be compared against the icon swapped in on selection.
        Object label = ktlx.get("Icon");
        touchMap(map, (LatLng) ktlx.get("Position"), 0);
        assertEquals("[KTLX]", clicks.toString());
        // Unavailable at once, then the state of its newest instance.
        Object unavailable = ktlx.get("Icon");
        assertNotEquals(label, unavailable);
        // Waits for the icon to move on from the unavailable one, the sign that the station's
        // state has arrived.
        until(() -> ktlx.get("Icon") != unavailable);
        // A second tap on the selected station deselects it, which adds onRadarDeselect's "none".
        touchMap(map, (LatLng) ktlx.get("Position"), 0);
        assertEquals("[KTLX, none]", clicks.toString());
    }

    @Test
    public void compassFollowsShowsHeadingAndStopsFollowingOnTouch() {
        WeatherMap map = weatherMap();
        // The camera starts at 0,0, far from NORMAN, so following the custom location has to move
        // it.
        map.moveCamera(new LatLng(0, 0), 6);
        CompassLayer compass = map.addLayer(CompassLayer.class, new CompassLayerOptions(NORMAN));
        compass.setState(CompassLayer.FOLLOWING);
        // Two seconds of looper time let the layer place its marker and move the camera.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        StandInMap.Shape marker = StandInMap.latest().shapes("Marker").get(0);
        assertEquals(Boolean.TRUE, marker.get("Visible"));
        assertEquals(NORMAN, marker.get("Position"));
        assertEquals(NORMAN.latitude, map.getCameraPosition().target.latitude, 1e-6);
        assertTrue(compass.isTrackingModeEnabled());

        // In COMPASS state a heading update rotates the marker: 90 degrees in gives a Rotation of
        // 90 out.
        compass.setState(CompassLayer.COMPASS);
        compass.onHeadingUpdate(90f);
        assertEquals(90f, (Float) marker.get("Rotation"), 1e-3);

        compass.setState(CompassLayer.FOLLOWING);
        // A 200 px drag is a user gesture on the map, which must switch tracking off.
        touchMap(map, new LatLng(0.5, 0.5), 200);
        assertFalse(compass.isTrackingModeEnabled());
    }

    @Test
    public void compassWithoutACustomLocationOrAFixFollowsWithoutMovingTheCamera() {
        WeatherMap map = weatherMap();
        // The camera is already at NORMAN, so an unchanged latitude after following shows the
        // layer did not move it.
        map.moveCamera(NORMAN, 6);
        CompassLayer compass = map.addLayer(CompassLayer.class, new CompassLayerOptions());
        compass.setState(CompassLayer.FOLLOWING);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(Boolean.TRUE, StandInMap.latest().shapes("Marker").get(0).get("Visible"));
        assertEquals(NORMAN.latitude, map.getCameraPosition().target.latitude, 1e-6);
        assertTrue(compass.isTrackingModeEnabled());
        // Off the shared location manager's listeners again.
        map.removeLayer(compass);
    }

    @Test
    public void favouritePlacesGetPinsWithNameTemperatureAndFirstAlertAndThePanelAddsAPlace() throws Exception {
        WeatherMap map = weatherMap();
        map.moveCamera(NORMAN, 8);
        FavoritePlacesLayer layer = map.addLayer(FavoritePlacesLayer.class, new LayerOptions());
        // The panel needs a set-up activity as its context to inflate its list and search field.
        FavoritePlacesLayout panel = new FavoritePlacesLayout(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        // Relays the panel's select, remove and add events to the layer by coordinate or by
        // placemark; picking a suggestion reaches the layer only through this listener.
        panel.setFavoritePlacesListener(new FavoritePlacesLayout.FavoritePlacesLayoutListener() {
            public void onSelectFavoritePlace(Placemark placemark) { layer.selectFavoritePlace(placemark.coordinate); }
            public void onRemoveFavoritePlace(Placemark placemark) { layer.removeFavoritePlace(placemark.coordinate); }
            public void onAddFavoritePlace(Placemark placemark) { layer.addFavoritePlace(placemark); }
        });
        panel.setFavoritePlacemarks(new ArrayList<>());
        ((EditText) panel.findViewById(R.id.wm_favoritePlaces_EditText)).setText("Norman");
        ListView list = panel.findViewById(R.id.wm_favoritePlaces_ListView);
        // Typing Norman starts a lookup; the wait ends when exactly one result with the full name
        // fills the list.
        until(() -> list.getCount() == 1 && "Norman, OK, US".equals(list.getItemAtPosition(0)));
        list.performItemClick(null, 0, 0);
        until(() -> StandInMap.latest().shapes("Marker").size() == 1);

        // A map-wide refresh keeps the places.
        layer.refresh();
        // Read after refresh: the pin must still be on the map, not removed.
        StandInMap.Shape pin = StandInMap.latest().shapes("Marker").get(0);
        assertFalse(pin.isRemoved());
        touchMap(map, (LatLng) pin.get("Position"), 0);
        View window = StandInMap.latest().getInfoWindow();
        assertEquals("Norman, OK, US", ((TextView) window.findViewById(R.id.wm_infoWindow_TextView_title)).getText().toString());
        String subtitle = ((TextView) window.findViewById(R.id.wm_infoWindow_TextView_subtitle)).getText().toString();
        // The subtitle must hold a temperature with a degree sign, then one warning's name
        // followed by "and others", so more than one alert applies to the place.
        assertTrue(subtitle, subtitle.matches(".*°.* (Tornado|Severe Thunderstorm) Warning and others"));

        // The info window opens the place's conditions panel.
        window.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // android.R.id.custom is where AlertDialog holds a custom view, so a non-null one shows
        // that the conditions content was set.
        assertNotNull(dialog.findViewById(android.R.id.custom));
    }

    @Test
    public void legendsBarShowsTheProductsPalettesAndALongPressShowsAValue() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LegendsBarView bar = new LegendsBarView(activity);
        activity.setContentView(bar);
        // Adds one legend from the same product and style codes the animation test uses.
        bar.getLegendsBar().addLegend("Radar", "RADT", "CBR");
        View pager = bar.findViewById(R.id.view_legends_bar_pager);
        until(() -> pager.getVisibility() == View.VISIBLE && bar.getLegendsBar().getCountLegends() == 1);
        // Once a legend exists, the empty-state text must be gone.
        assertEquals(View.GONE, bar.findViewById(R.id.textview_empty).getVisibility());

        long t = SystemClock.uptimeMillis();
        // A down event with no up, held for a second of looper time below, reads as a long press
        // at three quarters of the bar's width.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pager.getWidth() * 0.75f, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        View info = bar.findViewById(R.id.view_legends_bar_info);
        assertEquals(View.VISIBLE, info.getVisibility());
        // Three quarters along the palette reads 60 dBZ; the move to one quarter without lifting
        // must update the value to 5 dBZ.
        assertTrue(viewText(info).contains("60 dBZ"));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, pager.getWidth() * 0.25f, 10, 0));
        assertTrue(viewText(info).contains("5 dBZ"));
    }

    /**
     * Joins the text of a view and of all its descendants, depth first, so a match works whatever
     * nesting the info view uses.
     */
    private static String viewText(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) text.append(((TextView) view).getText());
        if (view instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) text.append(viewText(((android.view.ViewGroup) view).getChildAt(i)));
        return text.toString();
    }

    @Test
    public void animationBarPlaysPausesAndSeeksTheMapsAnimation() throws Exception {
        WeatherMap map = weatherMap();
        map.moveCamera(new LatLng(40, -60), 2);
        // A tile product layer gives the map frames for the bar to animate.
        map.addLayer(TileProductLayer.class, new TileProductLayerOptions("Radar", "RADT", "CBR", 5));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AnimationBarView bar = new AnimationBarView(activity);
        activity.setContentView(bar);
        AnimationBar presenter = bar.getAnimationBar();
        // Binding the bar to the map lets its buttons drive the map's animation and its seek bar
        // follow the frames.
        presenter.setWeatherMap(map);
        View play = bar.findViewById(R.id.vw_animationbar_state_button);
        SeekBar seek = bar.findViewById(R.id.vw_animationbar_progress_seekbar);

        play.performClick();
        // Playing selects the button, and the seek bar advances as frames are shown.
        until(() -> play.isSelected() && seek.getProgress() > 0);
        assertEquals(View.VISIBLE, seek.getVisibility());
        play.performClick();
        assertEquals(AnimationBar.AnimationBarState.PAUSED, presenter.getState());
        assertFalse(play.isSelected());

        // Seeking goes through the presenter; idling then lets the view move to 100 and fill in
        // the frame info.
        presenter.onProgressChanged(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, seek.getProgress());
        assertFalse(((TextView) bar.findViewById(R.id.vw_animationbar_info)).getText().toString().isEmpty());

        // The now button stops the animation outright, hiding the seek bar while keeping its
        // space, as INVISIBLE does.
        bar.findViewById(R.id.vw_animationbar_now_button).performClick();
        assertEquals(AnimationBar.AnimationBarState.STOPPED, presenter.getState());
        assertEquals(View.INVISIBLE, seek.getVisibility());
    }
}
