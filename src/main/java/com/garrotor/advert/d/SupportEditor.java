/*
 * Writes the SDK mode and the partner keyword as encrypted values through the delegate, and they
 * persist after commit or apply.
 */
package com.garrotor.advert.d;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

/**
 * Responsible for saving SDK support setting updates.
 */
public class SupportEditor extends BaseEditor implements SupportWriter {

    SupportEditor(@NonNull SettingsEditor delegateEditor) {
        super(delegateEditor);
    }

    /**
     * The 0 to 1 range is only a lint annotation, so any int passed here is stored.
     */
    public SupportEditor setSdkMode(@IntRange(from = 0, to = 1) int sdkMode) {
        put("VerveAdSDK.SdkMode", sdkMode, true);
        return this;
    }

    public SupportEditor setPartnerKeyword(String partnerKeyword) {
        put("verve_sdk_partner_keyword", partnerKeyword, true);
        return this;
    }
}
