package com.bradanor.velocityweather.Utilities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.ProductInstance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class ProductInstanceHelper
{
    /**
     * Returns the instance closest to date, or null when it is outside both the tolerance window
     * and the earliest-to-latest span, or when there are no instances (not loaded, or failed to
     * load). Threshold is in minutes: 2.5 gives 150 000 ms.
     */
    @Nullable
    public static ProductInstance getNearest(@NonNull List<ProductInstance> instances, @NonNull Date date, float tokenRequestMinThreshold)
    {
        if (CollectionUtils.isEmpty(instances)) return null;

        // Copies so the caller's list order is left untouched by both sorts.
        ArrayList<ProductInstance> distanceList = new ArrayList<ProductInstance>(instances);
        ArrayList<ProductInstance> timeList = new ArrayList<ProductInstance>(instances);

        // sort closest first
        Collections.sort(distanceList, (o1, o2) -> ProductInstanceHelper.compareByDistance(date, o1, o2));

        // sort earliest first
        Collections.sort(timeList, (o1, o2) -> ProductInstanceHelper.compareByTime(o1, o2));

        final ProductInstance nearest = CollectionUtils.getFirst(distanceList);
        final ProductInstance earliest = CollectionUtils.getFirst(timeList);
        final ProductInstance latest = CollectionUtils.getLast(timeList);

        final Date earlyInstance = earliest.date;
        final Date lateInstance  = latest.date;
        final int earlyResult = date.compareTo(earlyInstance);
        final int lateResult  = date.compareTo(lateInstance);

        // if the nearest datetime is within tolerance, or the date lies between the earliest and latest datetimes, then it's a match
        final boolean matchesDate = Math.abs(nearest.date.getTime() - date.getTime()) <= (tokenRequestMinThreshold * 60) * 1000;

        // A date inside the span matches even when the nearest instance is far from it, e.g. a gap
        // of hours between two frames.
        if (matchesDate || (earlyResult >= 0 && lateResult <= 0)) return nearest;

        return null;
    }

    private static int compareByDistance(@NonNull Date date, ProductInstance o1, ProductInstance o2)
    {
        // The distance is the absolute time between an instance and date, on either side of it.
        return Long.compare(Math.abs(Duration.between(o1.date, date)), Math.abs(Duration.between(o2.date, date)));
    }

    private static int compareByTime(ProductInstance o1, ProductInstance o2)
    {
        return o1.date.compareTo(o2.date);
    }
}
