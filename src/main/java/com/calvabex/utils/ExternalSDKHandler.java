package com.calvabex.utils;

/** Hooks through which a host flavour adds its own SDK to the app (MFApp.setExternalSDKHandler). */
public interface ExternalSDKHandler {
    void onCreateDefaultActivity();

    void onResumeDefaultActivity();

    void onPauseDefaultActivity();

    void onDestroyDefaultActivity();

    SectionHandler.NewsSection[] createSections();

    void onSectionSelected(SectionHandler.NewsSection section);
}
