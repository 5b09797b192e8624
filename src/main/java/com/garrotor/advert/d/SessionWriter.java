package com.garrotor.advert.d;

/**
 * Write access to the session settings, implemented by {@link SessionEditor}.
 */
public interface SessionWriter extends SettingsEditor {
}
