package com.garrotor.advert.d;

import androidx.annotation.NonNull;

/**
 * Wrapper editor for {@link DeviceSettings}
 */
public final class DeviceEditor extends BaseEditor {

    DeviceEditor(@NonNull SettingsEditor delegateEditor) {
        super(delegateEditor);
    }
}
