/*
 * Feeds a ViewPager with legend pages built on demand. setLegends replaces the item list and the
 * trio codes. instantiateItem makes a LegendPage for a position and records it in pages, and
 * getPage lets callers reach a page once made, for instance to call entryAt. Because
 * getItemPosition always answers POSITION_NONE, notifyDataSetChanged makes the pager destroy and
 * rebuild every page.
 */
package com.bradanor.velocityweather.UI.LegendsBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * One page per legend: its title over its colour bar. A legend whose code is a trio code shows
 * each of its palettes in its own third of the bar; any other runs all its entries along one bar.
 */
public class LegendsPagerAdapter extends PagerAdapter {
    private final List<LegendItem> items = new ArrayList<>();
    private final List<String> trioCodes = new ArrayList<>();
    private final List<LegendPage> pages = new ArrayList<>();

    /**
     * Page order is the set's iteration order. The pager is not notified here; as with any
     * PagerAdapter, the caller calls notifyDataSetChanged after the count changes.
     */
    public void setLegends(Set<LegendItem> legends, List<String> trioLegendCodes) {
        clearLegends();
        items.addAll(legends);
        trioCodes.addAll(trioLegendCodes);
    }

    public void clearLegends() {
        items.clear();
        trioCodes.clear();
        pages.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        while (pages.size() <= position) pages.add(null);
        LegendItem item = items.get(position);
        // Trio mode is chosen by an exact match of the product code against the trio list.
        LegendPage page = new LegendPage(container.getContext(), item, trioCodes.contains(item.getProductCode()));
        pages.set(position, page);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    /**
     * The page shown at a position, null while it is not made.
     */
    @Nullable
    LegendPage getPage(int position) {
        return position < pages.size() ? pages.get(position) : null;
    }

    /**
     * A legend's page: its title and its bar, split into equal sections, each split into equal
     * entries.
     */
    static class LegendPage extends View {
        private final LegendItem item;
        private final List<List<Legend.LegendEntry>> sections = new ArrayList<>();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        LegendPage(Context context, LegendItem item, boolean trio) {
            super(context);
            this.item = item;
            List<Legend.LegendEntry> all = new ArrayList<>();
            for (Legend.LegendPalette palette : item.getLegend().palettes) {
                // In trio mode each palette gets its own section; otherwise all entries, in
                // palette order, share one section.
                if (trio) sections.add(palette.items);
                else all.addAll(palette.items);
            }
            if (!trio) sections.add(all);
            paint.setTextSize(12 * getResources().getDisplayMetrics().density);
        }

        /**
         * The entry under x, in this view's coordinates; null outside the bar.
         */
        @Nullable
        Legend.LegendEntry entryAt(float x) {
            // With a zero width every x already fails the range test, and the explicit check also
            // guards the division below.
            if (x < 0 || x >= getWidth() || getWidth() == 0) return null;
            float sectionWidth = (float) getWidth() / sections.size();
            List<Legend.LegendEntry> section = sections.get((int) (x / sectionWidth));
            float entryWidth = sectionWidth / section.size();
            // For example, a width of 300 with three sections of 5 entries gives sections 100 wide
            // and entries 20 wide. x = 230 then picks section 2, and (230 % 100) / 20 = 1 picks
            // entry 1. Math.min keeps float rounding at the right edge inside the list.
            return section.get(Math.min(section.size() - 1, (int) ((x % sectionWidth) / entryWidth)));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The bar fills the lower half of the view and the title the upper half.
            float barTop = getHeight() / 2f;
            float sectionWidth = (float) getWidth() / sections.size();
            for (int s = 0; s < sections.size(); s++) {
                List<Legend.LegendEntry> section = sections.get(s);
                float entryWidth = sectionWidth / section.size();
                for (int e = 0; e < section.size(); e++) {
                    paint.setColor(section.get(e).color);
                    // Sections and entries are laid out left to right with the same widths entryAt
                    // uses, so a touch maps to the entry drawn under it.
                    float left = s * sectionWidth + e * entryWidth;
                    canvas.drawRect(left, barTop, left + entryWidth, getHeight(), paint);
                }
            }
            paint.setColor(Color.BLACK);
            String title = item.getTitle() != null ? item.getTitle() : item.getProductCode();
            // The baseline is lifted by the font descent plus 2 px so descenders end above the
            // bar; the text starts 4 px from the left.
            canvas.drawText(title, 4, barTop - paint.descent() - 2, paint);
        }
    }
}
