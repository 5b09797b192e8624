// Stand-in for the WSI map SDK (not served; a map renderer): the time a local radar's sweep arm takes for one turn.
package com.wsi.mapsdk.radar;

public class SweepArmSpeed {
    public final long millisPerTurn;

    public SweepArmSpeed(long millisPerTurn) {
        this.millisPerTurn = millisPerTurn;
    }
}
