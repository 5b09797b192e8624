// Stand-in for the outside Verve ad SDK (com.garrotor.advert), which cannot be had: the settings
// package (com.garrotor.advert.d) starts it and encrypts with its cipher.
package com.garrotor.advert.c;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SdkInitializer {

    /**
     * The stand-in's own fixed secret. Its SHA-256 gives the AES key (first half) and the IV
     * (second half), so the same text always encrypts the same way.
     */
    private static final String SECRET = "calvabex-news ad settings stand-in";

    /**
     * The real SDK starts itself here. The stand-in's cipher needs no set-up.
     */
    public static void initialize(Context context) {
    }

    /**
     * @param mode Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
     * @return an AES/CBC cipher ready for doFinal, reusable for any number of calls
     */
    public Cipher createCipher(int mode) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(SECRET.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32)));
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
