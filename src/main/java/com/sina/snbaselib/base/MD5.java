/*
 * Computes MD5 digests of strings as lowercase hex. hexdigest hashes the UTF-8 bytes and formats
 * them through bytesToHexString, and hexdigest16 and getMD5 build on hexdigest. Null input or any
 * digest failure gives an empty string, never an exception.
 */
package com.sina.snbaselib.base;

import java.security.MessageDigest;

/**
 * MD5 摘要，结果为小写十六进制
 */
public class MD5 {

    /**
     * 32 位摘要；失败时返回 ""
     */
    public static String hexdigest(String text) {
        if (text == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return bytesToHexString(digest.digest(text.getBytes("UTF-8")), null);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 16 位摘要：32 位摘要的第 9 到 24 位
     */
    public static String hexdigest16(String text) {
        String md5 = hexdigest(text);
        // A full 32-character digest keeps characters 8 through 23. An empty result from a failure
        // passes through unchanged.
        return md5.length() == 32 ? md5.substring(8, 24) : md5;
    }

    public static String getMD5(String text) {
        return hexdigest(text);
    }

    /**
     * 每个字节两位十六进制，separator 不为空时放在字节之间
     */
    public static String bytesToHexString(byte[] bytes, String separator) {
        if (bytes == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0 && separator != null) {
                builder.append(separator);
            }
            // %02x pads each byte to two digits and prints a negative byte as unsigned, so -1
            // becomes ff.
            builder.append(String.format("%02x", bytes[i]));
        }
        return builder.toString();
    }
}
