/*
 * Editor type of AnalyticsSettings, declaring only a constructor that takes the delegate
 * SettingsEditor.
 */
package com.garrotor.advert.d;

import androidx.annotation.NonNull;

/**
 * Wrapper editor for {@link AnalyticsSettings}
 */
public final class AnalyticsEditor extends BaseEditor {

    AnalyticsEditor(@NonNull SettingsEditor delegateEditor) {
        super(delegateEditor);
    }
}
