/*
 * Encrypts and decrypts with AES in CBC mode with PKCS5 padding, taking key and IV either as UTF-8
 * strings or as raw bytes. The string methods turn text into UTF-8 bytes and hand them to the byte
 * methods, which share one cipher helper. Ciphertext travels as single-line Base64, so output from
 * aesEncryptString decrypts through aesDecryptString given the same key and IV. Every failure
 * reaches the caller as a checked exception.
 */
package com.sina.snbaselib;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密工具类（处理字符串）
 */

public class AESUtil {
    private static final String ALGORITHM_AES = "AES";
    /**
     * CBC needs a 16-byte IV, and PKCS5 padding adds 1 to 16 bytes, so ciphertext length is
     * plaintext length rounded up to the next multiple of 16. For example, 5 bytes become 16, and
     * 16 bytes become 32.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";   // 算法/模式/填充：AES算法，CBC模式，PKCS5Padding填充
    private static final String CHARSET_NAME = "UTF-8";

    /**
     * 使用AES加密
     *
     * @param plainText 要加密的含有中文的字符串
     * @return 经过AES加密，并且base64处理后的字符串
     */
    public static String aesEncryptString(String plainText, String key, String iv)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException, UnsupportedEncodingException {
        // Key and IV lengths count in UTF-8 bytes, not characters: AES takes only 16, 24 or 32 key
        // bytes, and init throws otherwise. Example: three Chinese characters give 9 bytes, which
        // pad to 16 and Base64-encode to 24 characters.
        byte[] encryptAES = aesEncryptBytes(plainText.getBytes(CHARSET_NAME), key.getBytes(CHARSET_NAME), iv.getBytes(CHARSET_NAME));
        return Base64.encodeToString(encryptAES, Base64.NO_WRAP);
    }

    /**
     * 使用AES解密
     *
     * @param cipher 经过base64处理的密文
     * @return 解密后的string
     */
    public static String aesDecryptString(String cipher, String key, String iv)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException, UnsupportedEncodingException {
        // A wrong key or IV usually ends in BadPaddingException, and input with bad Base64 padding
        // makes decode throw IllegalArgumentException before any decryption.
        byte[] decryptByte = aesDecryptBytes(Base64.decode(cipher, Base64.NO_WRAP), key.getBytes(CHARSET_NAME), iv.getBytes(CHARSET_NAME));
        return new String(decryptByte, CHARSET_NAME);
    }

    /**
     * AES加密
     *
     * @param content 待加密内容
     * @return 返回加密数据
     */
    public static byte[] aesEncryptBytes(byte[] content, byte[] keyBytes, byte[] ivBytes)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException, UnsupportedEncodingException {
        return cipherOperation(content, keyBytes, ivBytes, Cipher.ENCRYPT_MODE);
    }

    /**
     * AES解密
     *
     * @param content 待解密内容
     * @return 返回解密数据
     */
    public static byte[] aesDecryptBytes(byte[] content, byte[] keyBytes, byte[] ivBytes)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException, UnsupportedEncodingException {
        return cipherOperation(content, keyBytes, ivBytes, Cipher.DECRYPT_MODE);
    }

    /**
     * A new Cipher is created and initialised on each call, so calls share no cipher state.
     */
    private static byte[] cipherOperation(byte[] content, byte[] keyBytes, byte[] ivBytes, int mode)
            throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException {
        SecretKeySpec key = new SecretKeySpec(keyBytes, ALGORITHM_AES);
        IvParameterSpec iv = new IvParameterSpec(ivBytes);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key, iv);
        return cipher.doFinal(content);
    }

}
