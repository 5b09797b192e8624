// Part of the weather API stand-in (see WeatherApiServer): one family of endpoints.
package com.bradanor.weatherapi;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public interface Endpoint {

    /** First path segments of unsigned paths; any other first segment is an access key. */
    Set<String> ROOTS = new HashSet<>(Arrays.asList("reports", "point", "meta", "tms", "legends", "styles"));

    /** Answers the call (setting its status and body) and returns true, or false if the path isn't its. */
    boolean answer(Call call) throws Exception;
}
