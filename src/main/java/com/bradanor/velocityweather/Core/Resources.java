package com.bradanor.velocityweather.Core;

import java.util.HashMap;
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
}
