/*
 * Reversible text encryption. encrypt runs the UTF-8 bytes through a DES cipher with a key built
 * into the class and returns Base64, and decrypt reverses both steps. Each call gets a fresh
 * Cipher from the helper, so no cipher object is shared between calls.
 */
package jes.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 可逆加密：DES/ECB/PKCS5Padding，固定内置密钥，Base64 文本（DESEncrypter 使用同一算法）。
 */
public final class EncryptUtil {

    /**
     * Changing this key makes previously stored ciphertext undecryptable, and decrypt would then
     * return null for it.
     */
    private static final SecretKeySpec KEY = new SecretKeySpec("JeS#k3y8".getBytes(StandardCharsets.US_ASCII), "DES");

    private EncryptUtil() {
    }

    public static String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("加密失败", e);
        }
    }

    /** 解密；输入为 null 或无法解密时返回 null */
    public static String decrypt(String cipher) {
        if (cipher == null) {
            return null;
        }
        try {
            // Surrounding whitespace is trimmed before Base64 decoding. Bad Base64, bad padding or
            // a different key all give null instead of an exception, and
            // MuliDatasourceService.build relies on that to tell plain passwords from encrypted
            // ones.
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(cipher.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(mode, KEY);
        return c;
    }
}
