/*
 * Supplies tropical cyclone data from two bundled JSON files rather than a network request: one
 * file holds cone forecasts and the other track histories. The "data" array of each file is
 * parsed, and the two results are merged by storm name into cyclones. The callback gets them
 * before executeAsync returns, on the calling thread. If either array is missing, the callback
 * gets an error instead, and cancel has nothing to stop.
 */
package com.bradanor.velocityweather.Map.Layers.TropicalCyclones;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalConeForecast;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalConeForecastArray;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclone;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCycloneArray;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalHistory;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalHistoryArray;
import com.bradanor.velocityweather.Core.Parsers.Tropical.TropicalCycloneConeParser;
import com.bradanor.velocityweather.Core.Parsers.Tropical.TropicalCycloneHistoryParser;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Utilities.FileHelper;
import com.bradanor.velocityweather.Utilities.JsonHelper;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FakeTropicalCycloneProductRequest extends TextProductRequest<TropicalCycloneArray>
{
    public FakeTropicalCycloneProductRequest(int id)
    {
        super( "tropicalCyclone", null, new TropicalCycloneConeParser() );
    }

    @Override
    public void executeAsync(@NonNull APICallback<TropicalCycloneArray> callback)
    {
        final TropicalCycloneConeParser coneParser = new TropicalCycloneConeParser();
        // Both files are read and parsed on every call, and nothing is kept between calls.
        JSONObject coneJSONInfo = FileHelper.getJSONDataFromFile( "FakeTropicalCones.json" );
        TropicalConeForecastArray cones = null;
        // If the "data" array is not found, cones stays null, and that leads to the error callback
        // below.
        JSONArray coneFeaturesJSONArray = JsonHelper.recursiveArrayForKey( coneJSONInfo, "data" );
        if(coneFeaturesJSONArray != null)
            cones = coneParser.parse( coneFeaturesJSONArray );

        final TropicalCycloneHistoryParser historyParser = new TropicalCycloneHistoryParser();
        JSONObject historyJSONInfo = FileHelper.getJSONDataFromFile( "FakeTropicalHistories.json" );
        TropicalHistoryArray historys = null;
        JSONArray historyFeaturesJSONArray = JsonHelper.recursiveArrayForKey( historyJSONInfo, "data" );
        if(historyFeaturesJSONArray != null)
            historys = historyParser.parse( historyFeaturesJSONArray );

        // Both sources must load; a single file on its own is reported as a failure, not as a
        // partial list.
        if( cones != null && historys != null )
            callback.onResponse( buildCyclones(cones, historys) );
        else
            callback.onError( new Error("Tropical cyclone loading failed") );
    }

    @Override
    public void cancel()
    {

    }

    @NonNull
    private TropicalCycloneArray buildCyclones(@NonNull TropicalConeForecastArray cones, @NonNull TropicalHistoryArray histories)
    {
        // These checks restate the non-null contract; executeAsync only calls this method after
        // testing both values for null.
        Preconditions.checkNotNull(cones, "cones cannot be null");
        Preconditions.checkNotNull(histories, "histories cannot be null");

        final TropicalCycloneArray tropicalCyclones = new TropicalCycloneArray();

        // Names from both sources are combined, each once: a storm present in both files is one
        // cyclone.
        final List<String> names = new ArrayList<>();
        // Names keep their first-seen order, cones before histories: cones A, B and histories B, C
        // give A, B, C.
        for(TropicalConeForecast forecast: cones)
            if(!names.contains(forecast.name))
                names.add(forecast.name);
        for(TropicalHistory history: histories)
            if(!names.contains(history.name))
                names.add(history.name);

        for(String name: names)
        {
            TropicalConeForecast coneForecast = cones.getTropicalConeForecast(name);
            TropicalHistory history = histories.getTropicalConeForecast(name);
            // Continuing the example, A becomes a cone-only cyclone, B combines its history and
            // its cone, and C is history-only.
            if(coneForecast != null && history != null)
                tropicalCyclones.add(new TropicalCyclone(history, coneForecast));
            else if(coneForecast != null)
                tropicalCyclones.add(new TropicalCyclone(coneForecast));
            else if(history != null)
                tropicalCyclones.add(new TropicalCyclone(history));
        }

        return tropicalCyclones;
    }
}
