/*
 * Decrypts hex-encoded DES/ECB/PKCS5 ciphertext into UTF-8 text, using a cipher set up once per
 * key.
 */
package com.jaldeto.util;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesUtils {

    private final Cipher decryptCipher;

    public DesUtils(String key) throws Exception {
        // The key's UTF-8 bytes are cut or zero-padded to exactly 8, the DES key length.
        SecretKeySpec spec = new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 8), "DES");
        decryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        decryptCipher.init(Cipher.DECRYPT_MODE, spec);
    }

    public String decrypt(String hex) throws Exception {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Each pair of hex digits becomes one byte, e.g. "ff" becomes (byte) 255, which is -1.
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return new String(decryptCipher.doFinal(bytes), "UTF-8");
    }
}
