package com.bradanor.velocityweather.UI.LegendsBar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;

/**
 * The legends bar's pager; it tells which legend entry lies under a point of the screen.
 */
public class LegendsViewPager extends ViewPager {

    public LegendsViewPager(Context context) {
        super(context);
    }

    public LegendsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param x a screen x (raw, as the touches give it)
     * @return the entry of the current page's legend under x, null where there is none
     */
    @Nullable
    public Legend.LegendEntry getColor(int x) {
        if (!(getAdapter() instanceof LegendsPagerAdapter)) return null;
        LegendsPagerAdapter.LegendPage page = ((LegendsPagerAdapter) getAdapter()).getPage(getCurrentItem());
        if (page == null) return null;
        int[] location = new int[2];
        page.getLocationOnScreen(location);
        return page.entryAt(x - location[0]);
    }
}
