/*
 * Forwards every edit, commit and apply to one delegate editor and returns the wrapper itself, so
 * typed subclasses can chain their own setters on top of the shared put and remove calls.
 */
package com.garrotor.advert.d;

import androidx.annotation.NonNull;

/**
 * Base implementation to forward commands to a delegate editor.
 */
public abstract class BaseEditor implements SettingsEditor {

    /**
     * Set once at construction and never replaced, so all persistence goes through this editor.
     */
    private final SettingsEditor delegate;

    BaseEditor(@NonNull SettingsEditor delegateEditor) {
        delegate = delegateEditor;
    }

    @Override
    public SettingsEditor commit() {
        delegate.commit();
        return this;
    }

    @Override
    public SettingsEditor apply() {
        delegate.apply();
        return this;
    }

    /**
     * Commits the delegate's reset at once, so the cleared state is saved even if the caller drops
     * the edit afterwards; any puts that follow still need their own commit or apply.
     */
    @Override
    public SettingsEditor reset() {
        delegate.reset().commit();
        return this;
    }

    @Override
    public SettingsEditor remove(String key) {
        delegate.remove(key);
        return this;
    }

    /**
     * The encrypted flag is passed through unchanged, and the put overloads below differ only in
     * their value type.
     */
    @Override
    public SettingsEditor put(String key, String value, boolean encrypted) {
        delegate.put(key, value, encrypted);
        return this;
    }

    @Override
    public SettingsEditor put(String key, int value, boolean encrypted) {
        delegate.put(key, value, encrypted);
        return this;
    }

    @Override
    public SettingsEditor put(String key, long value, boolean encrypted) {
        delegate.put(key, value, encrypted);
        return this;
    }

    @Override
    public SettingsEditor put(String key, float value, boolean encrypted) {
        delegate.put(key, value, encrypted);
        return this;
    }

    @Override
    public SettingsEditor put(String key, boolean value, boolean encrypted) {
        delegate.put(key, value, encrypted);
        return this;
    }
}
