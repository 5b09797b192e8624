/*
 * Immutable description of one significant weather chart: where and at what level it applies, when
 * it was issued and is valid, and its image url. Only url is marked NonNull.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIModel;

import java.util.Date;

/**
 * A significant weather chart: {"region", "level" (high, mid), "issuetime", "valid_time", "url"}.
 */
public final class SIGWX extends APIModel {

    @Nullable
    public final String region;

    @Nullable
    public final String level;

    @Nullable
    public final Date issueTime;

    @Nullable
    public final Date validTime;

    /**
     * Where the chart image is.
     */
    @NonNull
    public final String url;

    public SIGWX(String region, String level, Date issueTime, Date validTime, String url) {
        this.region = region;
        this.level = level;
        this.issueTime = issueTime;
        this.validTime = validTime;
        this.url = url;
    }

    @Override
    public String toString() {
        // Labels the chart by region. Because region is Nullable, String.valueOf prints "null"
        // when it is missing.
        return String.valueOf(region);
    }
}
