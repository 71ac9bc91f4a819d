/*
 * md5 passes a string to HashUtils.hash. getMd5ByFile streams a file through an MD5 MessageDigest
 * and hex-encodes the digest with HashUtils.toHex.
 */
package com.qualatra.appstore.utils;

import com.ellaza.android.guid.HashUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 工具，结果为小写十六进制
 */
public class MD5Utils {

    public static String md5(String text) {
        return HashUtils.hash(text);
    }

    /**
     * 文件的 MD5，出错返回 null
     */
    public static String getMd5ByFile(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The file is fed in 8 KB chunks, so memory use stays the same whatever the file size.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                digest.update(buf, 0, len);
            }
            return HashUtils.toHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a missing file, gives null instead of an exception.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
