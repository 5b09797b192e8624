package com.bradanor.velocityweather.Core.Methods;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunterArray;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotArray;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalConeForecast;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalConeForecastArray;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclone;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCycloneArray;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalHistory;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalHistoryArray;
import com.bradanor.velocityweather.Core.Parsers.Tropical.HurricaneHunterParser;
import com.bradanor.velocityweather.Core.Parsers.Tropical.SpaghettiPlotParser;
import com.bradanor.velocityweather.Core.Parsers.Tropical.TropicalCycloneConeParser;
import com.bradanor.velocityweather.Core.Parsers.Tropical.TropicalCycloneHistoryParser;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.bradanor.velocityweather.Utilities.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Provides access to the Velocity Tropical API endpoints
 */
public class APITropical extends APIBase {

    /**
     * Creates a {@link TextProductRequest} for a {@link HurricaneHunterArray} from the Tropical Storm
     * Hunter Plane Reports endpoint
     *
     * @param maxAge Maximum age of the returned reports, must not be negative
     * @return A {@link TextProductRequest} to request Hurricane Hunter reports
     */
    public TextProductRequest<HurricaneHunterArray> getHurricaneHunters(@IntRange(from = 0) int maxAge) {
        return buildHurricaneHunterRequest(null, maxAge);
    }

    /**
     * Creates a {@link TextProductRequest} for a {@link SpaghettiPlotArray} from the Tropical Spaghetti
     * Plot endpoint
     *
     * @param maxAge Maximum age of the returned reports, must not be negative
     * @return A {@link TextProductRequest} to request Spaghetti Plot reports
     */
    public TextProductRequest<SpaghettiPlotArray> getSpaghettiPlots(@IntRange(from = 0) int maxAge) {
        return buildSpaghettiPlotRequest(null, maxAge);
    }

    /**
     * Creates a {@link TextProductRequest} for a {@link TropicalHistoryArray} from the Tropical Cyclone
     * Histories endpoint
     *
     * @param maxAge Maximum age of the returned reports, must not be negative
     * @return A {@link TextProductRequest} to request Tropical Cyclone History reports
     */
    public TextProductRequest<TropicalHistoryArray> getTropicalHistories(@IntRange(from = 0) int maxAge) {
        return buildTropicalHistoryRequest(null, maxAge);
    }

    /**
     * Creates a {@link TextProductRequest} for a {@link TropicalConeForecastArray} from the Tropical Cone
     * Forecast endpoint
     *
     * @param maxAge Maximum age of the returned reports, must not be negative
     * @return A {@link TextProductRequest} to request Tropical Cone Forecast reports
     */
    public TextProductRequest<TropicalConeForecastArray> getTropicalCones(@IntRange(from = 0) int maxAge) {
        return buildTropicalConeRequest(null, maxAge);
    }

    /**
     * Creates a {@link TextProductRequest} for a {@link TropicalCycloneArray} combining the Tropical
     * Cyclone Cone Forecast and History endpoints
     *
     * @param maxAge Maximum age of the returned reports, must not be negative
     * @return A {@link TextProductRequest} to request Tropical Cyclones
     */
    public TextProductRequest<TropicalCycloneArray> getTropicalCyclones(@IntRange(from = 0) int maxAge) {
        return buildTropicalCycloneRequest(null, maxAge);
    }

    /**
     * Creates a {@link TextProductRequest} for a {@link HurricaneHunterArray} from the United States Tropical Storm
     * Hunter Plane Reports endpoint
     *
     * @param maxAge Maximum age of the returned reports, must not be negative
     * @return A {@link TextProductRequest} to request Hurricane Hunter reports
     */
    public TextProductRequest<HurricaneHunterArray> getUSHurricaneHunters(@IntRange(from = 0) int maxAge) {
        return buildHurricaneHunterRequest("us", maxAge);
    }

    /**
     * Creates a {@link TextProductRequest} for a {@link SpaghettiPlotArray} from the United States Tropical Spaghetti
     * Plot endpoint
     *
     * @param maxAge Maximum age of the returned reports, must not be negative
     * @return A {@link TextProductRequest} to request Spaghetti Plot reports
     */
    public TextProductRequest<SpaghettiPlotArray> getUSSpaghettiPlots(@IntRange(from = 0) int maxAge) {
        return buildSpaghettiPlotRequest("us", maxAge);
    }

    /**
     * Creates a {@link TextProductRequest} for a {@link TropicalHistoryArray} from the United States Tropical Cyclone
     * Histories endpoint
     *
     * @param maxAge Maximum age of the returned reports, must not be negative
     * @return A {@link TextProductRequest} to request Tropical Cyclone History reports
     */
    public TextProductRequest<TropicalHistoryArray> getUSTropicalHistories(@IntRange(from = 0) int maxAge) {
        return buildTropicalHistoryRequest("us", maxAge);
    }

