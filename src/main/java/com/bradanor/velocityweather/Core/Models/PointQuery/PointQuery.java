package com.bradanor.velocityweather.Core.Models.PointQuery;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.APIModel;

/**
 * The value of a product at one point.
 */
public abstract class PointQuery extends APIModel
{
    @NonNull public final String productCode;

    public PointQuery(@NonNull String productCode)
    {
        this.productCode = productCode;
    }

    /**
     * The value as text to show, e.g. "20 mph".
     */
    public abstract String getDescription();
}
