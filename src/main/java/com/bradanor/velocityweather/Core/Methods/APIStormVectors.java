/*
 * Builds unsent storm vector requests for four report paths: Baron's or the NWS's, either all of
 * them or one instance. Every request gets a fresh StormVectorParser and no query parameters.
 */
package com.bradanor.velocityweather.Core.Methods;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.StormVectors.StormVectorArray;
import com.bradanor.velocityweather.Core.Parsers.StormVectors.StormVectorParser;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Utilities.Preconditions;

/**
 * Storm cell tracks, Baron's or the NWS's: the latest, or those of one product instance (a radar
 * site such as "KTLX").
 */
public class APIStormVectors extends APIBase {

    public TextProductRequest<StormVectorArray> getBaronStormVectors() {
        return new TextProductRequest<>("reports/storm_vector/baron/all", null, new StormVectorParser());
    }

    public TextProductRequest<StormVectorArray> getBaronStormVectors(@NonNull String instanceId) {
        Preconditions.checkNotNull(instanceId, "instanceId cannot be null");
        // The instance id is appended to the path as given, without encoding, so "KTLX" gives
        // "reports/storm_vector/baron/instance/KTLX".
        return new TextProductRequest<>("reports/storm_vector/baron/instance/" + instanceId, null, new StormVectorParser());
    }

    public TextProductRequest<StormVectorArray> getNWSStormVectors() {
        return new TextProductRequest<>("reports/storm_vector/nws/all", null, new StormVectorParser());
    }

    public TextProductRequest<StormVectorArray> getNWSStormVectors(@NonNull String instanceId) {
        Preconditions.checkNotNull(instanceId, "instanceId cannot be null");
        // Follows the same path rule as the Baron form, under nws.
        return new TextProductRequest<>("reports/storm_vector/nws/instance/" + instanceId, null, new StormVectorParser());
    }
}
