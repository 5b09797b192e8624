/*
 * Fetches a JSON product that may be split into pages and delivers it as one merged JSONObject.
 * The first page is requested without page or from parameters. If its nested "meta" object reports
 * a page count and a from value, pages 2 to N are requested at once. The thread handling the first
 * page then blocks on a CountDownLatch until each page has answered or failed.
 * JsonHelper.mergeDataPages joins the pages under the first page's first top-level key. cancel
 * stops every operation started, releases the latch and sets a flag that silences later callbacks.
 */
package com.bradanor.velocityweather.Core.Client.Operations;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Utilities.JsonHelper;

import static com.bradanor.velocityweather.Utilities.Preconditions.checkNotEmpty;
import static com.bradanor.velocityweather.Utilities.Preconditions.checkNotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class TextProductOperation
{
    /**
     * Operations are added and never removed, so cancel reaches every request made by this
     * instance.
     */
    private final List<AbstractOperation> operations = Collections.synchronizedList(new ArrayList<>());
    /**
     * Volatile because it is replaced on the response thread while cancel may read it from another
     * thread.
     */
    private volatile CountDownLatch pageLatch;

    private volatile boolean cancelled = false;

    public void executeAsync(@NonNull String urlString, @NonNull APICallback<JSONObject> callback)
    {
        checkNotEmpty(urlString, "url cannot be null");
        checkNotNull(callback, "callback cannot be null");

        // Clearing the flag lets the same instance run again after a cancel.
        cancelled = false;
        fetchFirstPage(urlString, callback);
    }

    private void fetchFirstPage(String urlString, APICallback<JSONObject> callback)
    {
        requestFirstPage(urlString, new APICallback<JSONObject>() {

            @Override
            public void onResponse(@NonNull JSONObject response)
            {
                handleFirstPage(response);
            }

            public void handleFirstPage(@NonNull JSONObject response)
            {
                JSONObject metaObject = JsonHelper.recursiveObjectForKey(response, "meta");

                if (metaObject == null)
                {
                    deliverResult(callback, response);
                    return;
                }

                // optInt gives 0 and optString gives "" when the field is missing, so either gap
                // ends in the single-page path below.
                int pages = metaObject.optInt("pages");
                String from = metaObject.optString("from");

                if (pages == 0 || TextUtils.isEmpty(from))
                {
                    deliverResult(callback, response);
                    return;
                }

                // The response cannot be empty here, because "meta" was found inside it, so next()
                // has a key to return.
                String firstKey = response.keys().next();

                List<JSONObject> remainingPages = fetchRemainingPages(urlString, pages, from);

                // A failed page counts the latch down without storing a result, so any missing
                // page fails the whole request. For example, pages = 4 needs 3 extra pages; if one
                // fails only 2 arrive. When pages is 1 no extra pages are needed, and the first
                // page is merged alone.
                if (remainingPages.size() < pages - 1)
                {
                    deliverError(callback);
                    return;
                }

                mergePages(callback, firstKey, response, remainingPages);
            }

            @Override
            public void onError(@NonNull Error error)
            {
                deliverError(callback);
            }
        });
    }

    private List<JSONObject> fetchRemainingPages(String urlString, int pages, String from)
    {
        // Each page is kept at its page number, so the pages merge in page order.
        final Map<Integer, JSONObject> pageItems = Collections.synchronizedMap(new TreeMap<>());

        // First page is requested separately, start others from 2
        pageLatch = new CountDownLatch(pages - 1);

        // Requests pages 2 through pages inclusive; for pages = 3 that is pages 2 and 3.
        for (int i=2; i<pages+1; i++)
        {
            final int page = i;
            requestPage(urlString, i, from, new APICallback<JSONObject>() {

                @Override
                public void onResponse(@NonNull JSONObject response) { collectPage(response); }

                public void collectPage(@NonNull JSONObject response)
                {
                    // The page is stored before the count-down, so it is already in the map when
                    // await returns.
                    pageItems.put(page, response);
                    pageLatch.countDown();
                }

                @Override
                public void onError(@NonNull Error error) { pageLatch.countDown(); }
            });
        }

        try
        {
            // If the wait is interrupted, only the pages that have arrived are returned, and the
            // size check then usually reports an error.
            pageLatch.await();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        return new ArrayList<>(pageItems.values());
    }

    private void requestPage(String urlString, int page, String from, APICallback<JSONObject> callback)
    {
        // Page 0 and a null from add nothing, which is how the first page gets the bare URL. Later
        // pages get, for example, "&page=2&from=X" appended.
        if (page > 0)
        {
            String strPageUrl = Integer.toString(page);
            urlString = urlString + "&page=" + strPageUrl;
        }
        if (from != null)
        {
            urlString = urlString + "&from=" + from;
        }

        JSONObjectOperation operation = new JSONObjectOperation();

        synchronized (operations)
        {
            operations.add(operation);
        }

        operation.executeAsync(urlString, callback);
    }

    private void requestFirstPage(String urlString, APICallback<JSONObject> callback)
    {
        requestPage(urlString, 0, null, callback);
    }

    public void cancel()
    {
        cancelled = true;

        synchronized (operations)
        {
            for (AbstractOperation operation : operations)
            {
                operation.cancel();
            }
        }

        // Draining the latch to zero releases a thread blocked in fetchRemainingPages. Its result
        // is then dropped because cancelled is already set.
        if (pageLatch != null)
        {
            while (pageLatch.getCount() > 0)
            {
                pageLatch.countDown();
            }
        }
    }

    private void mergePages(APICallback<JSONObject> callback, String key, JSONObject response, List<JSONObject> pageItems)
    {
        List<JSONObject> responses = new ArrayList<>();
        responses.add(response);
        responses.addAll(pageItems);
        deliverResult(callback, JsonHelper.mergeDataPages(responses, key));
    }

    private void deliverResult(APICallback<JSONObject> callback, JSONObject response)
    {
        // After cancel, results and errors are dropped rather than delivered.
        if (cancelled)
            return;
        callback.onResponse(response);
    }

    private void deliverError(APICallback<JSONObject> callback)
    {
        if (cancelled)
            return;
        callback.onError(new Error("requestPage returned null"));
    }
}
