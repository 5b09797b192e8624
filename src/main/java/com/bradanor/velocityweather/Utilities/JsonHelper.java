package com.bradanor.velocityweather.Utilities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

/**
 * Lookups in nested JSON and the merge of a paged report's pages.
 */
public final class JsonHelper
{
    private JsonHelper() { }

    /**
     * The first object stored under key, searching depth-first through objects and arrays; null if
     * there is none.
     */
    @Nullable
    public static JSONObject recursiveObjectForKey(@NonNull JSONObject json, @NonNull String key)
    {
        return (JSONObject) find(json, key, JSONObject.class);
    }

    /**
     * The first array stored under key, searching depth-first; null if there is none.
     */
    @Nullable
    public static JSONArray recursiveArrayForKey(@NonNull JSONObject json, @NonNull String key)
    {
        return (JSONArray) find(json, key, JSONArray.class);
    }

    @Nullable
    private static Object find(Object node, String key, Class<?> type)
    {
        if (node instanceof JSONObject)
        {
            JSONObject object = (JSONObject) node;
            Object value = object.opt(key);
            if (type.isInstance(value)) return value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); )
            {
                Object found = find(object.opt(keys.next()), key, type);
                if (found != null) return found;
            }
        }
        else if (node instanceof JSONArray)
        {
            JSONArray array = (JSONArray) node;
            for (int i = 0; i < array.length(); i++)
            {
                Object found = find(array.opt(i), key, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Page 1 with the "data" array under its key replaced by every page's "data" items, in list
     * order.
     */
    @NonNull
    public static JSONObject mergeDataPages(@NonNull List<JSONObject> pages, @NonNull String key)
    {
        JSONObject first = pages.get(0);
        JSONArray merged = new JSONArray();
        for (JSONObject page : pages)
        {
            JSONObject section = page.optJSONObject(key);
            JSONArray data = section == null ? null : section.optJSONArray("data");
            if (data == null) continue;
            for (int i = 0; i < data.length(); i++)
            {
                merged.put(data.opt(i));
            }
        }
        try
        {
            JSONObject section = first.optJSONObject(key);
            if (section != null) section.put("data", merged);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return first;
    }
}
