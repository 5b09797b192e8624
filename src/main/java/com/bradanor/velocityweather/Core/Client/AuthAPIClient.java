/*
 * Trades an app key and an open shared secret for an access key and secret by posting JSON to the
 * auth host. requestAuth builds the URL from SDKConfiguration.getAuthHost() and the app key. It
 * wraps the secret in a one-field JSON payload and sends it with
 * JSONObjectOperation.postJsonRequestAsync. The reply's "key" and "secret" strings go to
 * Callback.onResponse. A payload that cannot be built, a transport error, or a reply missing
 * either field is reported through reportError as Callback.onError with a fixed message.
 */
package com.bradanor.velocityweather.Core.Client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.velocityweather.Core.Client.Operations.JSONObjectOperation;

import static com.bradanor.velocityweather.Utilities.Preconditions.checkNotNull;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthAPIClient
{
    public interface Callback
    {
        void onResponse(@NonNull String accessKey, @NonNull String secretKey);
        void onError(@NonNull Error error);
    }

    public void requestAuth(@NonNull String appKey, @NonNull String openSharedSecret, @NonNull Callback callback)
    {
        checkNotNull(appKey, "appKey cannot be null");
        checkNotNull(openSharedSecret, "openSharedSecret cannot be null");
        checkNotNull(callback, "callback cannot be null");

        // The URL is the auth host setting, then appKey, then "/sharedkey".
        String url = String.format("%s%s/sharedkey", SDKConfiguration.getAuthHost(), appKey);

        JSONObject secretPayload = buildSecretPayload(openSharedSecret);

        if (secretPayload == null)
        {
            // This message matches the one used for a transport error, so the caller cannot tell
            // the two cases apart.
            reportError("Invalid key and secret", callback);
            return;
        }

        new JSONObjectOperation().postJsonRequestAsync(url, secretPayload, new APICallback<JSONObject>()
        {
            @Override
            public void onResponse(@NonNull JSONObject response)
            {
                try
                {
                    // org.json's getString throws JSONException when the key is absent, so a reply
                    // lacking "key" or "secret" goes to the catch below.
                    String sharedKey = response.getString("key");
                    String sharedSecret = response.getString("secret");
                    callback.onResponse(sharedKey, sharedSecret);
                }
                catch (JSONException exc)
                {
                    reportError("AuthAPI client returns an incorrect response", callback);
                }
            }

            @Override
            public void onError(@NonNull Error error) { reportError("Invalid key and secret", callback); }
        });
    }

    private void reportError(@NonNull String errorMessage, @NonNull Callback callback)
    {
        checkNotNull(errorMessage, "message cannot be null");
        checkNotNull(callback, "callback cannot be null");
        callback.onError(new Error(errorMessage));
    }

    /**
     * Returns null only if JSONObject.put throws JSONException; requestAuth turns that null into
     * onError without making a request.
     */
    private @Nullable JSONObject buildSecretPayload(@NonNull String openSharedSecret)
    {
        checkNotNull(openSharedSecret, "openSharedSecret cannot be null");
        try
        {
            return new JSONObject().put("open_shared_key_secret", openSharedSecret);
        }
        catch (JSONException exc)
        {
            return null;
        }
    }
}
