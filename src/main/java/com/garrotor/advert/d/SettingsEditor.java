package com.garrotor.advert.d;

/**
 * Writes settings values. Each put says whether the value is stored encrypted, and every call
 * returns an editor so calls can be chained.
 */
public interface SettingsEditor {

    /**
     * Writes the pending changes synchronously.
     */
    SettingsEditor commit();

    /**
     * Writes the pending changes in the background.
     */
    SettingsEditor apply();

    /**
     * Removes every stored value once the changes are written.
     */
    SettingsEditor reset();

    SettingsEditor remove(String key);

    SettingsEditor put(String key, String value, boolean encrypted);

    SettingsEditor put(String key, int value, boolean encrypted);

    SettingsEditor put(String key, long value, boolean encrypted);

    SettingsEditor put(String key, float value, boolean encrypted);

    SettingsEditor put(String key, boolean value, boolean encrypted);
}
