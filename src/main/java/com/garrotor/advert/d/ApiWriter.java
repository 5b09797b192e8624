package com.garrotor.advert.d;

/**
 * Write access to the api settings, implemented by {@link ApiEditor}.
 */
public interface ApiWriter extends SettingsEditor {
}
