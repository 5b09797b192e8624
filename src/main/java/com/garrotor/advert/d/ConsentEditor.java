package com.garrotor.advert.d;

import androidx.annotation.NonNull;

/**
 * Wrapper editor for {@link ConsentSettings}
 */
public final class ConsentEditor extends BaseEditor {

    ConsentEditor(@NonNull SettingsEditor delegateEditor) {
        super(delegateEditor);
    }
}
