/*
 * A point query whose payload is a single required string. It describes itself with that text, or
 * with the product code when the text is empty.
 */
package com.bradanor.velocityweather.Core.Models.PointQuery;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Objects;

public final class TextPointQuery extends PointQuery {

    @NonNull
    public final String text;

    public TextPointQuery(@NonNull String productCode, @NonNull String text) {
        super(productCode);

        // Null is rejected, but an empty string is allowed and leads getDescription to fall back
        // to the product code.
        this.text = Preconditions.checkNotNull(text, "text cannot be null");
    }

    @Override
    public String getDescription() {
        // Only the empty case can reach the else branch, because the constructor has already ruled
        // out null.
        if (!TextUtils.isEmpty(text)) {
            return text;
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

        TextPointQuery that = (TextPointQuery) o;

        // An empty text with product code P and a text of P describe themselves the same way but
        // are unequal.
        return Objects.equals(this.productCode, that.productCode) &&
                Objects.equals(this.text, that.text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(productCode, text);
    }
}
