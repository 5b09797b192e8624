package com.garrotor.advert.d;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * SDK module to read administrative settings.
 */
public final class AdminSettings extends BaseSettings<AdminEditor> {

    AdminSettings(@NonNull Context context) {
        super(context, AdminEditor.class);
    }

    /**
     * @return the diagnostics endpoint URL.  This may be null.
     */
    @Nullable
    public String getDiagnosticsEndpoint() {
        // Null is returned when no endpoint was stored.
        return get("Admin_AdminDiagnosticsEndpoint", null, true);
    }

    @Override
    String getSettingsName() {
        return "Admin";
    }

    @Override
    String getEncryptionKey() {
        // Changing this key makes the stored values unreadable.
        return "nmcvnm908";
    }
}
