/*
 * Encrypts text to Base64 and decrypts it back, creating one encrypt cipher and one decrypt cipher
 * on first use and reusing both. Any failure is swallowed and reported as null.
 */
package com.garrotor.advert.d;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import javax.crypto.Cipher;

import com.garrotor.advert.c.SdkInitializer;

/**
 * Encrypts and decrypts strings, encoding the encrypted bytes as Base64.
 *
 */
public final class StringCipher extends SdkInitializer {

    /**
     * Created lazily by createCipher on first use and then reused for the life of this instance.
     */
    private javax.crypto.Cipher encryptCipher;

    private javax.crypto.Cipher decryptCipher;

    /**
     * Encrypt text
     *
     * @param text Text
     * @return Encrypted text
     */
    @Nullable
    synchronized String encrypt(@NonNull String text) {
        // Any Throwable from encoding, from the cipher or from Base64 leaves this null, so callers
        // must handle a null result.
        String encrypted = null;
        try {
            byte[] input = text.getBytes("UTF-8");
            byte[] output = getEncryptCipher().doFinal(input);
            encrypted = new String(Base64.encode(output, Base64.NO_WRAP), "UTF-8");
        } catch (Throwable ignored) {
        }
        return encrypted;
    }

    /**
     * Decrypt text
     *
     * @param text Encrypted text
     * @return Text
     */
    @Nullable
    synchronized String decrypt(@Nullable String text) {
        String decrypted = null;
        // Null input returns null without touching the cipher. Otherwise the steps undo encrypt:
        // Base64 decode, then doFinal, then a UTF-8 string.
        if (text != null) {
            try {
                Cipher cipher = getDecryptCipher();
                byte[] input = Base64.decode(text, Base64.NO_WRAP);
                decrypted = new String(cipher.doFinal(input), "UTF-8");
            } catch (Throwable ignored) {
            }
        }
        return decrypted;
    }

    /**
     * Synchronized along with encrypt, so the shared cipher, which keeps state between doFinal
     * calls, is used by one thread at a time.
     */
    private synchronized Cipher getEncryptCipher() {
        if (encryptCipher == null) {
            encryptCipher = createCipher(Cipher.ENCRYPT_MODE);
        }
        return encryptCipher;
    }

    private synchronized Cipher getDecryptCipher() {
        if (decryptCipher == null) {
            decryptCipher = createCipher(Cipher.DECRYPT_MODE);
        }
        return decryptCipher;
    }
}
