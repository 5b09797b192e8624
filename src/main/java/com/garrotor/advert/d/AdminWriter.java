package com.garrotor.advert.d;

/**
 * Write access to the admin settings, implemented by {@link AdminEditor}.
 */
public interface AdminWriter extends SettingsEditor {
}
