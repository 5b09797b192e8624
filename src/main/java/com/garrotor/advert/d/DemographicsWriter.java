package com.garrotor.advert.d;

/**
 * Write access to the demographics settings, implemented by {@link DemographicsEditor}.
 */
public interface DemographicsWriter extends SettingsEditor {
}
