package com.bradanor.velocityweather.Utilities;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

/**
 * Parses legend colours written as "#RRGGBBAA" (or "#RRGGBB", opaque).
 */
public final class ColorHelper
{
    private ColorHelper() { }

    /**
     * @throws IllegalArgumentException when the text is not such a colour
     */
    @ColorInt
    public static int colorFromRGBA(@NonNull String rgba)
    {
        String hex = rgba.startsWith("#") ? rgba.substring(1) : rgba;
        if (hex.length() != 6 && hex.length() != 8)
        {
            throw new IllegalArgumentException("not an RGBA colour: " + rgba);
        }
        long value = Long.parseLong(hex, 16);
        int rgb = (int) (hex.length() == 8 ? value >> 8 : value) & 0xFFFFFF;
        int alpha = hex.length() == 8 ? (int) (value & 0xFF) : 0xFF;
        return (alpha << 24) | rgb;
    }
}
