/*
 * Wraps one Ship as a clustering item. Its position is read from the ship's coordinate once, at
 * construction, and title and snippet are always empty strings.
 */
package com.bradanor.velocityweather.Map.Layers.Ships;

import com.bradanor.velocityweather.Core.Models.Observation.Ship;
import com.bradanor.velocityweather.Utilities.clustering.ClusterItem;
import com.google.android.gms.maps.model.LatLng;

final class ShipClusterItem implements ClusterItem {

    //region +++ Private Members +++

    private int index;
    private LatLng position;
    private Ship ship;

    //endregion

    //region +++ Properties +++

    @Override
    public LatLng getPosition() {
        return position;
    }
    @Override
    public String getTitle() {
        return "";
    }
    @Override
    public String getSnippet() {
        return "";
    }

    public Ship getShip() {
        return ship;
    }

    //endregion

    //region +++ Lifecycle +++

    ShipClusterItem(int index, Ship ship) {
        this.index = index;
        // Reassigning ship.coordinate later does not move the item, because the position was
        // copied here.
        this.position = ship.coordinate;
        this.ship = ship;
    }

    //endregion

}
