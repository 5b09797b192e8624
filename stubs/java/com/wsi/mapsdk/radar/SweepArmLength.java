// Stand-in for the WSI map SDK (not served; a map renderer): a local radar's sweep arm length in km.
package com.wsi.mapsdk.radar;

public class SweepArmLength {
    public final int km;

    public SweepArmLength(int km) {
        this.km = km;
    }
}
