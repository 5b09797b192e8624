/*
 * Covers the slide-in menu on the section front: its sections, saved, search, settings and about
 * tabs, the app colour used to paint it, the text-size control and the offline button. Each test
 * starts the stub news server and the app, opens the menu through driver.menu, and inspects the
 * fragment title, visible text or view backgrounds. menuShown reports whether the menu fragment is
 * attached. The offline test stops the server itself and nulls the field, which is why stopServer
 * checks for null.
 */
package com.calvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.TextView;

import com.calvabex.activity.SectionFront;
import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;
import com.calvabex.newsserver.NewsServer;
import com.calvabex.utils.ConfigPrefs;
import com.calvabex.utils.MFApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest {

    private NewsServer server;
    private AppDriver driver;

    @Before
    public void openSectionFront() throws Exception {
        server = AppDriver.startNewsServer(new File("stubs/news-data"));
        driver = AppDriver.startApp();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private String title() {
        return ((TextView) driver.view("fragmentTitle")).getText().toString();
    }

    private boolean menuShown() {
        // The menu is a fragment tagged SETTINGS_PAGE_FRAGMENT; a null lookup means it is closed.
        return ((SectionFront) driver.current()).getSupportFragmentManager().findFragmentByTag("SETTINGS_PAGE_FRAGMENT") != null;
    }

    @Test
    public void theMenuOpensOnTheSectionPickerSwitchesTabsAndCloses() {
        driver.menu("open_sections");
        assertEquals("Sections", title());
        assertTrue(driver.visibleText().contains("Traffic Cams"));
        // The menu button's background is a state list, and its current state must be a gradient
        // filled with the app colour.
        GradientDrawable selected = (GradientDrawable) ((StateListDrawable) driver.view("menu").getBackground()).getCurrent();
        assertEquals(MFApp.getAppColor(), selected.getColor().getDefaultColor());

        driver.tap("saved", 0);
        assertEquals("Saved", title());
        assertEquals(View.VISIBLE, driver.view("saved_empty").getVisibility());
        driver.tap("search", 0);
        assertEquals(View.VISIBLE, driver.view("search_text").getVisibility());
        driver.tap("back", 0);
        assertTrue(!menuShown());

        driver.menu("open_settings");
        assertEquals("Settings", title());
        assertEquals("100%", ((TextView) driver.view("font_size")).getText().toString());
    }

    @Test
    public void aMalformedAppColourPaintsTheDefaultColourUntilAStoredSchemeTakesOver() throws Exception {
        // harbor-green is not a colour value, so the stored scheme cannot supply the app colour.
        new ConfigPrefs.AppPrefs(AppDriver.app()).setConfig(NetworkHelper.getAppConfig(AppDriver.app()).put("color_scheme", "harbor-green"));
        // Clears MFApp's static appColor field through reflection so the next read does not reuse
        // a colour cached earlier.
        Field appColor = MFApp.class.getDeclaredField("appColor");
        appColor.setAccessible(true);
        appColor.setInt(null, 0);
        driver.menu("open_settings");
        // With the malformed scheme, the default colour resource paints the settings buttons.
        assertEquals(AppDriver.app().getColor(R.color.app_default_color),
                ((ColorDrawable) driver.view("font_larger").getBackground()).getColor());
        // A scheme stored later (the configuration loaded at a later launch) takes over.
        new ConfigPrefs.AppPrefs(AppDriver.app()).setConfig(NetworkHelper.getAppConfig(AppDriver.app()).put("color_scheme", "#2E7D32"));
        // Going back and reopening the settings tab repaints it with the new scheme.
        driver.tap("back", 0).menu("open_settings");
        // 0xFF2E7D32 is the stored #2E7D32 with full alpha.
        assertEquals(0xFF2E7D32, ((ColorDrawable) driver.view("font_larger").getBackground()).getColor());
    }

    @Test
    public void theTextSizeStepsWithinItsBoundsAndAboutOpensOverTheTab() {
        driver.menu("open_settings");
        // Five taps up end at 180% and six taps down end at 80%; taps past either bound leave the
        // size at that bound.
        for (int i = 0; i < 5; i++) {
            driver.tap("font_larger", 0);
        }
        assertEquals("180%", ((TextView) driver.view("font_size")).getText().toString());
        for (int i = 0; i < 6; i++) {
            driver.tap("font_smaller", 0);
        }
        assertEquals("80%", ((TextView) driver.view("font_size")).getText().toString());

        driver.tap("about", 0);
        assertEquals("About", title());
        assertTrue(driver.visibleText().contains("Version 1.0"));
        // Tapping menu while About is open removes the About fragment.
        driver.tap("menu", 0);
        assertNull(((SectionFront) driver.current()).getSupportFragmentManager().findFragmentByTag("ABOUT_FRAGMENT"));
    }

    @Test
    public void theOfflineButtonKeepsEverySectionForReadingWithoutTheServer() {
        driver.menu("open_sections").tap("offline", 0);
        // The toast gives how many sections were kept; the stub data yields five.
        driver.until(() -> "Stories of 5 sections kept for reading offline".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(menuShown());
        // The field is nulled so stopServer does not stop the server a second time.
        server.stop();
        server = null;

        // Row 2 is Sports, which must now load from the offline copy.
        driver.tap("list", 2);
        driver.until(() -> driver.visibleText().contains("Hawks win home opener"), 10000);
        assertEquals("Sports", driver.current().getTitle());
    }
}
