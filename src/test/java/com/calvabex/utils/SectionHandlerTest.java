/*
 * Checks section lookup after a sections list is loaded into the app prefs. init writes a config
 * whose sections array is the given JSON text and then calls SectionHandler.initSections, so each
 * test must call init before it queries anything. The test covers lookup by id and by name,
 * including entries nested in sub_sections, the reading of an unrecognised type as a list, and
 * which section is picked as default and current.
 */
package com.calvabex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SectionHandlerTest {

    /**
     * The config is written first so that the initSections call after it sees these sections;
     * initSections gets null as its second argument.
     */
    private static void init(String sections) throws Exception {
        ConfigPrefs.AppPrefs prefs = new ConfigPrefs.AppPrefs(RuntimeEnvironment.getApplication());
        prefs.setConfig(new org.json.JSONObject().put("sections", new JSONArray(sections)));
        SectionHandler.initSections(RuntimeEnvironment.getApplication(), null);
    }

    @Test
    public void sectionsAreFoundByIdAndNameAmongSubSections() throws Exception {
        init("[{id:1,label:'Weather',type:'NATIVE_WEATHER'},"
                + "{id:2,label:'Local',type:'ODD',sub_sections:[{id:21,label:'City Hall'}]}]");

        assertEquals("City Hall", SectionHandler.getSection(21).mLabel);
        // The lower-case "city hall" still finds id 21, so the test expects name lookup to ignore
        // case and to search sub_sections as well as top-level sections.
        assertEquals(21, SectionHandler.getSection("city hall").mSectionId);
        assertNull(SectionHandler.getSection(99));
        assertNull(SectionHandler.getSection("Sports"));
        // An unknown type reads as a story list, and the default is the first story list.
        assertEquals(SectionHandler.SectionType.LIST, SectionHandler.getSection(2).mSectionType);
        assertEquals(2, SectionHandler.getDefaultSection().mSectionId);
        assertEquals(2, SectionHandler.getCurrentSection().mSectionId);
    }
}
