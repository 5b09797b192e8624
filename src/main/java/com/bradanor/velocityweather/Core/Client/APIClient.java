/*
 * Builds request URLs for the weather API from a host, a path suffix and optional query
 * parameters. Once setKeyAndSecret has stored an access key and secret, signURL puts the access
 * key in as the first path segment and appends the signature string that the ICredential returns.
 * Before that, or when signing throws SignatureException, it returns the same URL without key or
 * signature. The key pair starts out null, so signing only begins after setKeyAndSecret has been
 * called.
 */
package com.bradanor.velocityweather.Core.Client;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.APIParameters;

import static com.bradanor.velocityweather.Utilities.Preconditions.checkNotEmpty;

import java.security.SignatureException;

public class APIClient implements IAPIClient
{

    public APIClient(@NonNull ICredential credential)
    {
        this.credential = credential;
    }

    private ICredential credential;

    @Nullable private String secretKey;
    @Nullable private String accessKey;

    /**
     * Both checks run before either field is assigned, so the key and secret are replaced as a
     * pair.
     */
    public void setKeyAndSecret(@NonNull String accessKey, @NonNull String secretKey)
    {
        checkNotEmpty(accessKey, "accessKey cannot be empty");
        checkNotEmpty(secretKey, "secretKey cannot be empty");

        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }

    @Override
    public @NonNull String signURL(@NonNull String host, @NonNull String suffix, @Nullable APIParameters parameters)
    {
        checkNotEmpty(host, "host cannot be empty");
        checkNotEmpty(suffix, "method cannot be empty");

        // TextUtils.isEmpty is true for null as well as "", so the pair counts as missing until
        // setKeyAndSecret has run.
        if (TextUtils.isEmpty(accessKey) || TextUtils.isEmpty(secretKey))
        {
            return buildUnsignedUrl(host, suffix, parameters);
        }

        try
        {
            String signature = credential.getSignature(accessKey, secretKey);
            return buildSignedUrl(accessKey, host, suffix, parameters, signature);
        }
        catch (SignatureException exc)
        {
            // A signing failure is printed and the request goes out unsigned instead of failing.
            exc.printStackTrace();
            return buildUnsignedUrl(host, suffix, parameters);
        }
    }

    /**
     * Example: host "h/v1", suffix "radar", parameters "a=1", access key "K" and signature "S"
     * give "h/v1/K/radar?a=1&S". With null parameters the result is "h/v1/K/radar?S".
     */
    private String buildSignedUrl(@NonNull String accessKey, @NonNull String host, @NonNull String suffix, @Nullable APIParameters parameters, @NonNull String signature)
    {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(host);

        // A slash is added only when the host lacks one, so "h/v1" and "h/v1/" produce the same
        // URL.
        if (!host.endsWith("/"))
        {
            stringBuilder.append("/");
        }

        stringBuilder.append(accessKey);
        stringBuilder.append("/");
        stringBuilder.append(suffix);
        stringBuilder.append("?");

        if (parameters != null)
        {
            stringBuilder.append(parameters.toString());
            stringBuilder.append("&");
        }

        stringBuilder.append(signature);

        return stringBuilder.toString();
    }

    private String buildUnsignedUrl(@NonNull String host, @NonNull String suffix, @Nullable APIParameters parameters)
    {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(host);

        if (!host.endsWith("/"))
        {
            stringBuilder.append("/");
        }

        stringBuilder.append(suffix);
        stringBuilder.append("?");

        // With no parameters the URL ends in "?"; with parameters it ends in "&".
        if (parameters != null)
        {
            stringBuilder.append(parameters.toString());
            stringBuilder.append("&");
        }

        return stringBuilder.toString();
    }
}
