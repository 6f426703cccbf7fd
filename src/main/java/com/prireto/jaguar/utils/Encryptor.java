/*
 * Encrypts and decrypts short strings with AES in CBC mode, under a key hashed from the
 * constructor's key and the app's package name. encrypt puts a fresh random IV in front of the
 * cipher text and Base64-encodes both, and decrypt splits that same layout apart. The two methods
 * must agree on IV_LENGTH and TRANSFORMATION.
 */
package com.prireto.jaguar.utils;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import timber.log.Timber;

/**
 * AES encryption of short texts under a key of its own, bound to the app's package: the result is
 * Base64 of a random IV followed by the cipher text. null stays null.
 */
public class Encryptor {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * AES's block size, which is also the length of the IV prefix in every encoded value.
     */
    private static final int IV_LENGTH = 16;

    private final String key;

    public Encryptor(String key) {
        this.key = key;
    }

    public String encrypt(Context context, String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new IV on each call makes the same text encrypt to different output every time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(context), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // copyOf pads with zeros up to the full length, then arraycopy fills in the cipher
            // text after the IV. For example, a 5-byte text pads to one 16-byte block, giving 32
            // bytes and 44 Base64 characters.
            byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * null when the text is null or was not encrypted with this key.
     */
    public String decrypt(Context context, String encrypted) {
        if (encrypted == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey(context), new IvParameterSpec(data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Timber.e(e, "Unable to decrypt");
            return null;
        }
    }

    private SecretKeySpec secretKey(Context context) throws GeneralSecurityException {
        // SHA-256 gives 32 bytes, so the key is AES-256, and the same key string yields a
        // different key in another package.
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest((key + ":" + context.getPackageName()).getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }
}
