package com.bradanor.velocityweather.Core.Requests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Locale;

/**
 * Requests a single PNG map tile addressed by zoom, x and y.
 */
public final class TileProductRequest extends DataProductRequest {
    public final String code;

    public final String config;

    public final String forecastTime;

    /**
     * Constructor
     *
     * @param code         The requested product's code (ie. RADT, RADA, SAT, etc.)
     * @param config       The product's config (ie. CSR).
     * @param z            The tile's zoom level
     * @param x            The tile's x coordinate
     * @param y            The tile's y coordinate
     * @param timeCode     The product's time code
     * @param forecastTime Used for products such as satellite and imager to obtain a forecast. Leave null for real-time data.
     */
    public TileProductRequest(@NonNull String code,
                              @NonNull String config,
                                  int z, int x, int y,
                              @NonNull String timeCode,
                              @Nullable String forecastTime) {
        // A forecast time replaces the time code in the path, e.g.
        // RADT+CSR+<forecastTime>/5/8/12.png, while the time code then goes into valid_time.
        super(SDKConfiguration.getAPIHostController(),
                String.format(Locale.US, "tms/1.0.0/%s+%s+%s/%d/%d/%d.png",
                        code, config, forecastTime != null && !forecastTime.isEmpty() ? forecastTime : timeCode,
                        z, x, y),
                buildParameters(timeCode, forecastTime));

        Preconditions.checkNotNull(code, "code cannot be null");
        Preconditions.checkNotNull(config, "config cannot be null");
        Preconditions.checkNotNull(timeCode, "timestamp cannot be null");

        this.code = code;
        this.config = config;
        this.forecastTime = forecastTime;
    }

    /**
     * Constructor
     *
     * @param code     The requested product's code (ie. RADT, RADA, SAT, etc.)
     * @param config   The product's config (ie. CSR)
     * @param z        The tile's zoom level
     * @param x        The tile's x coordinate
     * @param y        The tile's y coordinate
     * @param timeCode The product's time code
     */
    public TileProductRequest(String code, String config,
                              int z, int x, int y, String timeCode) {
        this(code, config, z, x, y, timeCode, null);
    }

    /**
     * valid_time is sent only when a non-empty forecast time is present; its value is the time
     * code, not the forecast time.
     */
    private static APIParameters buildParameters(
            String timeCode, String forecastTime) {
        if (forecastTime == null || forecastTime.isEmpty()) {
            return new APIParameters();
        }
        return new APIParameters("valid_time", timeCode);
    }
}
