package com.garrotor.advert.d;

/**
 * Write access to the splash ad settings, implemented by {@link SplashAdEditor}.
 */
public interface SplashAdWriter extends SettingsEditor {
}
