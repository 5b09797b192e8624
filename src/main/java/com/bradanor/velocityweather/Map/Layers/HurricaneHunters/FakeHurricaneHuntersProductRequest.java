package com.bradanor.velocityweather.Map.Layers.HurricaneHunters;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunterArray;
import com.bradanor.velocityweather.Core.Parsers.Tropical.HurricaneHunterParser;
import com.bradanor.velocityweather.Core.Parsers.Tropical.TropicalCycloneConeParser;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Utilities.FileHelper;
import com.bradanor.velocityweather.Utilities.JsonHelper;

import org.json.JSONArray;

/***
 * This class returns a mock HurricaneHunterArray for testing.
 */
public class FakeHurricaneHuntersProductRequest extends TextProductRequest<HurricaneHunterArray>
{
    /**
     * Constructor
     *
     * @param maxAge Ignored by this fake request.
     */
    public FakeHurricaneHuntersProductRequest(int maxAge)
    {
        // The base request is built with a tropical cyclone cone parser, but executeAsync below
        // never uses it; it parses with its own HurricaneHunterParser.
        super("tropicalCyclone", null, new TropicalCycloneConeParser());
    }

    /**
     * Loads the Hurricane Hunters from a bundled JSON file and sends the result to the callback.
     *
     * @param callback The callback to receive notification of success or failure.
     */
    @Override
    public void executeAsync(@NonNull APICallback<HurricaneHunterArray> callback)
    {
        // Runs synchronously on the caller's thread, so the callback fires before executeAsync
        // returns.
        HurricaneHunterParser parser = new HurricaneHunterParser();
        JSONArray jsonArray = JsonHelper.recursiveArrayForKey(FileHelper.getJSONDataFromFile("FakeHurricaneHunter.json"), "data");
        HurricaneHunterArray result = parser.parse(jsonArray);
        // An empty parse result is reported as an error rather than delivered, so callers only
        // ever see a non-empty array on success.
        if (result.size() > 0)
            callback.onResponse(result);
        else
            callback.onError(new Error("Hurricane hunters loading failed"));
    }

    /**
     * Cancels the pending request
     */
    @Override
    public void cancel()
    {
    }
}
