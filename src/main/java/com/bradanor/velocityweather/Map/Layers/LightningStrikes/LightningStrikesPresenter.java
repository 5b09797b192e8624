/*
 * Keeps the map markers for a set of lightning strikes in step with the latest list.
 * presentLightningStrikes first removes markers whose strike is no longer in the list, then adds
 * markers for strikes whose coordinate has no marker yet, so repeated lists change only what
 * differs. removeLightningStrikes clears them all. Markers are created through the owning layer
 * and tracked in a map from marker to strike.
 */
package com.bradanor.velocityweather.Map.Layers.LightningStrikes;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.LightningStrike;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerException;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @hide
 */
public class LightningStrikesPresenter implements LightningStrikesContract.Presenter {

    /**
     * Maps each marker to the strike it shows; the only record of which markers this presenter
     * owns.
     */
    private Map<Marker, LightningStrike> markers = new ConcurrentHashMap<>();
    private BitmapDescriptor positiveIcon;
    private BitmapDescriptor negativeIcon;
    private float zIndex;
    private Layer layer;

    public LightningStrikesPresenter(Context context, Layer layer, float zIndex) {
        this.zIndex = 0;
        // Both icons are built once here and shared by every marker.
        positiveIcon = LightningStrikeIcons.createPositiveIcon(context);
        negativeIcon = LightningStrikeIcons.createNegativeIcon(context);
        this.layer = layer;
        this.zIndex = zIndex;
    }

    @Override
    public void presentLightningStrikes(List<LightningStrike> strikes) {
        // Entries to remove are collected first and removed after the loop.
        List<Map.Entry<Marker, LightningStrike>> markersToBeRemoved = new ArrayList<>();
        for (Map.Entry<Marker, LightningStrike> kvp : markers.entrySet()) {
            // Removal matches with the list's contains, that is LightningStrike.equals, not by
            // coordinate.
            if (strikes.contains(kvp.getValue()) == false) {
                markersToBeRemoved.add(kvp);
            }
        }
        for (Map.Entry<Marker, LightningStrike> marker : markersToBeRemoved) {
            layer.removeMarker(marker.getKey());
            markers.remove(marker.getKey());
        }
        List<LightningStrike> strikesToBeAdded = new ArrayList<>();
        for (LightningStrike strike : strikes) {
            boolean existMarker = false;
            for (Map.Entry<Marker, LightningStrike> kvp : markers.entrySet()) {
                // Adding matches by coordinate only, against markers that existed before this
                // call: if the new list holds two strikes at one fresh coordinate, both are queued
                // and both get a marker.
                if (kvp.getValue().coordinate.equals(strike.coordinate)) {
                    existMarker = true;
                    break;
                }
            }
            if (!existMarker) {
                strikesToBeAdded.add(strike);
            }
        }
        addMarkers(strikesToBeAdded, true);
    }

    @Override
    public void removeLightningStrikes() {
        // Each marker leaves the layer before the map is emptied.
        for (Marker marker : markers.keySet()) {
            layer.removeMarker(marker);
        }
        markers.clear();
    }

    private List<Marker> addMarkers(@NonNull List<LightningStrike> strikes, boolean isAnimation) {
        List<Marker> result = new ArrayList<>();
        for (LightningStrike strike : strikes) {
            try {
                Marker marker = addMarker(strike, false);
                result.add(marker);
            } catch (LayerException e) {
                // A strike whose marker cannot be added is skipped and the rest are still drawn.
                e.printStackTrace();
            }
        }
        return result;
    }

    private Marker addMarker(LightningStrike strike, boolean isAnimation) throws LayerException {
        // Only a strictly positive intensity gets the positive icon; zero and negative intensity
        // get the negative icon.
        BitmapDescriptor icon = strike.intensity > 0 ? positiveIcon : negativeIcon;
        MarkerOptions options = new MarkerOptions().position(strike.coordinate).icon(icon).zIndex(zIndex);

        Marker marker = layer.addMarker(options);
        markers.put(marker, strike);
        return marker;
    }

}
