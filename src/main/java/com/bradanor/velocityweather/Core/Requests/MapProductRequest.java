package com.bradanor.velocityweather.Core.Requests;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.SDKConfiguration;

import java.util.Locale;

/**
 * Requests one PNG tile of a map style (the base map under the weather products) from the maps
 * host, addressed by zoom, x and TMS row y.
 */
public final class MapProductRequest extends DataProductRequest {

    public final String code;

    public MapProductRequest(@NonNull String code, int z, int x, int y) {
        super(SDKConfiguration.getMapsHostController(),
                String.format(Locale.US, "styles/%s/%d/%d/%d.png", code, z, x, y), null);
        this.code = code;
    }
}
