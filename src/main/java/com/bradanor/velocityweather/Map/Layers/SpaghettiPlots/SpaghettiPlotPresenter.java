/*
 * Draws one spaghetti plot by giving each of its models its own SpaghettiPlotModelPresenter, all
 * sharing the same layer and z-index. Select and deselect calls are passed to every model
 * presenter, and each one decides by marker title whether the call applies to it. Point clicks
 * from any model come back through this class to its own listener, with the model attached.
 */
package com.bradanor.velocityweather.Map.Layers.SpaghettiPlots;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlot;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotModel;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotPoint;
import com.bradanor.velocityweather.Map.Layer;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class SpaghettiPlotPresenter implements SpaghettiPlotModelPresenter.OnSpaghettiPlotModelPointClickListener {

  public interface OnSpaghettiPlotModelClickListener {
    void onSpaghettiPlotModelClick(SpaghettiPlotPresenter spaghettiPlotPresenter, SpaghettiPlotModel spaghettiPlotModel, SpaghettiPlotPoint spaghettiPlotPoint);
  }

  private float zIndex = 0.0f;
  /**
   * One presenter per model of the current plot, in the order of spaghettiPlot.models.
   */
  private List<SpaghettiPlotModelPresenter> modelPresenters;
  @Nullable private SpaghettiPlot spaghettiPlot;
  private Context context;
  private Layer layer;
  @Nullable private OnSpaghettiPlotModelClickListener clickListener;

  public SpaghettiPlotPresenter(Context context, Layer layer, float zIndex) {
    this.context = context;
    this.modelPresenters = new ArrayList<>();
    this.layer= layer;
    this.zIndex = zIndex;
  }

  /**
   * Each presenter gets this class as its listener before drawing. Calling again without
   * removeSpaghettiPlot appends to the existing presenters rather than replacing them.
   */
  public void presentSpaghettiPlot(SpaghettiPlot spaghettiPlot) {
    this.spaghettiPlot = spaghettiPlot;

    for (SpaghettiPlotModel model : spaghettiPlot.models) {
      SpaghettiPlotModelPresenter preso = new SpaghettiPlotModelPresenter(context, layer, zIndex);
      preso.setPointClickListener(this);
      preso.presentSpaghettiPlotModel(model);
      modelPresenters.add(preso);
    }
  }

  public void removeSpaghettiPlot() {
    for (SpaghettiPlotModelPresenter model : modelPresenters) {
      // The listener is detached before removal, and the list is cleared afterwards so later
      // select calls reach no presenter.
      model.setPointClickListener(null);
      model.removeSpaghettiPlotModel();
    }
    modelPresenters.clear();
  }

  /**
   * SpaghettiPlotModelPresenter.OnSpaghettiPlotModelPointClickListener impl
   * @param spaghettiPlotModelPresenter the presenter of the clicked model
   * @param spaghettiPlotPoint the clicked point
   */
  @Override
  public void onSpaghettiPlotModelPointClick(SpaghettiPlotModelPresenter spaghettiPlotModelPresenter, SpaghettiPlotPoint spaghettiPlotPoint) {
    if (clickListener != null) {
      // Adds the model from the reporting presenter, so listeners above know which track was
      // clicked.
      clickListener.onSpaghettiPlotModelClick(this, spaghettiPlotModelPresenter.getModel(), spaghettiPlotPoint);
    }
  }

  /**
   * Selects the Marker passed in only if we are contained by it.
   * @param markerSelected the Marker to attempt to highlight.
   */
  void selectMarker(@NonNull Marker markerSelected) {
    // Every model presenter receives the marker; only the one whose model code matches the marker
    // title reacts.
    for (SpaghettiPlotModelPresenter preso : modelPresenters) {
      preso.onSelectMarker(markerSelected);
    }
  }

  /**
   * Deselects the Marker passed in only if we are contained by it.
   * @param markerDeselected the Marker to attempt to deselect.
   */
  void deselectMarker(@NonNull Marker markerDeselected) {
    for (SpaghettiPlotModelPresenter preso : modelPresenters) {
      preso.onDeselect(markerDeselected);
    }
  }

  @Nullable
  public SpaghettiPlot getSpaghettiPlot() {
    return spaghettiPlot;
  }

  public void setOnModelClickListener(OnSpaghettiPlotModelClickListener clickListener) {
    this.clickListener = clickListener;
  }

}
