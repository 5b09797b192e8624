package com.bradanor.velocityweather.UI.LegendsBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArraySet;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;
import com.bradanor.velocityweather.Utilities.CollectionUtils;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Set;

public class LegendsBar implements LegendsBarContract.Presenter{
    /**
     * Uniqueness comes from the containsLegend checks on product code, not from the set itself.
     */
    private Set<LegendItem> legends = new ArraySet<>();

    @Nullable
    private LegendsBarContract.View view;

    @NonNull
    private LegendsBarContract.Model model;

    public LegendsBar(@NonNull LegendsBarContract.Model model){
        this.model = Preconditions.checkNotNull(model, "model cannot be null!");
    }

    @Override
    public void start() {

    }

    @Override
    public void attachView(@NonNull LegendsBarContract.View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    /**
     * Adds a legend to the collection of legends and refresh view
     * @param title can be null
     * @param productCode cannot be null
     * @param productConfig cannot be null
     */
    public void addLegend(@Nullable final String title, @NonNull final String productCode, @NonNull final String productConfig) {
        Preconditions.checkNotNull(productCode, "productCode cannot be null");
        Preconditions.checkNotNull(productConfig, "productConfig cannot be null");

        // This check happens before the asynchronous load. Two quick calls with the same code can
        // both fetch, and the second add is stopped by the check in the overload.
        if(containsLegend(productCode)) {
            return;
        }

        model.getLegend(productCode, productConfig, new LegendsBarContract.LegendLoaderCallback() {
                @Override
                public void onLegendLoaded(@NonNull Legend legend) {
                    addLegend(title, productCode, productConfig, legend);
                }

                @Override
                public void onDataNotAvailable() {

                }
        });
    }

    /**
     * Adds a legend to the collection of legends and refresh view
     * @param title can be null
     * @param productCode cannot be null
     * @param productConfig cannot be null
     */
    public void addLegend(@Nullable String title, @NonNull String productCode,
                          @NonNull String productConfig, @NonNull Legend legend) {
        Preconditions.checkNotNull(productCode, "productCode cannot be null");
        Preconditions.checkNotNull(productConfig, "productConfig cannot be null");
        Preconditions.checkNotNull(legend, "legend cannot be null");

        // The first item added for a product code wins; later titles or configs for that code are
        // ignored.
        if(containsLegend(productCode)) {
            return;
        }

        LegendItem item = new LegendItem(title, productCode, productConfig, legend);
        legends.add(item);
        refreshView();
    }

    /**
     * Removes a legend from the collection of legends and refresh view
     * @param productCode cannot be null
     */
    public void removeLegend(@NonNull String productCode){
        Preconditions.checkNotNull(productCode, "productCode cannot be null");

        // Removes at most one item and stops right after, so removing during iteration never
        // continues the loop. An unknown code still refreshes the view.
        for(LegendItem item : legends){
            if(item.getProductCode().equals(productCode)){
                legends.remove(item);
                break;
            }
        }
        refreshView();
    }

    /**
     * Clears the collection of legends and refresh view
     */
    public void removeLegends(){
        legends.clear();
        refreshView();
    }

    /**
     * Gets the amount of legends
     */
    public int getCountLegends(){
        return legends.size();
    }

    /**
     * Check if the legend is already added in the collection
     * @param productCode cannot be null
     * @return true if legend collection contains the product code, false otherwise
     */
    public boolean containsLegend(@NonNull String productCode){
        for(LegendItem item : legends){
            if(item.getProductCode().equals(productCode)){
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing while detached; the next change after attachView repaints.
     */
    private void refreshView() {
        if(view == null) {
            return;
        }

        if(CollectionUtils.notEmpty(legends)) {
            view.showLegends(legends);
        } else {
            view.showEmptyLegendsBar();
        }
    }
}
