/*
 * Turns a Demographics object into encrypted string entries. setDemographics first clears and
 * commits the stored values, then writes only the fields that differ from their unknown default,
 * and stores any extras as one JSON array under "other". The new entries still need commit or
 * apply.
 */
package com.garrotor.advert.d;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.garrotor.advert.demographics.Demographics;
import com.garrotor.advert.demographics.VWAgeRange;
import com.garrotor.advert.demographics.VWEducation;
import com.garrotor.advert.demographics.VWEthnicity;
import com.garrotor.advert.demographics.VWGender;
import com.garrotor.advert.demographics.VWIncomeRange;
import com.garrotor.advert.demographics.VWMaritalStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper editor for {@link DemographicsSettings}
 */
public class DemographicsEditor extends BaseEditor implements DemographicsWriter {

    DemographicsEditor(@NonNull SettingsEditor delegateEditor) {
        super(delegateEditor);
    }

    /**
     * Resets the stored values, then writes all the demographic information for a user to device settings
     */
    public DemographicsEditor setDemographics(Demographics demographics) {
        // BaseEditor.reset commits the cleared state at once, so fields left at their default end
        // up absent instead of keeping old values, and a null argument leaves the settings empty.
        reset();
        if (demographics != null) {
            // Age and income use -1 as their default, so -1 is never stored, while an age of 30 is
            // stored as "30" under "age".
            putIfChanged("age", String.valueOf(demographics.getAge()), String.valueOf(-1));
            // Each enum field is keyed by its class simple name, such as "VWGender", and is
            // skipped when its text equals the UNKNOWN text.
            putIfChanged(VWAgeRange.class.getSimpleName(), demographics.getAgeRange().toString(), VWAgeRange.UNKNOWN.toString());

            putIfChanged("income", String.valueOf(demographics.getIncome()), String.valueOf(-1));
            putIfChanged(VWIncomeRange.class.getSimpleName(), demographics.getIncomeRange().toString(), VWIncomeRange.UNKNOWN.toString());

            putIfChanged(VWGender.class.getSimpleName(), demographics.getGender().toString(), VWGender.UNKNOWN.toString());
            putIfChanged(VWEducation.class.getSimpleName(), demographics.getEducation().toString(), VWEducation.UNKNOWN.toString());
            putIfChanged(VWEthnicity.class.getSimpleName(), demographics.getEthnicity().toString(), VWEthnicity.UNKNOWN.toString());
            putIfChanged(VWMaritalStatus.class.getSimpleName(), demographics.getMaritalStatus().toString(), VWMaritalStatus.UNKNOWN.toString());

            putExtras(demographics.getExtras());
        }
        return this;
    }

    /**
     * Only put the value if it is different from the default value
     */
    private void putIfChanged(@NonNull String key, @NonNull String val, @Nullable String defaultVal) {
        // Compares the text only, and a null default means every value is written.
        if (!val.equals(defaultVal)) {
            put(key, val, true);
        }
    }

    private void putExtras(@Nullable ArrayList<Pair<String, String>> extras) {
        // Null extras write nothing, so "other" stays cleared, while an empty list stores "[]".
        if (extras != null) {
            //Write the extras as a JSON string
            JSONArray json = new JSONArray();
            for (Pair<String, String> extra : extras) {
                // Each pair becomes an object with "key" set to first and "value" set to second; a
                // pair whose put throws JSONException is left out and the remaining pairs are
                // still written.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("key", extra.first);
                    jsonObject.put("value", extra.second);

                    json.put(jsonObject);
                } catch (JSONException e) {
                    //Ignore
                }
            }
            putExtrasJson(json);
        }
    }

    private void putExtrasJson(JSONArray users) {
        put("other", users.toString(), true);
    }
}
