/*
 * Produces the "sig=…&ts=…" query fragment for signed API URLs. The signature is an HMAC-SHA1 of
 * "accessKey:timestamp" keyed by the secret, encoded as URL-safe Base64. The timestamp is the
 * centre of a ten-minute window rather than the current time. The signature is therefore computed
 * once and reused while both the window and the hash of the key pair stay the same. getSignature
 * is synchronized because its three cache fields are checked and replaced together.
 */
package com.bradanor.velocityweather.Core.Client;

import android.util.Base64;

import androidx.annotation.NonNull;

import static com.bradanor.velocityweather.Utilities.Preconditions.checkNotEmpty;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Objects;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Credential implements ICredential
{
    /**
     * Last computed signature; it is only valid for the window in timestamp and the key pair whose
     * hash is in hash.
     */
    private String signature;
    private long timestamp;
    private int hash;

    @Override
    synchronized public @NonNull String getSignature(@NonNull String accessKey, @NonNull String secretKey) throws SignatureException
    {
        long currentTimestamp = currentTimeWindow();

        // A change of key or secret changes this hash, which forces a new signature even inside
        // the same window.
        int currentHash = Objects.hash(accessKey, secretKey);

        if (currentTimestamp != timestamp || signature == null || currentHash != hash)
        {
            timestamp = currentTimestamp;
            signature = computeSignature(accessKey, secretKey, currentTimestamp);
            hash = currentHash;
        }

        return "sig=" + signature + "&ts=" + timestamp;
    }

    long currentTimeWindow()
    {
        // Time window of ts +/- 5 minutes
        long currentTimeMillis = System.currentTimeMillis();

        // Rounds to the nearest multiple of ten minutes, with exactly five minutes rounding up. At
        // 7 minutes past a boundary the remainder is 420000, which becomes -180000, so the result
        // is 3 minutes later at the next boundary. At 3 minutes past, 180000 is subtracted, giving
        // the previous boundary.
        long millis = currentTimeMillis % 600000L;
        millis = (millis >= 300000L ? -(600000L - millis) : millis);

        // Convert to seconds
        return (currentTimeMillis - millis) / 1000;
    }

    String computeSignature(@NonNull String accessKey, @NonNull String secretKey, long timestamp) throws SignatureException
    {
        checkNotEmpty(accessKey, "key cannot be empty");
        checkNotEmpty(secretKey, "secret cannot be empty");

        try
        {
            Charset utf = Charset.forName("UTF-8");

            // The secret's UTF-8 bytes are used directly as the HMAC key.
            SecretKeySpec signingKey = new SecretKeySpec(secretKey.getBytes(utf), "HmacSHA1");

            Mac mac = Mac.getInstance("HmacSHA1");

            mac.init(signingKey);

            // The signed message is the access key, a colon and the window in seconds, for example
            // "abc:600".
            byte[] rawHmac = mac.doFinal((accessKey + ":" + timestamp).getBytes(utf));

            return encodeBase64Url(rawHmac);
        }
        catch (NoSuchAlgorithmException e) {
            throw new SignatureException("Failed to generate HMAC : " + e.getMessage());
        }
        catch (InvalidKeyException e) {
            throw new SignatureException("Failed to generate HMAC : " + e.getMessage());
        }
    }

    private String encodeBase64Url(byte[] rawHmac)
    {
        // NO_WRAP stops line breaks in the output. '/' becomes '_' and '+' becomes '-' so the
        // value can sit in a query string; '=' padding is kept.
        return android.util.Base64.encodeToString(rawHmac, Base64.NO_WRAP).replace("/","_").replace("+","-");
    }
}
