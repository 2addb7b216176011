/*
 * Encrypts by handing the text straight to EncryptUtil.encrypt.
 */
package jes.utils.third;

import jes.utils.EncryptUtil;

/**
 * DES 加密（与 EncryptUtil 同一算法与密钥）。
 */
public final class DESEncrypter {

    private DESEncrypter() {
    }

    public static String encrypt(String plain) {
        return EncryptUtil.encrypt(plain);
    }
}
