/*
 * Builds a ProductInstanceArray from a JSON array of instance objects, without using the Parser
 * base. It collects every readable instance, sorts them from newest to oldest date, trims the list
 * to the limit and attaches the first issue_time it finds.
 */
package com.bradanor.velocityweather.Core.Parsers.Miscellaneous;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Core.Models.ProductInstanceArray;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Parses a product's instances [{"time", "created"[, "issue_time"]}, ...] newest first, keeping
 * at most limit of them when limit is positive.
 */
public class ProductInstanceParser {
    private final int flags;
    /**
     * Zero or a negative value means there is no cap.
     */
    private final int limit;

    public ProductInstanceParser(int flags, int limit) {
        this.flags = flags;
        this.limit = limit;
    }

    @NonNull
    public ProductInstanceArray parse(@NonNull JSONArray jsonArray) {
        List<ProductInstance> instances = new ArrayList<>();
        String issueTime = null;
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.optJSONObject(i);
            if (item == null) continue;
            try {
                // created falls back to time when it is absent. A missing time throws here, and
                // the catch skips the item.
                instances.add(new ProductInstance(item.getString("time"), item.optString("created", item.getString("time"))));
                // Taken from the first successfully read instance that has one, in input order
                // before sorting, not from the newest instance.
                if (issueTime == null) issueTime = item.optString("issue_time", null);
            } catch (Exception e) {
                // an instance without a readable time is skipped
            }
        }
        // Sorts in descending date order, so dates 1, 3 and 2 become 3, 2 and 1.
        Collections.sort(instances, (a, b) -> b.date.compareTo(a.date));
        if (limit > 0 && instances.size() > limit) {
            // Copies the head of the list so the result holds no view of the longer list. For
            // example, 10 instances with limit 4 keep the four newest.
            instances = new ArrayList<>(instances.subList(0, limit));
        }
        return issueTime == null ? new ProductInstanceArray(instances) : new ProductInstanceArray(instances, issueTime);
    }
}
