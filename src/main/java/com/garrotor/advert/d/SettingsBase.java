package com.garrotor.advert.d;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.Set;

/**
 * Reads settings from the SharedPreferences file named by {@link #getSettingsName()} and builds
 * the typed editor that writes them.
 * <p>
 * An encrypted value is stored as the {@link StringCipher} text of "encryptionKey:value", so it
 * reads back only under the key it was written with. Anything missing or unreadable gives the
 * default.
 */
abstract class SettingsBase<T extends SettingsEditor> {

    /**
     * Every editor writes this mark. A file without it was written by something else, and is
     * migrated once when it is opened.
     */
    private static final String VERSION_KEY = "SettingsBase.Version";

    private static final int VERSION = 1;

    /**
     * One cipher serves every settings file. StringCipher synchronizes its own use.
     */
    private static final StringCipher CIPHER = new StringCipher();

    private final SharedPreferences prefs;

    private final Class<? extends T> editorType;

    SettingsBase(@NonNull Context context, Class<? extends T> editorType) {
        this.editorType = editorType;
        prefs = context.getSharedPreferences(getSettingsName(), Context.MODE_PRIVATE);
        // An empty file has nothing to migrate, so nothing is written for it.
        if (!prefs.contains(VERSION_KEY) && !prefs.getAll().isEmpty()) {
            SharedPreferences.Editor updated = prefs.edit();
            migrate(context, prefs, updated);
            updated.putInt(VERSION_KEY, VERSION).apply();
        }
    }

    /**
     * @return the name of the SharedPreferences file
     */
    abstract String getSettingsName();

    /**
     * @return the key that tags every encrypted value of this file
     */
    abstract String getEncryptionKey();

    /**
     * Brings the values of {@code old} into {@code updated}. Subclasses add their own clean-up.
     */
    protected void migrate(@NonNull Context context, @NonNull SharedPreferences old, @NonNull SharedPreferences.Editor updated) {
        migratePreferences(context, old, updated);
    }

    /**
     * Copies every value of {@code old} into {@code updated} in encrypted form. Values already
     * encrypted under this file's key are copied unchanged, and plain ones are encrypted.
     */
    protected void migratePreferences(@NonNull Context context, @NonNull SharedPreferences old, @NonNull SharedPreferences.Editor updated) {
        for (Map.Entry<String, ?> entry : old.getAll().entrySet()) {
            Object value = entry.getValue();
            // String sets have no encrypted form, and are left where they are.
            if (VERSION_KEY.equals(entry.getKey()) || value == null || value instanceof Set) {
                continue;
            }
            if (value instanceof String && decrypt((String) value) != null) {
                updated.putString(entry.getKey(), (String) value);
            } else {
                updated.putString(entry.getKey(), encrypt(String.valueOf(value)));
            }
        }
    }

    /**
     * Clears the stored settings of payload items. This base has none.
     */
    protected void clearPayloadPrefs(@NonNull Context context) {
    }

    @Nullable
    public String get(String key, @Nullable String defaultValue, boolean encrypted) {
        try {
            String value = encrypted ? getDecrypted(key) : prefs.getString(key, null);
            return value != null ? value : defaultValue;
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public int get(String key, int defaultValue, boolean encrypted) {
        // parseInt(null) throws NumberFormatException too, so a missing value gives the default.
        try {
            return encrypted ? Integer.parseInt(getDecrypted(key)) : prefs.getInt(key, defaultValue);
        } catch (NumberFormatException | ClassCastException e) {
            return defaultValue;
        }
    }

    public long get(String key, long defaultValue, boolean encrypted) {
        try {
            return encrypted ? Long.parseLong(getDecrypted(key)) : prefs.getLong(key, defaultValue);
        } catch (NumberFormatException | ClassCastException e) {
            return defaultValue;
        }
    }

    public boolean get(String key, boolean defaultValue, boolean encrypted) {
        try {
            if (encrypted) {
                // Only "true" and "false" are read as booleans. Anything else gives the default.
                String value = getDecrypted(key);
                return "true".equals(value) || (!"false".equals(value) && defaultValue);
            }
            return prefs.getBoolean(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    /**
     * @return whether any value is stored under the key
     */
    public boolean contains(String key) {
        return prefs.contains(key);
    }

    /**
     * @return a new editor of type T over this file, encrypting the values it is asked to
     */
    public T edit(@NonNull Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(getSettingsName(), Context.MODE_PRIVATE).edit();
        try {
            // Editors have a package-private (SettingsEditor) constructor.
            Constructor<? extends T> constructor = editorType.getDeclaredConstructor(SettingsEditor.class);
            constructor.setAccessible(true);
            return constructor.newInstance(new PreferencesEditor(editor));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + editorType.getName(), e);
        }
    }

    @Nullable
    private String getDecrypted(String key) {
        return decrypt(prefs.getString(key, null));
    }

    /**
     * @return the encrypted text, or null if the cipher failed
     */
    @Nullable
    private String encrypt(@NonNull String value) {
        return CIPHER.encrypt(getEncryptionKey() + ":" + value);
    }

    /**
     * @return the plain value, or null if it is missing, cannot be decrypted or has another key
     */
    @Nullable
    private String decrypt(@Nullable String stored) {
        String text = CIPHER.decrypt(stored);
        String prefix = getEncryptionKey() + ":";
        return text != null && text.startsWith(prefix) ? text.substring(prefix.length()) : null;
    }

    /**
     * SettingsEditor over a SharedPreferences editor. An encrypted value is stored as a string.
     * If the cipher fails the key is removed rather than stored in plain text.
     */
    private final class PreferencesEditor implements SettingsEditor {

        private final SharedPreferences.Editor editor;

        PreferencesEditor(@NonNull SharedPreferences.Editor editor) {
            this.editor = editor.putInt(VERSION_KEY, VERSION);
        }

        @Override
        public SettingsEditor commit() {
            editor.commit();
            return this;
        }

        @Override
        public SettingsEditor apply() {
            editor.apply();
            return this;
        }

        @Override
        public SettingsEditor reset() {
            // SharedPreferences clears before it writes the puts, so the mark survives.
            editor.clear().putInt(VERSION_KEY, VERSION);
            return this;
        }

        @Override
        public SettingsEditor remove(String key) {
            editor.remove(key);
            return this;
        }

        @Override
        public SettingsEditor put(String key, String value, boolean encrypted) {
            // A null value removes the key, as SharedPreferences does.
            editor.putString(key, encrypted && value != null ? encrypt(value) : value);
            return this;
        }

        @Override
        public SettingsEditor put(String key, int value, boolean encrypted) {
            if (encrypted) {
                editor.putString(key, encrypt(String.valueOf(value)));
            } else {
                editor.putInt(key, value);
            }
            return this;
        }

        @Override
        public SettingsEditor put(String key, long value, boolean encrypted) {
            if (encrypted) {
                editor.putString(key, encrypt(String.valueOf(value)));
            } else {
                editor.putLong(key, value);
            }
            return this;
        }

        @Override
        public SettingsEditor put(String key, float value, boolean encrypted) {
            if (encrypted) {
                editor.putString(key, encrypt(String.valueOf(value)));
            } else {
                editor.putFloat(key, value);
            }
            return this;
        }

        @Override
        public SettingsEditor put(String key, boolean value, boolean encrypted) {
            if (encrypted) {
                editor.putString(key, encrypt(String.valueOf(value)));
            } else {
                editor.putBoolean(key, value);
            }
            return this;
        }
    }
}
