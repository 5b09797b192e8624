package com.garrotor.advert.d;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Provides SDK support settings for reading.
 */
public final class SupportSettings extends BaseSettings<SupportEditor> {

    SupportSettings(@NonNull Context context) {
        super(context, SupportEditor.class);
    }

    /**
     * @return the stored SDK mode, -1 if none is stored
     */
    public int getSdkMode() {
        // -1 tells the caller that no mode was ever written, since valid modes are 0 or 1.
        return get("VerveAdSDK.SdkMode", -1, true);
    }

    /**
     * @return the partner keyword, or null if none is stored
     */
    @Nullable
    public String getPartnerKeyword() {
        return get("verve_sdk_partner_keyword", null, true);
    }

    @Override
    String getSettingsName() {
        return "VerveSupportSettings.SupportSettings";
    }

    @Override
    String getEncryptionKey() {
        // Every value in this file depends on this key, so changing it drops existing values.
        return "nmcvxjhklas";
    }
}
