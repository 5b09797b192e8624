/*
 * A point query backed by a weather alert. The alert's code becomes the product code, and the
 * description prefers the alert's type text, falling back to that code when the type is null or
 * empty.
 */
package com.bradanor.velocityweather.Core.Models.PointQuery;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Objects;

public final class AlertPointQuery extends PointQuery {

    @NonNull
    public final Alert alert;

    /**
     * The product code handed to the superclass is the alert's code, so queries built from alerts
     * with the same code share a product code.
     */
    public AlertPointQuery(@NonNull Alert alert) {
        super(alert.code);

        this.alert = Preconditions.checkNotNull(alert, "alert cannot be null");
    }

    @Override
    public String getDescription() {
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to the product
        // code.
        if (!TextUtils.isEmpty(alert.type)) {
            return alert.type;
        } else {
            return this.productCode;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AlertPointQuery that = (AlertPointQuery) o;

        // Both the product code and the whole alert must match; alerts that share a code but
        // differ in other ways give unequal queries.
        return Objects.equals(this.productCode, that.productCode) &&
                Objects.equals(this.alert, that.alert);
    }

    @Override
    public int hashCode() {
        return Objects.hash(productCode, alert);
    }
}
