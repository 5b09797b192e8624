package com.bradanor.velocityweather.Core.Models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.List;

/**
 * Data wrapper for an APIList containing {@link ProductInstance} items
 */

public class ProductInstanceArray extends APIList<ProductInstance> {
    /**
     * Stays null when the one-argument constructor is used.
     */
    @Nullable
    private String forecastIssuedTime;

    /**
     * Constructor for {@link ProductInstanceArray}
     *
     * @param items A list of product instance
     * @param forecastIssuedTime The forecast time for the returned products
     */
    public ProductInstanceArray(@NonNull List<ProductInstance> items, @NonNull String forecastIssuedTime) {
        // super copies the list before the null check runs, so a null list fails in the APIList
        // constructor first.
        super(items);
        Preconditions.checkNotNull(items, "list cannot be null");
        Preconditions.checkNotNull(forecastIssuedTime, "forecastIssuedTime cannot be null");
        this.forecastIssuedTime = forecastIssuedTime;
    }

    /**
     * Constructor for {@link ProductInstanceArray} that does not expect
     * an accompanying {@code forecastIssuedTime}
     *
     * @param items A list of product instance
     */
    public ProductInstanceArray(@NonNull List<ProductInstance> items) {
        super(items);
        Preconditions.checkNotNull(items, "list cannot be null");
    }

    /**
     * Returns the forecast issued time for the items in the array
     * @return the forecast issued time, or null if none was given
     */
    @Nullable
    public String getForecastIssuedTime () {
        return forecastIssuedTime;
    }

    @NonNull
    @Override
    public String toString() {
        // Each instance is written on its own line, followed by a trailing newline.
        StringBuilder stringBuilder = new StringBuilder();

        for (ProductInstance instance : this) {
            stringBuilder.append(instance).append("\n");
        }

        return stringBuilder.toString();
    }
}