    /**
     * Creates a {@link TextProductRequest} for a {@link TropicalConeForecastArray} from the United States Tropical Cone
     * Forecast endpoint
     *
     * @param maxAge Maximum age of the returned reports, must not be negative
     * @return A {@link TextProductRequest} to request Tropical Cone Forecast reports
     */
    public TextProductRequest<TropicalConeForecastArray> getUSTropicalCones(@IntRange(from = 0) int maxAge) {
        return buildTropicalConeRequest("us", maxAge);
    }

    /**
     * Creates a {@link TextProductRequest} for a {@link TropicalCycloneArray} combining the United States
     * Tropical Cyclone Cone Forecast and History endpoints
     *
     * @param maxAge Maximum age of the returned reports, must not be negative
     * @return A {@link TextProductRequest} to request Tropical Cyclones
     */
    public TextProductRequest<TropicalCycloneArray> getUSTropicalCyclones(@IntRange(from = 0) int maxAge) {
        return buildTropicalCycloneRequest("us", maxAge);
    }

    private TextProductRequest<HurricaneHunterArray> buildHurricaneHunterRequest(String location, @IntRange(from = 0) int maxAge) {
        if (maxAge < 0) {
            throw new IllegalArgumentException("maxAge can't be < 0 ");
        }

        String url = buildReportUrl("hurricane_hunter", location);
        APIParameters parameters = new APIParameters();
        parameters.put("max_age", Integer.toString(maxAge));


        return new TextProductRequest<>(url, parameters, new HurricaneHunterParser());
    }

    @NonNull
    private static String buildReportUrl(@NonNull String product, @Nullable String region) {
        // A null or empty region gives "reports/tropical/<product>/all.json", and "us" gives
        // "reports/tropical/<product>/us/all.json".
        return TextUtils.isEmpty(region) ? "reports/tropical/" + product + "/all.json" : "reports/tropical/" + product + "/" + region + "/all.json";
    }

    private TextProductRequest<SpaghettiPlotArray> buildSpaghettiPlotRequest(String location, @IntRange(from = 0) int maxAge) {
        if (maxAge < 0) {
            throw new IllegalArgumentException("maxAge can't be < 0 ");
        }

        String url = buildReportUrl("spaghetti_plot", location);
        APIParameters parameters = new APIParameters();
        parameters.put("max_age", Integer.toString(maxAge));

        return new TextProductRequest<>(url, parameters, new SpaghettiPlotParser());
    }

    private TextProductRequest<TropicalHistoryArray> buildTropicalHistoryRequest(String location, @IntRange(from = 0) int maxAge) {
        if (maxAge < 0) {
            throw new IllegalArgumentException("maxAge can't be < 0 ");
        }

        String url = buildReportUrl("tropical_history", location);
        APIParameters parameters = new APIParameters();
        parameters.put("max_age", Integer.toString(maxAge));

        return new TextProductRequest<>(url, parameters, new TropicalCycloneHistoryParser());
    }

    private TextProductRequest<TropicalConeForecastArray> buildTropicalConeRequest(String location, @IntRange(from = 0) int maxAge) {
        if (maxAge < 0) {
            throw new IllegalArgumentException("maxAge can't be < 0 ");
        }

        String url = buildReportUrl("cone_forecast", location);
        APIParameters parameters = new APIParameters();
        parameters.put("max_age", Integer.toString(maxAge));

        return new TextProductRequest<>(url, parameters, new TropicalCycloneConeParser());
    }

    /**
     * maxAge is checked here and again by the cone and history builders, so a negative value fails
     * before any nested request is made.
     */
    private TextProductRequest<TropicalCycloneArray> buildTropicalCycloneRequest(@Nullable String location, @IntRange(from = 0) int maxAge) {
        if (maxAge < 0) {
            throw new IllegalArgumentException("maxAge can't be < 0 ");
        }

        return new APITropical.TropicalCycloneProductRequest(location, maxAge);
    }

    /**
     * Combines the cone forecast and history requests into one request that yields
     * TropicalCycloneArray; it is an inner class so it can use the enclosing builders.
     */
    public class TropicalCycloneProductRequest extends TextProductRequest<TropicalCycloneArray>{

        TextProductRequest<TropicalConeForecastArray> coneRequest;
        TextProductRequest<TropicalHistoryArray> historyRequest;
        // The running merge's latch, released by cancel since cancelled requests report nothing.
        private volatile CountDownLatch latch;

        /**
         * Shared by both callbacks on one merge; error keeps only the last failure reported.
         */
        class TropicalCycloneAccumulator {
            Error error;
            TropicalHistoryArray histories = new TropicalHistoryArray();
            TropicalConeForecastArray cones = new TropicalConeForecastArray();
        }

