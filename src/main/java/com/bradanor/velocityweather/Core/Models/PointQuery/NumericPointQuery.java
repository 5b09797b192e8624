/*
 * A point query that holds one required DataValue and an optional prefix. Its description is the
 * value's own description, with the prefix and a single space in front when the prefix is neither
 * null nor empty.
 */
package com.bradanor.velocityweather.Core.Models.PointQuery;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Objects;

public final class NumericPointQuery extends PointQuery {

    @NonNull
    public final DataValue value;

    @Nullable
    public final String prefix;

    public NumericPointQuery(@NonNull String productCode, @NonNull DataValue value, @Nullable String prefix) {
        super(productCode);
        // The value is required; the prefix is left unchecked and may be null.
        this.value = Preconditions.checkNotNull(value, "value cannot be null");
        this.prefix = prefix;
    }

    /**
     * Delegates with a null prefix, so the description is just the value's description.
     */
    public NumericPointQuery(@NonNull String productCode, @NonNull DataValue value) {
        this(productCode, value, null);
    }

    @Override
    public String getDescription() {
        // With prefix "Max", the result is "Max" followed by a space and the value's description.
        // An empty prefix is skipped entirely, so no leading space appears.
        if (!TextUtils.isEmpty(prefix)) {
            return prefix + " " + value.getDescription();
        }

        return value.getDescription();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        NumericPointQuery that = (NumericPointQuery) o;

        // The prefix takes part in equality, so a null prefix and an empty prefix give unequal
        // queries even though both describe themselves the same way.
        return Objects.equals(this.productCode, that.productCode) &&
                Objects.equals(this.value, that.value) &&
                Objects.equals(this.prefix, that.prefix);
    }

    @Override
    public int hashCode() {
        return Objects.hash(productCode, value, prefix);
    }
}
