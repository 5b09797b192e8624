/*
 * Typed editor for admin settings that adds no setters of its own and forwards every change
 * through BaseEditor to its delegate.
 */
package com.garrotor.advert.d;

import androidx.annotation.NonNull;

/**
 * Wrapper editor for {@link AdminSettings}
 */
public final class AdminEditor extends BaseEditor implements AdminWriter {

    AdminEditor(@NonNull SettingsEditor delegateEditor) {
        super(delegateEditor);
    }
}
