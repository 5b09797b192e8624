package com.garrotor.advert.d;

/**
 * Write access to the support settings, implemented by {@link SupportEditor}.
 */
public interface SupportWriter extends SettingsEditor {
}
