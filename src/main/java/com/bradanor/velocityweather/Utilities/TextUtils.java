package com.bradanor.velocityweather.Utilities;

import androidx.annotation.Nullable;

/**
 * Text checks usable outside Android's framework classes.
 */
public final class TextUtils
{
    private TextUtils() { }

    public static boolean isEmpty(@Nullable CharSequence text)
    {
        return text == null || text.length() == 0;
    }
}
