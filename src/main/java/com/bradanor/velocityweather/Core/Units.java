package com.bradanor.velocityweather.Core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * Units the API reports values in. Each unit knows its kind, its factor to the kind's base unit
 * (Kelvin offsets for temperatures), its symbol and the names the server writes for it.
 */
public enum Units
{
    Celsius(Kind.Temperature, 1, 273.15, "°C", "celsius", "c", "degc"),
    Fahrenheit(Kind.Temperature, 5.0 / 9.0, 255.3722222222, "°F", "fahrenheit", "f", "degf"),
    Meter(Kind.Length, 1, 0, "m", "meter", "meters", "metre"),
    Kilometer(Kind.Length, 1000, 0, "km", "kilometer", "kilometers"),
    Centimeter(Kind.Length, 0.01, 0, "cm", "centimeter", "centimeters"),
    Millimeter(Kind.Length, 0.001, 0, "mm", "millimeter", "millimeters"),
    Foot(Kind.Length, 0.3048, 0, "ft", "foot", "feet"),
    Inch(Kind.Length, 0.0254, 0, "in", "inch", "inches"),
    Mile(Kind.Length, 1609.344, 0, "mi", "mile", "miles"),
    MeterPerSecond(Kind.Speed, 1, 0, "m/s", "meter/second", "mps"),
    KilometerPerHour(Kind.Speed, 1000.0 / 3600.0, 0, "km/h", "kilometer/hour", "kph"),
    MilePerHour(Kind.Speed, 1609.344 / 3600.0, 0, "mph", "mile/hour"),
    Knot(Kind.Speed, 1852.0 / 3600.0, 0, "kt", "knot", "knots", "kts"),
    Millibar(Kind.Pressure, 100, 0, "mb", "millibar", "hpa", "hectopascal"),
    InchOfMercury(Kind.Pressure, 3386.389, 0, "inHg", "inch_of_mercury", "inhg");

    public enum Kind { Temperature, Length, Speed, Pressure }

    public final Kind kind;
    private final double factor;
    private final double offset;
    public final String symbol;
    private final String[] names;

    Units(Kind kind, double factor, double offset, String symbol, String... names)
    {
        this.kind = kind;
        this.factor = factor;
        this.offset = offset;
        this.symbol = symbol;
        this.names = names;
    }

    /**
     * The unit the server means by a units string (a name or the symbol, any case), or null.
     */
    @Nullable
    public static Units fromString(@Nullable String units)
    {
        if (units == null) return null;
        String key = units.trim().toLowerCase(Locale.US);
        for (Units unit : values())
        {
            if (unit.symbol.toLowerCase(Locale.US).equals(key)) return unit;
            for (String name : unit.names)
            {
                if (name.equals(key)) return unit;
            }
        }
        return null;
    }

    /**
     * Converts a value in this unit to the target unit of the same kind.
     *
     * @throws IllegalArgumentException when the kinds differ
     */
    public double convert(double value, @NonNull Units target)
    {
        if (target.kind != kind)
        {
            throw new IllegalArgumentException("can't convert " + name() + " to " + target.name());
        }
        if (target == this) return value;
        double base = value * factor + offset;
        return (base - target.offset) / target.factor;
    }
}
