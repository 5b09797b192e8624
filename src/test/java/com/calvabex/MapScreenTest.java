/*
 * Tests the map screen opened from the sections picker, with a fresh server and app started before
 * each test. openMap taps a picker entry and waits until the layer-time label shows a real frame
 * time; the tests then read that label to follow playback and seeking. withText searches the view
 * tree depth-first, overlay looks up a geo overlay by name, and touchAt sends a press and release
 * at one point. The cases cover radar playback and map type, seeking, settings kept across a
 * reopen, traffic overlays, the tap info text, and a map opened without extras.
 */
package com.calvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvabex.newsserver.NewsServer;
import com.calvabex.wsimapsdk.MapActivity;
import com.calvabex.wsimapsdk.fragments.FDMapFragment;
import com.wsi.mapsdk.map.WSIMapGeoOverlay;
import com.wsi.mapsdk.map.WSIMapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

    private NewsServer server;
    private AppDriver driver;

    @Before
    public void openSectionFront() throws Exception {
        server = AppDriver.startNewsServer(new File("stubs/news-data"));
        driver = AppDriver.startApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the section at the picker's index and waits until the map shows a frame's time. */
    private WSIMapView openMap(int index) {
        driver.menu("open_sections").tap("list", index);
        // An empty label or the placeholder text means no frame time has been loaded yet, so both
        // are ruled out before the map is returned.
        driver.until(() -> driver.current() instanceof MapActivity && !time().isEmpty()
                && !time().equals("Time not available"), 10000);
        return (WSIMapView) driver.view("map_view");
    }

    private String time() {
        return ((TextView) driver.view("current_layer_time")).getText().toString();
    }

    private View withText(View view, String text) {
        // contentEquals compares against the CharSequence directly; the first match in
        // depth-first, child-index order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Putting the instanceof test in the loop condition skips the loop for plain views, so the
        // method falls through to null when nothing matches.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private WSIMapGeoOverlay overlay(WSIMapView map, String name) {
        for (WSIMapGeoOverlay overlay : map.getWSIMap().getAllGeoOverlays()) {
            if (overlay.getName().equals(name)) {
                return overlay;
            }
        }
        // Failing with the overlay's name makes a missing overlay report which one it was, instead
        // of a later null dereference.
        throw new AssertionError(name);
    }

    private static void touchAt(View view, float x) {
        long now = SystemClock.uptimeMillis();
        // Both events are at the vertical centre and the same x, with the release 50 ms after the
        // press, so a seek bar reads it as a tap at x.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
    }

    @Test
    public void theRadarSectionPlaysItsFramesAndSwitchesTheMapType() {
        // Picker entry 5 is the radar section, and its active raster layer must be Radar.
        WSIMapView map = openMap(5);
        assertEquals("Radar", map.getWSIMap().getActiveRasterLayer().getName());

        String first = time();
        // The label must change over each 1500 ms wait, twice in a row, so playback keeps
        // advancing and does not step only once.
        driver.tap("btn_play", 0).settle(1500);
        assertNotEquals(first, time());
        String playing = time();
        driver.settle(1500);
        assertNotEquals(playing, time());

        // A second tap on play stops playback, after which the label stays the same through a 1500
        // ms wait.
        driver.tap("btn_play", 0);
        String stopped = time();
        driver.settle(1500);
        assertEquals(stopped, time());

        // The map type is read from the map's background colour: satellite changes it, and normal
        // brings back the same value.
        int normal = ((ColorDrawable) map.getBackground()).getColor();
        driver.tap("satellite", 0);
        assertNotEquals(normal, ((ColorDrawable) map.getBackground()).getColor());
        driver.tap("normal", 0);
        assertEquals(normal, ((ColorDrawable) map.getBackground()).getColor());
    }

    @Test
    public void theSeekPositionPicksAFrameOfTheLoop() {
        openMap(5);
        FDMapFragment fragment = (FDMapFragment) ((MapActivity) driver.current()).getSupportFragmentManager()
                .findFragmentByTag("viewer_tag");
        // A detached SeekBar is passed to the fragment's listener with fromUser true; positions 0
        // and 100 must give different frame times.
        SeekBar seekBar = new SeekBar(driver.current());
        seekBar.setProgress(0);
        fragment.onProgressChanged(seekBar, 0, true);
        driver.settle(300);
        String firstFrame = time();
        seekBar.setProgress(100);
        fragment.onProgressChanged(seekBar, 100, true);
        driver.settle(300);
        assertNotEquals(firstFrame, time());
    }

    @Test
    public void theSettingsChangeTheMapAndComeBackWhenTheMapOpensAgain() {
        WSIMapView map = openMap(5);
        driver.tap("settings_mngr_btn", 0);
        View settings = driver.view("settings_map_layers");
        // Visible text separates views with newlines, so these strings check that the Legend
        // heading comes right before its Show Legends option.
        assertTrue(driver.visibleText().contains("Tornado/Severe\n"));
        assertTrue(driver.visibleText().contains("\nLegend\nShow Legends\n"));

        withText(settings, "Clouds").performClick();
        withText(settings, "Lightning").performClick();
        withText(settings, "Show Legends").performClick();
        SeekBar transparency = (SeekBar) driver.view("current_layer_transparency_setter");
        // Touches at 75% of the bar's width and reads back the value chosen; the chosen > 30 check
        // makes sure the touch really moved the bar.
        touchAt(transparency, transparency.getWidth() * 0.75f);
        int chosen = transparency.getProgress();
        driver.settle(300);
        assertEquals("Satellite", map.getWSIMap().getActiveRasterLayer().getName());
        assertTrue(overlay(map, "Lightning").isTurnedOn(map));
        assertEquals(View.INVISIBLE, driver.view("current_layer_legend").getVisibility());
        assertEquals(chosen, map.getWSIMap().getActiveRasterLayer().getTransparency());
        assertTrue(chosen > 30);

        driver.tap("settings_done_btn", 0).back();
        WSIMapView again = openMap(5);
        // The extra wait lets the reopened map apply its stored settings before the same four
        // values are compared again.
        driver.settle(1500);
        assertEquals("Satellite", again.getWSIMap().getActiveRasterLayer().getName());
        assertTrue(overlay(again, "Lightning").isTurnedOn(again));
        assertEquals(View.INVISIBLE, driver.view("current_layer_legend").getVisibility());
        assertEquals(chosen, again.getWSIMap().getActiveRasterLayer().getTransparency());
    }

    @Test
    public void theTrafficSectionTurnsOnTheTrafficOverlaysAndATapShowsThem() {
        // Picker entry 6 is the traffic section, which turns on both traffic overlays, leaves
        // Lightning off and hides the options holder.
        WSIMapView map = openMap(6);
        driver.settle(1500);
        assertTrue(overlay(map, "TrafficIncidents").isTurnedOn(map));
        assertTrue(overlay(map, "TrafficFlows").isTurnedOn(map));
        assertFalse(overlay(map, "Lightning").isTurnedOn(map));
        assertEquals(View.GONE, driver.view("options_holder").getVisibility());

        driver.tap("map_view", 0);
        assertTrue(driver.visibleText().contains("Product wsi.trafficflows.past"));
        // A second tap on the map hides the product info that the first tap showed.
        driver.tap("map_view", 0);
        assertFalse(driver.visibleText().contains("TrafficFlows"));
    }

    @Test
    public void aTapWithNoOverlayOnShowsTheInfoText() {
        openMap(5);
        driver.tap("map_view", 0);
        assertTrue(driver.visibleText().contains("Example Info dialog"));
        // The info text goes away without any input within 2500 ms.
        driver.settle(2500);
        assertFalse(driver.visibleText().contains("Example Info dialog"));
    }

    @Test
    public void aMapOpenedWithoutExtrasShowsAndCloses() {
        // Launched directly with no extras, MapActivity leaves MAP_MODE empty yet still shows the
        // map, and btn_done closes it.
        driver.launch(new Intent(AppDriver.app(), MapActivity.class)).settle(1500);
        assertEquals("", MapActivity.MAP_MODE);
        assertEquals(View.VISIBLE, driver.view("map_view").getVisibility());
        driver.tap("btn_done", 0);
        assertFalse(driver.current() instanceof MapActivity);
    }
}
