package com.bradanor.velocityweather.UI.LegendsBar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;

import java.util.List;

/** The legends' pager; tells which legend entry lies under a screen x on the current page. */
public class LegendsViewPager extends ViewPager {
    public LegendsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Nullable
    public Legend.LegendEntry getColor(int x) {
        LegendItem item = getAdapter() instanceof LegendsPagerAdapter ? ((LegendsPagerAdapter) getAdapter()).getLegend(getCurrentItem()) : null;
        if (item == null || getWidth() == 0) return null;
        int[] location = new int[2];
        getLocationOnScreen(location);
        List<Legend.LegendEntry> entries = item.getLegend().palettes.get(0).items;
        int index = (x - location[0]) * entries.size() / getWidth();
        return index >= 0 && index < entries.size() ? entries.get(index) : null;
    }
}
