/*
 * Editor type of LocationSettings, declaring only a constructor that takes the delegate
 * SettingsEditor.
 */
package com.garrotor.advert.d;

import androidx.annotation.NonNull;

/**
 * Wrapper editor for {@link LocationSettings}
 */
public final class LocationEditor extends BaseEditor {

    LocationEditor(@NonNull SettingsEditor delegateEditor) {
        super(delegateEditor);
    }
}
