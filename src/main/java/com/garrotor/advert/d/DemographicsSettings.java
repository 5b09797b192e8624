/*
 * Rebuilds a Demographics object from the encrypted entries that DemographicsEditor writes. Enum
 * fields are looked up from the text stored under their class simple name. Age and income are
 * parsed as integers and set only when positive, and extras are parsed back from the JSON array
 * under "other".
 */
package com.garrotor.advert.d;

import android.content.Context;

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
 * SDK Module that reads the users demographic information
 */
public final class DemographicsSettings extends BaseSettings<DemographicsEditor> {

    DemographicsSettings(@NonNull Context context) {
        super(context, DemographicsEditor.class);
    }

    /**
     * Retrieves the stored demographic information for a user; age and income are only set when a positive
     * value is stored
     */
    public Demographics getDemographics() {
        Demographics demographics = new Demographics();

        // A key that is absent reaches the lookup as null.
        demographics.setAgeRange(
                VWAgeRange.getAgeRangeForValue(getRawValue(VWAgeRange.class.getSimpleName())));
        demographics.setIncomeRange(
                VWIncomeRange.getIncomeRangeForValue(getRawValue(VWIncomeRange.class.getSimpleName())));
        demographics.setEducation(
                VWEducation.getGenderForValue(getRawValue(VWEducation.class.getSimpleName())));
        demographics.setEthnicity(
                VWEthnicity.getEthnicityForValue(getRawValue(VWEthnicity.class.getSimpleName())));
        demographics.setMaritalStatus(
                VWMaritalStatus.getMaritalStatusForValue(getRawValue(VWMaritalStatus.class.getSimpleName())));
        demographics.setGender(
                VWGender.getGenderForValue(getRawValue(VWGender.class.getSimpleName())));
        demographics.setExtras(getExtras());

        // A missing age comes back as "-1" and fails the > 0 test, and text that is not an integer
        // throws NumberFormatException and is skipped, so the object keeps its own default age in
        // both cases.
        try {
            int raw = Integer.parseInt(getRawValue("age"));
            if (raw > 0) {
                demographics.setAge(raw);
            }
        } catch (NumberFormatException e) {
            //Ignore
        }
        // Income follows the same rule as age, so a stored "0", "-5" or "abc" leaves income unset.
        try {
            int raw = Integer.parseInt(getRawValue("income"));
            if (raw > 0) {
                demographics.setIncome(raw);
            }
        } catch (NumberFormatException e) {
            //Ignore
        }

        return demographics;
    }

    @Nullable
    private String getRawValue(@NonNull String rawKey) {
        String value = get(rawKey, null, true);
        if (value == null) {
            // Only age and income fall back to "-1", which parseInt accepts and the caller rejects
            // as not positive; every other missing key returns null.
            if (rawKey.equals("age") || rawKey.equals("income")) {
                return String.valueOf(-1);
            }

            return null;
        }

        return value;
    }

    @Nullable
    private ArrayList<Pair<String, String>> getExtras() {
        JSONArray json = getExtrasJson();
        if (json != null) {
            ArrayList<Pair<String, String>> extras = new ArrayList<>();

            // Items for which getJSONObject or getString throws are skipped, so a malformed item
            // drops only itself.
            for (int i = 0; i < json.length(); i++) {
                try {
                    JSONObject item = json.getJSONObject(i);
                    extras.add(new Pair<>(
                            item.getString("key"),
                            item.getString("value")));
                } catch (JSONException e) {
                    //Ignore
                }
            }

            return extras;
        }

        return null;
    }

    /**
     * get returns null when "other" is absent. A JSONException or NullPointerException during
     * parsing gives null, and getExtras then returns null instead of an empty list.
     */
    private JSONArray getExtrasJson() {
        try {
            return new JSONArray(get("other", null, true));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    @Override
    String getSettingsName() {
        return "DemographicsData";
    }

    @Override
    String getEncryptionKey() {
        return "mncxvhjfdsui";
    }
}