        public TropicalCycloneProductRequest(String location, int maxAge) {
            // The parent request gets a placeholder url and parser; executeAsync and cancel are
            // overridden to work through the two nested requests instead.
            super("tropicalCyclone", null, new TropicalCycloneConeParser());
            coneRequest = buildTropicalConeRequest(location, maxAge);
            historyRequest = buildTropicalHistoryRequest(location, maxAge);
        }

        @Override
        public void executeAsync(@NonNull APICallback<TropicalCycloneArray> callback) {
            // A separate thread is started because mergeAsync blocks on the latch until both
            // nested requests report.
            new Thread(() -> mergeAsync(callback)).start();
        }

        // Runs both requests and waits for both before merging the results
        private void mergeAsync(@NonNull APICallback callback) {
            TropicalCycloneAccumulator accumulator = new TropicalCycloneAccumulator();
            // Counts two outcomes, one per nested request; each callback must count down exactly
            // once, on success or error, or the await never returns.
            CountDownLatch latch = new CountDownLatch(2);
            this.latch = latch;
            if (isCanceled()) return;

            coneRequest.executeAsync(new APICallback<TropicalConeForecastArray>() {
                @Override
                public void onResponse(@NonNull TropicalConeForecastArray coneArray) {
                    onConesReceived(coneArray);
                }

                public void onConesReceived(@NonNull TropicalConeForecastArray coneArray) {
                    accumulator.cones.addAll(coneArray);
                    latch.countDown();
                }

                @Override
                public void onError(@NonNull Error error) {
                    accumulator.error = error;
                    latch.countDown();
                }
            });

            historyRequest.executeAsync(new APICallback<TropicalHistoryArray>() {
                @Override
                public void onResponse(@NonNull TropicalHistoryArray historyArray) {
                    onHistoriesReceived(historyArray);
                }

                public void onHistoriesReceived(@NonNull TropicalHistoryArray historyArray) {
                    accumulator.histories.addAll(historyArray);
                    latch.countDown();
                }

                @Override
                public void onError(@NonNull Error error) {
                    accumulator.error = error;
                    latch.countDown();
                }
            });

            try {
                // If the wait is interrupted, the merge still runs with whatever has been gathered
                // so far.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // When neither side failed but nothing was merged, an error is delivered, as for any
            // empty list.
            TropicalCycloneArray result = combineConesAndHistories(accumulator.cones, accumulator.histories);
            // Any error wins over partial data: a successful cone list is dropped if the history
            // request failed.
            if (!result.isEmpty() && accumulator.error == null) {
                handleResult(callback, result);
            } else {
                handleError(callback, accumulator.error != null ? accumulator.error : new Error(PARSER_RETURNED_NULL));
            }
        }

        /**
         * Merges by name: the result order follows the cones first, then history names not already
         * present, with each name appearing once.
         */
        @NonNull
        private TropicalCycloneArray combineConesAndHistories(@NonNull TropicalConeForecastArray cones,
                                                              @NonNull TropicalHistoryArray histories) {
            Preconditions.checkNotNull(cones, "cones cannot be null");
            Preconditions.checkNotNull(histories, "histories cannot be null");
            TropicalCycloneArray cyclones = new TropicalCycloneArray();
            List<String> names = new ArrayList<>();

            for (TropicalConeForecast cone : cones) {
                if (!names.contains(cone.name)) {
                    names.add(cone.name);
                }
            }
            for (TropicalHistory history : histories) {
                // A List is searched linearly here, so this pass costs cones times histories
                // comparisons; duplicate names are skipped in both passes.
                if (!names.contains(history.name)) {
                    names.add(history.name);
                }
            }

            for (String name : names) {
                TropicalConeForecast cone = cones.getTropicalConeForecast(name);
                TropicalHistory history = histories.getTropicalConeForecast(name);

                // A cyclone is built from both parts when both exist, otherwise from whichever
                // single part was found.
                if (cone != null && history != null) {
                    cyclones.add(new TropicalCyclone(history, cone));
                } else if (cone != null){
                    cyclones.add(new TropicalCyclone(cone));
                } else if (history != null) {
                    cyclones.add(new TropicalCyclone(history));
                }
            }

            return cyclones;
        }

        @Override
        public void cancel() {
            // The flag keeps the merge from delivering; the cancelled nested requests never
            // report, so the waiting merge is released here.
            super.cancel();
            coneRequest.cancel();
            historyRequest.cancel();
            CountDownLatch waiting = latch;
            while (waiting != null && waiting.getCount() > 0) {
                waiting.countDown();
            }
        }
    }
}
