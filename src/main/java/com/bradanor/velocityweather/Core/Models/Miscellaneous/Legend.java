package com.bradanor.velocityweather.Core.Models.Miscellaneous;

import androidx.annotation.NonNull;
import androidx.annotation.Size;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.List;
import java.util.Objects;

/**
 * Contains colors and text to display as a legend for a weather map.
 */
@SuppressWarnings("unused")
public final class Legend extends APIModel {

    @NonNull
    public final String productCode;
    @NonNull
    public final String productConfig;
    /**
     * The list of legend palettes.
     */
    @NonNull
    @Size(min = 1)
    public final List<LegendPalette> palettes;

    /**
     * Constructor.
     *
     * @param productCode The code for the map product.
     * @param productConfig The configuration for the map product.
     * @param palettes The legend palettes.
     */
    public Legend(@NonNull String productCode, @NonNull String productConfig, @NonNull @Size(min = 1) List<LegendPalette> palettes) {
        this.productCode = Preconditions.checkNotNull(productCode, "productCode cannot be null");
        this.productConfig = Preconditions.checkNotNull(productConfig, "productConfig cannot be null");
        // Rejects a null or empty list, which is what backs the minimum size of one. The list is
        // stored as given, not wrapped or copied, so the caller can still change it.
        this.palettes = Preconditions.checkNotNullOrEmpty(palettes, "palettes cannot be null or empty");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final Legend legend = (Legend) o;
        // Both objects are equal only if all three fields match; the negations collapse to an AND.
        return !(!Objects.equals(productCode, legend.productCode)
                || !Objects.equals(productConfig, legend.productConfig)
                || !Objects.equals(palettes, legend.palettes));
    }

    @Override
    public int hashCode() {
        return Objects.hash(productCode, productConfig, palettes);
    }

    /**
     * A legend palette is a list of LegendEntry items.
     */
    public static class LegendPalette {

        /**
         * The array of legend color entries.
         */
        @NonNull
        @Size(min = 1)
        public final List<LegendEntry> items;

        /**
         * Constructor.
         *
         * @param items The list of entries.
         */
        public LegendPalette(@NonNull @Size(min = 1) List<LegendEntry> items) {
            // Despite the message, an empty list is also rejected. The list is kept by reference.
            this.items = Preconditions.checkNotNullOrEmpty(items, "value cannot be null");
        }

        /**
         * Returns all of the colors contained in the LegendEntry array. These values can be used to populate
         * a Legend View.
         *
         * @return The color array associated with this palette.
         */
        public int[] getColors() {
            // Returns a new array on each call, in item order, so callers may change it freely.
            // Because items is never empty, the array always has at least one element.
            final int[] array = new int[items.size()];
            for (int i = 0; i < items.size(); i++) {
                array[i] = items.get(i).color;
            }
            return array;
        }
    }

    /**
     * A tuple containing a legend color and a label "value".
     */
    public static class LegendEntry {

        /**
         * The entry's value to display adjacent to the color in the Legend.
         */
        @NonNull
        public final String value;
        /**
         * The entry's color to display in the Legend.
         */
        public final int color;

        /**
         * Constructor.
         *
         * @param color The color to display.
         * @param value The text to display adjacent to the color in the Legend.
         */
        public LegendEntry(int color, @NonNull String value) {
            // Rejects an empty string as well as null, although the message mentions only null.
            this.value = Preconditions.checkNotNullOrEmpty(value, "value cannot be null");
            this.color = color;
        }
    }
}
