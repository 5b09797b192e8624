/*
 * Collects query parameters in a LinkedHashMap and renders them as a query string in the order
 * their keys were first put. The request methods fill one per call and hand it on with a report
 * path; only the values pass through URL encoding.
 */
package com.bradanor.velocityweather.Core;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query parameters of a request, kept in insertion order; toString() gives "k=v&k2=v2" with
 * each value URL-encoded.
 */
public class APIParameters
{
    /**
     * A later put with an existing key replaces the value but leaves the key in its first
     * position.
     */
    private final Map<String, String> parameters = new LinkedHashMap<>();

    public APIParameters() { }

    /**
     * A box: n_lat and w_lon from the north-west corner, s_lat and e_lon from the south-east one.
     */
    public APIParameters(@NonNull LatLng northWest, @NonNull LatLng southEast)
    {
        put("n_lat", Double.toString(northWest.latitude));
        put("s_lat", Double.toString(southEast.latitude));
        put("w_lon", Double.toString(northWest.longitude));
        put("e_lon", Double.toString(southEast.longitude));
    }

    public APIParameters(@NonNull String key, @NonNull String value)
    {
        put(key, value);
    }

    public void put(@NonNull String key, @NonNull String value)
    {
        parameters.put(key, value);
    }

    public void put(@NonNull String key, int value)
    {
        parameters.put(key, Integer.toString(value));
    }

    @NonNull
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : parameters.entrySet())
        {
            if (builder.length() > 0)
            {
                builder.append('&');
            }
            // Keys are appended as given and only values are encoded, so "a b" becomes "a+b" while
            // "-97.50000" stays as is. An empty map yields an empty string.
            builder.append(entry.getKey()).append('=').append(encode(entry.getValue()));
        }
        return builder.toString();
    }

    private static String encode(String value)
    {
        try
        {
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is a charset every Java platform must support, so this fallback to the raw
            // value is not expected to run.
            return value;
        }
    }
}
