package com.calvabex.utils;

import android.content.Context;

import com.calvabex.activity.SectionFront;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The news sections, read from the "sections" array of the app configuration, and the section
 * that the section front shows.
 */
public class SectionHandler {

    public enum SectionType {
        LIST, LIVEAUDIO, TIMELINE, ISAY, WEBKIT, EXTERNAL, BARON_WEATHER, NATIVE_WEATHER, WSI_WEATHER, WSI_TRAFFIC
    }

    public static class NewsSection implements Serializable {
        private static final long serialVersionUID = 1L;

        public int mSectionId;
        public String mLabel;
        public String mUrl;
        public String mDfpBannerAd;
        public String mPrerollAdUrl;
        public String mProductCode;
        public SectionType mSectionType = SectionType.LIST;
        public List<NewsSection> mSubSectionList = new ArrayList<>();

        @Override
        public boolean equals(Object other) {
            return other instanceof NewsSection && ((NewsSection) other).mSectionId == mSectionId;
        }

        @Override
        public int hashCode() {
            return mSectionId;
        }
    }

    private static List<NewsSection> sectionList = new ArrayList<>();
    private static NewsSection currentSection;

    /**
     * Builds the section list from the stored configuration, or from the host flavour's
     * createSections when it gives one. The second argument is unused.
     */
    public static void initSections(Context context, Object unused) {
        List<NewsSection> list = new ArrayList<>();
        NewsSection[] external = MFApp.createSections();
        if (external != null) {
            for (NewsSection section : external) {
                list.add(section);
            }
        } else {
            try {
                list = parseSections(new JSONArray(new ConfigPrefs.AppPrefs(context).getSections()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sectionList = list;
        currentSection = null;
    }

    static List<NewsSection> parseSections(JSONArray array) {
        List<NewsSection> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            NewsSection section = new NewsSection();
            section.mSectionId = json.optInt("id");
            section.mLabel = json.optString("label");
            section.mUrl = json.optString("url");
            section.mDfpBannerAd = json.optString("dfp_banner_ad");
            section.mPrerollAdUrl = json.optString("preroll_ad_url");
            section.mProductCode = json.optString("product_code");
            try {
                section.mSectionType = SectionType.valueOf(json.optString("type", "LIST"));
            } catch (IllegalArgumentException e) {
                section.mSectionType = SectionType.LIST;
            }
            section.mSubSectionList = parseSections(json.optJSONArray("sub_sections"));
            list.add(section);
        }
        return list;
    }

    public static List<NewsSection> getSectionList() {
        return sectionList;
    }

    /** Finds a section or sub-section by id; null when there is none. */
    public static NewsSection getSection(long sectionId) {
        return find(sectionList, sectionId, null);
    }

    /** Finds a section or sub-section by its label, ignoring case; null when there is none. */
    public static NewsSection getSection(String name) {
        return name == null ? null : find(sectionList, 0, name);
    }

    private static NewsSection find(List<NewsSection> list, long id, String name) {
        for (NewsSection section : list) {
            if (name == null ? section.mSectionId == id : name.equalsIgnoreCase(section.mLabel)) {
                return section;
            }
            NewsSection sub = find(section.mSubSectionList, id, name);
            if (sub != null) {
                return sub;
            }
        }
        return null;
    }

    /** The first section of a story-list type, searching sub-sections too. */
    public static NewsSection getDefaultSection() {
        return firstList(sectionList);
    }

    private static NewsSection firstList(List<NewsSection> list) {
        for (NewsSection section : list) {
            if (section.mSectionType == SectionType.LIST) {
                return section;
            }
            NewsSection sub = firstList(section.mSubSectionList);
            if (sub != null) {
                return sub;
            }
        }
        return null;
    }

    public static NewsSection getCurrentSection() {
        return currentSection != null ? currentSection : getDefaultSection();
    }

    /**
     * Makes the section current and has the section front show it. The flag asks for the stories
     * to be fetched again even when they are kept.
     */
    public static void loadSection(NewsSection section, boolean forceRefresh) {
        currentSection = section;
        SectionFront front = SectionFront.getInstance();
        if (front != null) {
            front.loadSection(section, forceRefresh);
        }
    }
}
