/*
 * Encrypts and decrypts strings with AES under a key derived from a passphrase. Both directions
 * build a fresh Cipher through the same derivation, so decrypt must be given the key string that
 * was used to encrypt.
 */
package jes.utils.third;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密，密钥由 key 的 SHA-256 派生，输出为不带填充的 URL 安全 Base64。
 */
public final class JesEncrypter {

    private JesEncrypter() {
    }

    public static String encrypt(String plain, String key) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // A 5-byte text pads to one 16-byte block, which encodes to 22 characters.
            return Base64.getUrlEncoder().withoutPadding().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException("加密失败", e);
        }
    }

    /** 解密；输入无效时抛 IllegalArgumentException */
    public static String decrypt(String cipher, String key) {
        try {
            // Illegal Base64 and padding failures both end as IllegalArgumentException.
            byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getUrlDecoder().decode(cipher));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("无法解密: " + cipher, e);
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // The first 16 bytes of the hash form an AES-128 key.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"));
        return c;
    }
}
