package com.garrotor.advert.d;

import androidx.annotation.NonNull;

/**
 * Wrapper editor for {@link AdvertSettings}
 */
public final class AdvertEditor extends BaseEditor {

    AdvertEditor(@NonNull SettingsEditor delegateEditor) {
        super(delegateEditor);
    }
}
