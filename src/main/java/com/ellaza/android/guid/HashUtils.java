/*
 * Turns a string into the lowercase hexadecimal MD5 digest of its UTF-8 bytes; hash runs
 * MessageDigest and hands the 16 bytes to toHex.
 */
package com.ellaza.android.guid;

import java.security.MessageDigest;

/**
 * 摘要工具
 */
public final class HashUtils {

    /**
     * MD5摘要，32位小写十六进制；同一输入总是得到同一结果。
     */
    public static String hash(String src) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(src.getBytes("UTF-8")));
        } catch (Exception e) {
            // MD5 and UTF-8 are always present on Android
            throw new IllegalStateException(e);
        }
    }

    /**
     * 小写十六进制
     */
    public static String toHex(byte[] bytes) {
        // Two characters per byte, so an MD5 digest of 16 bytes gives 32 characters.
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff turns the signed byte into 0 to 255, so -1 prints as ff; %02x
            // pads, so 10 prints as 0a.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
