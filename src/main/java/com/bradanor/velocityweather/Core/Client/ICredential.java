package com.bradanor.velocityweather.Core.Client;

import androidx.annotation.NonNull;

import java.security.SignatureException;

/**
 * Gives the query fragment that signs a URL for an access key and secret.
 */
public interface ICredential
{
    @NonNull String getSignature(@NonNull String accessKey, @NonNull String secretKey) throws SignatureException;
}
