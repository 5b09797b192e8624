/*
 * Declares two entry points: an array of JSON items becomes an APIList, and a single JSON object
 * becomes one APIModel or null.
 */
package com.bradanor.velocityweather.Core.Parsers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.APIModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the "data" of an API response into models.
 */
public interface IParser
{
    @NonNull APIList parse(@NonNull JSONArray jsonArray);

    @Nullable APIModel parse(@NonNull JSONObject jsonObject);
}
