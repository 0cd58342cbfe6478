package com.obrora;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts score fields for the race submissions: DES/ECB/PKCS5Padding with the 8-byte ASCII key
 * below over the UTF-8 text, written as uppercase hex. The server decrypts with the same key.
 */
public class Des {
    private static final String KEY = "lordetix";
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String strEnc(String data) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(Charset.forName("US-ASCII")), "DES"));
            byte[] bytes = cipher.doFinal(data.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
