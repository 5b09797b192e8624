package com.garrotor.advert.d;

/**
 * Write access to the config settings, implemented by {@link ConfigEditor}.
 */
public interface ConfigWriter extends SettingsEditor {
}
