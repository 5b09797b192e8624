/*
 * Fetches a JSON API response and turns its "data" section into a model of type T using a
 * pluggable Parser. The parser either comes as an instance or is created from a class.
 * executeAsync gets the JSON through a TextProductOperation, and parseModel picks array or object
 * parsing by what sits under "data". Results and errors go through ProductRequest's handleResult
 * and handleError, and any answer with no model becomes an error carrying PARSER_RETURNED_NULL.
 */
package com.bradanor.velocityweather.Core.Requests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Client.Operations.TextProductOperation;
import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.bradanor.velocityweather.Utilities.JsonHelper;
import com.bradanor.velocityweather.Utilities.Preconditions;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Request class for A.P.I. model
 * @param <T> A.P.I. model type
 */
public class TextProductRequest<T extends APIModel> extends APIProductRequest {
    /** The error message of an answer that the parser turns into no model (e.g. no places found). */
    public static final String PARSER_RETURNED_NULL = "parser has returned null";

    @NonNull private Parser parser;
    @NonNull private TextProductOperation operation;

    /**
     * Constructor
     * @param path The request's path
     * @param parameters The request's query parameters
     * @param parserClass The parser's class, instantiated for this request
     */
    public TextProductRequest(@NonNull String path,
                              @Nullable APIParameters parameters,
                              @NonNull Class<? extends Parser> parserClass) throws InstantiationException, IllegalAccessException {
        super(path, parameters);

        Preconditions.checkNotNull(parserClass, "parserClass cannot be null");

        // newInstance needs an accessible no-argument constructor and otherwise throws the
        // declared reflection exceptions from this constructor.
        this.parser = parserClass.newInstance();
        this.operation = new TextProductOperation();
    }

    /**
     * Variant that takes a ready parser instance, for parsers that need constructor arguments.
     */
    public TextProductRequest(@NonNull String path,
                              @Nullable APIParameters parameters,
                              @NonNull Parser parser) {
        super(path, parameters);

        Preconditions.checkNotNull(parser, "parser cannot be null");

        this.parser = parser;
        this.operation = new TextProductOperation();
    }

    public void executeAsync(@NonNull APICallback<T> callback) {
        Preconditions.checkNotNull(callback, "callback cannot be null");

        String url = getUrl();
        this.operation.executeAsync(url, new APICallback<JSONObject>() {
            @Override
            public void onResponse(@NonNull JSONObject data) {
                parseResponse(data);
            }

            public void parseResponse(@NonNull JSONObject data) {
                parseAndDeliver(callback, data);
            }

            @Override
            public void onError(@NonNull Error error) {
                handleError(callback, error);
            }
        });
    }

    @Override
    public void onCancel() {
        this.operation.cancel();
    }

    private void parseAndDeliver(@NonNull APICallback<T> callback, @NonNull JSONObject data) {
        // The unchecked cast trusts that the parser's output matches T. Array responses come back
        // as an APIList and object responses as a single model.
        T result = (T)parseModel(data);

        if (result != null) {
            handleResult(callback, result);
        } else {
            handleError(callback, new Error(PARSER_RETURNED_NULL));
        }
    }

    @Nullable
    private APIModel parseModel(@NonNull JSONObject jsonData) {
        // An array under "data" is tried first, and only when none is found is an object under
        // "data" parsed.
        JSONArray jsonArray = JsonHelper.recursiveArrayForKey(jsonData, "data");
        if (jsonArray != null) {
            APIList data = this.parser.parse(jsonArray);
            // An empty list counts as no result, so a search with no hits reaches the caller as a
            // PARSER_RETURNED_NULL error rather than an empty list.
            if (data.isEmpty()) {
                return null;
            }
            JSONObject meta = JsonHelper.recursiveObjectForKey(jsonData, "meta");
            // The declared count can exceed the items returned. For example, meta {"count": 57}
            // with 10 items records 57 as the total.
            if (meta != null && meta.has("count")) {
                data.setDeclaredCount(meta.optInt("count"));
            }
            return data;
        } else {
            JSONObject jsonObject = JsonHelper.recursiveObjectForKey(jsonData, "data");
            if (jsonObject != null) {
                return this.parser.parse(jsonObject);
            }
        }

        // A response with neither an array nor an object under "data" yields null, which is
        // delivered as an error.
        return null;
    }
}
