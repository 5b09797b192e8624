/*
 * Base for the typed settings readers that binds each reader to its editor type and hooks the
 * migration of older stored preferences. When the settings name is "PayloadManager.Settings",
 * migration first clears the payload preference files and then migrates; for any other name it
 * only migrates.
 */
package com.garrotor.advert.d;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

/**
 * Generic reader of settings and may be used by internals to manage settings related to SDK configuration.
 *
 */
abstract class BaseSettings<T extends BaseEditor> extends SettingsBase<T> {

    BaseSettings(@NonNull Context context, Class<? extends T> editorType) {
        super(context, editorType);
    }

    @Override
    protected void migrate(@NonNull Context context, @NonNull SharedPreferences old, @NonNull SharedPreferences.Editor updated) {
        // Clearing runs before migratePreferences, so the payload files are already empty whatever
        // the migration then writes.
        if (getSettingsName().equals("PayloadManager.Settings")) {
            clearPayloadPrefs(context);
            migratePreferences(context, old, updated);
        } else {
            migratePreferences(context, old, updated);
        }
    }

    /**
     * Clears the stored settings of every payload item.
     */
    @Override
    protected void clearPayloadPrefs(@NonNull Context context) {
        // Each call builds one file name from the shared pattern, such as
        // "payload_battery_settings".
        clearPrefs(context, String.format("payload_%s_settings", "applicationDetails"));
        clearPrefs(context, String.format("payload_%s_settings", "battery"));
        clearPrefs(context, String.format("payload_%s_settings", "demographics"));
        clearPrefs(context, String.format("payload_%s_settings", "device"));
        clearPrefs(context, String.format("payload_%s_settings", "heading"));
        clearPrefs(context, String.format("payload_%s_settings", "integrationDetails"));
        clearPrefs(context, String.format("payload_%s_settings", "location"));
        clearPrefs(context, String.format("payload_%s_settings", "processes"));
        clearPrefs(context, String.format("payload_%s_settings", "sessions"));
        clearPrefs(context, String.format("payload_%s_settings", "settings"));
    }

    /**
     * Clears one private preferences file by name, leaves an already empty file without an edit,
     * and writes through apply, which is asynchronous.
     */
    private void clearPrefs(@NonNull Context context, String filename) {
        SharedPreferences prefs = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        if (!prefs.getAll().isEmpty()) {
            prefs.edit().clear().apply();
        }
    }
}
