/*
 * Editor type of TrackingSettings, declaring only a constructor that takes the delegate
 * SettingsEditor.
 */
package com.garrotor.advert.d;

import androidx.annotation.NonNull;

/**
 * Wrapper editor for {@link TrackingSettings}
 */
public final class TrackingEditor extends BaseEditor {

    TrackingEditor(@NonNull SettingsEditor delegateEditor) {
        super(delegateEditor);
    }
}
