/*
 * A placeholder point query that has a product code but no value, and always describes itself with
 * the fixed text "No data".
 */
package com.bradanor.velocityweather.Core.Models.PointQuery;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class EmptyPointQuery extends PointQuery {

    /**
     * Because this is the same constant on every instance, equals and hashCode in practice vary
     * only with the product code.
     */
    public final String text = "No data";

    public EmptyPointQuery(@NonNull String productCode) {
        super(productCode);
    }

    @Override
    public String getDescription() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EmptyPointQuery that = (EmptyPointQuery) o;
        return Objects.equals(productCode, that.productCode) &&
                Objects.equals(text, that.text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.productCode, text);
    }
}
