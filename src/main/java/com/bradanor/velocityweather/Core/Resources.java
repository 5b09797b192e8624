package com.bradanor.velocityweather.Core;

import com.bradanor.velocityweather.Core.Models.StormVectors.StormVector;
import com.bradanor.velocityweather.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Colour tables of the SDK. alertColors maps an NWS alert code to its ARGB stroke colour; a code
 * missing here leaves the polygon's colour 0.
 */
public class Resources
{
    public static Map<String, Integer> alertColors = new HashMap<>();

    static
    {
        alertColors.put("TO.W", 0xFFFF0000);   // tornado warning
        alertColors.put("TO.A", 0xFFFFFF00);   // tornado watch
        alertColors.put("SV.W", 0xFFFFA500);   // severe thunderstorm warning
        alertColors.put("SV.A", 0xFFDB7093);   // severe thunderstorm watch
        alertColors.put("FF.W", 0xFF8B0000);   // flash flood warning
        alertColors.put("FA.W", 0xFF00FF00);   // flood warning
        alertColors.put("WS.W", 0xFFFF69B4);   // winter storm warning
        alertColors.put("HT.Y", 0xFFFF7F50);   // heat advisory
        alertColors.put("MA.W", 0xFF00BFFF);   // special marine warning
    }

    /**
     * Track colours by tropical classification value.
     */
    public static Map<String, Integer> hurricaneColors = new HashMap<>();

    /**
     * Fan and icon colours by StormVector type.
     */
    public static Map<String, Integer> vectorColors = new HashMap<>();

    static
    {
        hurricaneColors.put("TD", 0xFF00A0FF);   // tropical depression
        hurricaneColors.put("TS", 0xFF00C800);   // tropical storm
        hurricaneColors.put("H1", 0xFFFFFF00);   // hurricane categories 1 to 5
        hurricaneColors.put("H2", 0xFFFFC000);
        hurricaneColors.put("H3", 0xFFFF8000);
        hurricaneColors.put("H4", 0xFFFF0000);
        hurricaneColors.put("H5", 0xFFC000C0);

        vectorColors.put(StormVector.STORM, 0xFF00C800);
        vectorColors.put(StormVector.HAIL, 0xFF00FFFF);
        vectorColors.put(StormVector.SEVEREHAIL, 0xFF0080FF);
        vectorColors.put(StormVector.EXTREMEHAIL, 0xFF0000FF);
        vectorColors.put(StormVector.NWSHAIL, 0xFF8080FF);
        vectorColors.put(StormVector.HIGHWINDS, 0xFFFFA500);
        vectorColors.put(StormVector.MESO, 0xFFFFFF00);
        vectorColors.put(StormVector.TVS, 0xFFFF00FF);
        vectorColors.put(StormVector.TORNADOLOW, 0xFFFF8080);
        vectorColors.put(StormVector.TORNADOHIGH, 0xFFFF0000);
    }

    // Map icons: plain placeholder drawables.

    public static int getBuoyImageId() { return R.drawable.wm_buoy; }

    public static int getShipImageId() { return R.drawable.wm_ship; }

    public static int getCompassImageId() { return R.drawable.wm_compass; }

    public static int getFollowImageId() { return R.drawable.wm_follow; }

    public static int getHunterAirplaneImageId() { return R.drawable.wm_hunter_airplane; }

    public static int getHunterCirclesImageId() { return R.drawable.wm_hunter_circles; }

    public static int getPositiveLightningStrikeImageId() { return R.drawable.wm_lightning_positive; }

    public static int getNegativeLightningStrikeImageId() { return R.drawable.wm_lightning_negative; }

    public static int getSheerMarkerUpperImageId() { return R.drawable.wm_shear_upper; }

    public static int getSheerMarkerLowerImageId() { return R.drawable.wm_shear_lower; }

    /**
     * The condition icon: one for day and one for night, whatever the weather code.
     */
    public static int getConditionImageId(String code, boolean daylight)
    {
        return daylight ? R.drawable.wm_condition_day : R.drawable.wm_condition_night;
    }

    /**
     * The icon of a local storm report type (TORNADO, HAIL, FLOOD, SNOW, TSTM WND DMG); others
     * share one.
     */
    public static int getLSRMapImageId(String type)
    {
        String kind = type == null ? "" : type.toUpperCase(Locale.US);
        if (kind.contains("TORNADO")) return R.drawable.wm_lsr_tornado;
        if (kind.contains("HAIL")) return R.drawable.wm_lsr_hail;
        if (kind.contains("FLOOD")) return R.drawable.wm_lsr_flood;
        if (kind.contains("SNOW")) return R.drawable.wm_lsr_snow;
        if (kind.contains("WND") || kind.contains("WIND")) return R.drawable.wm_lsr_wind;
        return R.drawable.wm_lsr_other;
    }

    /**
     * The track point icon of a classification value: depression (TD), storm (TS) or hurricane.
     */
    public static int getTropicalBaseImageId(String classificationValue)
    {
        if ("TD".equals(classificationValue)) return R.drawable.wm_tropical_base_depression;
        if ("TS".equals(classificationValue)) return R.drawable.wm_tropical_base_storm;
        return R.drawable.wm_tropical_base_hurricane;
    }

    public static int getTropicalFanImageId(String classificationValue)
    {
        if ("TD".equals(classificationValue)) return R.drawable.wm_tropical_fan_depression;
        if ("TS".equals(classificationValue)) return R.drawable.wm_tropical_fan_storm;
        return R.drawable.wm_tropical_fan_hurricane;
    }
}
