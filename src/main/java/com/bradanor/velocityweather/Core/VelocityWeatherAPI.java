/*
 * Holds the eleven API method groups in static final fields and returns them through static
 * accessors. Every caller of one accessor gets the same object, so any state a group keeps is
 * shared by the whole app. Nothing here is lazy per group: touching any accessor builds all of
 * them.
 */
package com.bradanor.velocityweather.Core;

import com.bradanor.velocityweather.Core.Methods.APIAstronomy;
import com.bradanor.velocityweather.Core.Methods.APIGeocode;
import com.bradanor.velocityweather.Core.Methods.APIMarineZone;
import com.bradanor.velocityweather.Core.Methods.APIMiscellaneous;
import com.bradanor.velocityweather.Core.Methods.APINWSAlerts;
import com.bradanor.velocityweather.Core.Methods.APIObservation;
import com.bradanor.velocityweather.Core.Methods.APIPointForecast;
import com.bradanor.velocityweather.Core.Methods.APIPointQuery;
import com.bradanor.velocityweather.Core.Methods.APIShearMarkers;
import com.bradanor.velocityweather.Core.Methods.APIStormVectors;
import com.bradanor.velocityweather.Core.Methods.APITropical;

/**
 * The SDK's entry point: one shared instance of each API method group.
 */
public final class VelocityWeatherAPI
{
    /**
     * All eleven instances are built together during class initialization. The JVM runs it once,
     * on the first call to any accessor, and the final fields are then visible to every thread
     * without extra synchronization.
     */
    private static final APIAstronomy astronomy = new APIAstronomy();
    private static final APIGeocode geocode = new APIGeocode();
    private static final APIMarineZone marineZone = new APIMarineZone();
    private static final APIMiscellaneous miscellaneous = new APIMiscellaneous();
    private static final APINWSAlerts nwsAlerts = new APINWSAlerts();
    private static final APIObservation observation = new APIObservation();
    private static final APIPointForecast pointForecast = new APIPointForecast();
    private static final APIPointQuery pointQuery = new APIPointQuery();
    private static final APIShearMarkers shearMarkers = new APIShearMarkers();
    private static final APIStormVectors stormVectors = new APIStormVectors();
    private static final APITropical tropical = new APITropical();

    /**
     * Private, so the class is only a holder of the static accessors and is never instantiated.
     */
    private VelocityWeatherAPI() { }

    /**
     * Each accessor returns the same instance on every call rather than a new one, so callers need
     * not keep their own reference.
     */
    public static APIAstronomy astronomy() { return astronomy; }

    public static APIGeocode geocode() { return geocode; }

    public static APIMarineZone marineZone() { return marineZone; }

    public static APIMiscellaneous miscellaneous() { return miscellaneous; }

    public static APINWSAlerts nwsAlerts() { return nwsAlerts; }

    public static APIObservation observation() { return observation; }

    public static APIPointForecast pointForecast() { return pointForecast; }

    public static APIPointQuery pointQuery() { return pointQuery; }

    public static APIShearMarkers shearMarkers() { return shearMarkers; }

    public static APIStormVectors stormVectors() { return stormVectors; }

    public static APITropical tropical() { return tropical; }
}
