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
            byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are always present on Android
            throw new IllegalStateException(e);
        }
    }
}
