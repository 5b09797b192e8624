/*
 * Stores the configuration result key, the daily sequence info and the last config call time, all
 * encrypted, through the delegate.
 */
package com.garrotor.advert.d;

import androidx.annotation.NonNull;

/**
 * Wrapper editor for {@link ConfigSettings}
 */
public class ConfigEditor extends BaseEditor implements ConfigWriter {

    ConfigEditor(@NonNull SettingsEditor delegateEditor) {
        super(delegateEditor);
    }

    public ConfigEditor setResultKey(String resultKey) {
        put("ConfigurationRequest.Settings.ResultKey", resultKey, true);
        return this;
    }

    /**
     * The stored text pairs today's day of year with the value, so day 45 and value 3 give "45;3",
     * which nextSequenceId splits on ";".
     */
    public ConfigEditor setSequenceIdInfo(int value) {
        put("ConfigurationRequest.Settings.SequenceIdInfo", ConfigSettings.buildSequenceInfo(value), true);
        return this;
    }

    public ConfigEditor setLastConfigCall(long timeInMillis) {
        put("ConfigurationRequest.LastConfigCall", timeInMillis, true);
        return this;
    }
}
