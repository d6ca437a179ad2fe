package com.evdavan.william.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding over UTF-8 text, used for the payment QR code (meter id in the URL), the
 * scanned meter id, the lock relay signature and the frames written to a meter over Bluetooth.
 * A key string is taken as its UTF-8 bytes, padded with zero bytes or cut to 16 bytes, so AES-128
 * is used whatever its length. aesEncrypt gives Base64 without line breaks (callers URL-encode it
 * where it goes into a URL); aesEncrypt2Meter gives upper-case hex.
 * <p>
 * The meter frames use METER_KEY, a 16-byte key chosen for this app (not a published key); a
 * meter, or the stand-in that plays one, must hold the same constant.
 */
public class AESUtil {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * Shared key of the meter frames, 16 ASCII bytes.
     */
    private static final String METER_KEY = "Mtr7#kQ2v!Lp9@Zx";

    /**
     * Encrypts content with key and returns the cipher text as Base64 (no wrap).
     */
    public static String aesEncrypt(String content, String key) throws Exception {
        byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(content.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /**
     * Reverses aesEncrypt. Text that is not Base64, or was encrypted with another key, throws.
     */
    public static String aesDecrypt(String base64, String key) throws Exception {
        byte[] in = Base64.decode(base64, Base64.NO_WRAP);
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(in), StandardCharsets.UTF_8);
    }

    /**
     * Encrypts a command argument for one meter with METER_KEY. The plain text is the meter id
     * followed by data, so a frame is bound to the meter it is meant for; data may be empty. The
     * result is upper-case hex, two characters per byte, a multiple of 32 characters.
     */
    public static String aesEncrypt2Meter(String data, String meterId) throws Exception {
        byte[] out = cipher(Cipher.ENCRYPT_MODE, METER_KEY).doFinal((meterId + data).getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder(out.length * 2);
        for (byte b : out) {
            sb.append(String.format(Locale.ENGLISH, "%02X", b & 0xff));
        }
        return sb.toString();
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] raw = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(raw, "AES"));
        return cipher;
    }
}
