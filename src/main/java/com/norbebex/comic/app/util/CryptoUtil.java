package com.norbebex.comic.app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads the encrypted page files of downloaded items.
 */
public class CryptoUtil {

    private static final byte[] KEY = "PutetJournalPage".getBytes(StandardCharsets.US_ASCII);

    /**
     * A page file is a 16-byte IV followed by the AES/CBC/PKCS5Padding ciphertext of the image.
     * Reads the whole stream, closes it and returns the plain image bytes.
     */
    public static byte[] decryptFile(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            inputStream.close();
        }
        byte[] data = out.toByteArray();
        if (data.length < 16) {
            throw new IOException("page file too short");
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(Arrays.copyOf(data, 16)));
            return cipher.doFinal(data, 16, data.length - 16);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
