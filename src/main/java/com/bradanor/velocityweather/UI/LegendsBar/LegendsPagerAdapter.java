package com.bradanor.velocityweather.UI.LegendsBar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** One page a legend: its title over a strip of its colours, with the first and last values (a trio legend: one strip a palette). */
public class LegendsPagerAdapter extends PagerAdapter {
    private final List<LegendItem> legends = new ArrayList<>();
    private List<String> trioCodes = new ArrayList<>();

    public void setLegends(Set<LegendItem> items, List<String> trioCodes) {
        legends.clear();
        legends.addAll(items);
        this.trioCodes = trioCodes;
    }

    public void clearLegends() {
        legends.clear();
    }

    LegendItem getLegend(int position) {
        return position >= 0 && position < legends.size() ? legends.get(position) : null;
    }

    @Override
    public int getCount() {
        return legends.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LegendItem item = legends.get(position);
        LinearLayout page = new LinearLayout(container.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(container.getContext());
        title.setTextColor(Color.WHITE);
        title.setText(item.getTitle() != null ? item.getTitle() : item.getProductCode());
        page.addView(title);
        List<Legend.LegendPalette> palettes = item.getLegend().palettes;
        boolean trio = trioCodes.contains(item.getProductCode());
        for (int p = 0; p < (trio ? palettes.size() : 1); p++) {
            List<Legend.LegendEntry> entries = palettes.get(p).items;
            LinearLayout strip = new LinearLayout(container.getContext());
            for (Legend.LegendEntry entry : entries) {
                View swatch = new View(container.getContext());
                swatch.setBackgroundColor(entry.color);
                strip.addView(swatch, new LinearLayout.LayoutParams(0, 12, 1));
            }
            page.addView(strip, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 12));
            TextView range = new TextView(container.getContext());
            range.setTextColor(Color.WHITE);
            range.setGravity(Gravity.CENTER_HORIZONTAL);
            range.setText(entries.get(0).value + " … " + entries.get(entries.size() - 1).value);
            page.addView(range);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
