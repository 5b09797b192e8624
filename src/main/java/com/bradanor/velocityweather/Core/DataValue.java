package com.bradanor.velocityweather.Core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

/**
 * A value as the API reports it, with its source units string. getValue and getDescription with
 * two units convert to the metric or imperial one, as SDKConfiguration.measurementSystem chooses.
 */
public final class DataValue implements Serializable
{
    private final double value;
    @Nullable private final String units;

    private DataValue(double value, @Nullable String units)
    {
        this.value = value;
        this.units = units;
    }

    /**
     * Returns null for NaN, which the parsers pass for a missing value.
     */
    @Nullable
    public static DataValue build(double value, @Nullable String units)
    {
        if (Double.isNaN(value)) return null;
        return new DataValue(value, units);
    }

    public double getSourceValue()
    {
        return value;
    }

    public String getUnits()
    {
        return units;
    }

    /**
     * The value in the metric or the imperial unit given. A value whose units the SDK does not
     * know (percent, degrees) comes back unchanged.
     *
     * @throws IllegalArgumentException when the source unit is of another kind than the target
     */
    public double getValue(@NonNull Units metric, @NonNull Units imperial)
    {
        Units source = Units.fromString(units);
        if (source == null) return value;
        return source.convert(value, target(metric, imperial));
    }

    /**
     * Example: 20 with units "mph" gives "20 mph".
     */
    public String getDescription()
    {
        return units == null || units.isEmpty() ? format(value) : format(value) + " " + units;
    }

    public String getDescription(@NonNull Units metric, @NonNull Units imperial)
    {
        Units source = Units.fromString(units);
        if (source == null) return getDescription();
        Units target = target(metric, imperial);
        return format(source.convert(value, target)) + " " + target.symbol;
    }

    private static Units target(Units metric, Units imperial)
    {
        return SDKConfiguration.measurementSystem == SDKConfiguration.Measurement.Metric ? metric : imperial;
    }

    private static String format(double number)
    {
        double tenths = Math.round(number * 10) / 10.0;
        return tenths == Math.rint(tenths) ? String.format(Locale.US, "%.0f", tenths) : String.format(Locale.US, "%.1f", tenths);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DataValue that = (DataValue) o;
        return Double.compare(that.value, value) == 0 && Objects.equals(units, that.units);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(value, units);
    }

    @NonNull
    @Override
    public String toString()
    {
        return getDescription();
    }
}
