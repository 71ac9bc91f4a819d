/*
 * Gathers hardware and system identifiers, and also offers byte-wise XOR encoding and plain text
 * file reading and writing for the guid code. getDeviceUniqueId joins MAC, IMEI, IMSI, ro.serialno
 * and Android ID into the seed for random guids, while getDeviceKey joins only the serial and
 * Android ID for the clone check. Each lookup except the Android ID logs its failure and yields
 * null, and string concatenation turns such nulls into the text null. The instance fields carry
 * one signature check result, which GUIDController fills and writes into its flow log.
 */
package com.ellaza.android.guid;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;

/**
 * Android辅助部分<br>
 * 这个类提供一些常用的Android系统方法。
 *
 */
public class DeviceUtils {

    /**
     * Expected signature computed by verifyGuidInfo for a guid record; saveFlowList writes it as
     * verifyInfo.marparSign.
     */
    String marparSign;
    /**
     * Whether that expected signature equalled the record's stored sign.
     */
    boolean isMarparSign;

    /**
     * 获取本机的MAC地址<br>
     *
     * @param context 应用的上下文。
     * @return 成功返回有效的MAC地址，失败返回 {@code null}。
     */
    private static String getLocalMacAddress(final Context context) {
        String result = null;
        try {
            // Any failure, including a missing Wi-Fi service or connection info, is caught and
            // logged, leaving the result null.
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            result = info.getMacAddress();
        } catch (Exception e) {
            if (GuidLog.isEnabled()) {
                GuidLog.logErrorThrowable("AndroidUtils", "getLocalMacAddress err:", e);
            }
        }
        return result;
    }

    /**
     * 获取本机IMEI<br />
     *
     * @param context 应用的上下文。
     * @return 成功返回有效的IMEI，失败返回 {@code null}。
     */
    private static String getIMEI(final Context context) {
        String result = null;
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId needs phone-state permission; without it the SecurityException lands in
            // the catch below and null is returned.
            result = tm.getDeviceId();
        } catch (Exception e) {
            if (GuidLog.isEnabled()) {
                GuidLog.logErrorThrowable("AndroidUtils", "getIMEI err:", e);
            }
        }
        return result;
    }

    /**
     * 获取本机IMSI<br />
     *
     * @param context 应用的上下文。
     * @return 成功返回有效的IMSI，失败返回 {@code null}。
     */
    private static String getIMSI(final Context context) {
        String result = null;
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            result = tm.getSubscriberId();
        } catch (Exception e) {
            if (GuidLog.isEnabled()) {
                GuidLog.logErrorThrowable("AndroidUtils", "getIMSI err:", e);
            }
        }
        return result;
    }

    /**
     * 获取系统属性ro.serialno<br />
     *
     * @return 成功返回有效的ro.serialno，失败返回 {@code null}。
     */
    private static String getSerialno() {
        String serial = null;

        Class<?> c;
        try {
            // SystemProperties is not public API, so it is reached by reflection; a missing class
            // or method is caught and gives null.
            c = Class.forName("android.os.SystemProperties");

            Method get = c.getMethod("get", String.class);

            // get is static, so the class object passed as receiver to invoke is ignored.
            serial = (String) get.invoke(c, "ro.serialno");
        } catch (Exception e) {
            if (GuidLog.isEnabled()) {
                GuidLog.logErrorThrowable("AndroidUtils", "getSerialno err:", e);
            }
        }
        return serial;
    }

    /**
     * 获取AndroidId
     *
     * @param context 应用的上下文
     * @return 成功返回有效的androidId，失败返回 {@code null}。
     */
    private static String getAndroidId(final Context context) {
        // This lookup has no catch of its own, so an exception from the content resolver reaches
        // the caller.
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取设备唯一ID。
     *
     * @param context 应用的上下文
     * @return 设备唯一性编码
     */
    protected static String getDeviceUniqueId(final Context context) {
        // Concatenation turns each null lookup into the text null while keeping the separators,
        // e.g. with IMEI and IMSI unavailable the result reads mac_null_null_serial_androidId.
        String sid = getLocalMacAddress(context)
                + "_" + getIMEI(context)
                + "_" + getIMSI(context)
                + "_" + getSerialno()
                + "_" + getAndroidId(context);
        if (GuidLog.isEnabled()) {
            GuidLog.logError("AndroidUtils", "获得设备唯一id，sid=" + sid);
        }
        return sid;
    }

    /**
     * 生成校验用的硬件信息key（serialno + androidId）
     * @param context
     * @return
     */
    public static String getDeviceKey(final Context context) {
        // Only serial and Android ID form the key, in the serialno_androidId form compared with
        // CheckInfo.checkKey; the result is never null, since a null part becomes the text null.
        return getSerialno()
                + "_" + getAndroidId(context);
    }

    /**
     * 获取当前进程名<br>
     *
     * @param context 应用的 {@code Context}。
     * @return 成功返回当前进程名，失败返回空字符串。
     */
    public static String getAppPackageName(final Context context) {
        if (context != null) {
            try {
                // Finds this process by pid in the running-process list; no match, a null context
                // or any exception (for example a null list) ends with the empty string.
                int pid = android.os.Process.myPid();
                ActivityManager activityManager = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                        .getRunningAppProcesses()) {
                    if (appProcess.pid == pid) {
                        return appProcess.processName;
                    }
                }
            } catch (Exception e) {
                if (GuidLog.isEnabled()) {
                    GuidLog.logErrorThrowable("AndroidUtils", "getAppPackageName   err:", e);
                }
            }
        }
        return "";
    }

    /**
     * 执行异或加密
     * @param src 源数据
     * @param flagKey 加密密钥
     * @return 返回加密后的数据
     * @throws UnsupportedEncodingException
     */
    public static byte[] xorEncryptBytes(final byte[] src, String flagKey) throws UnsupportedEncodingException {
        // Key bytes repeat cyclically: byte i uses key byte i mod key length, so a 3-byte key
        // covers positions 0, 1, 2, 0, 1 of a 5-byte input.
        byte[] pwd = flagKey.getBytes("UTF-8");
        // A new array is filled, so src is left unchanged.
        byte[] dst = new byte[src.length];
        for (int i = 0; i < src.length; i++) {
            dst[i] = (byte) (src[i] ^ pwd[i % pwd.length]);
        }
        return dst;
    }

    /**
     * 执行异或解密
     * @param src 待解密的目标数据
     * @param flagKey 加密时使用的密钥
     * @return 返回真正的数据
     * @throws UnsupportedEncodingException
     */
    public static byte[] xorDecryptBytes(byte[] src, String flagKey) throws UnsupportedEncodingException {
        byte[] pwd = flagKey.getBytes("UTF-8");
        // Works in place: dst is the same array as src, so the caller's bytes are overwritten and
        // that same array is returned. XOR is its own inverse, so this undoes xorEncryptBytes with
        // the same key.
        byte[] dst = src;
        for (int i = 0; i < dst.length; i++) {
            dst[i] ^= pwd[i % pwd.length];
        }
        return dst;
    }

    /**
     * 异或加密，输入的加密密钥以<b>明文</b>的方式供用户指定
     * @param src 原始数据。
     * @param flagKey 异或加密密钥
     * @return 返回加密后的数据
     */
    public static String xorEncryptData(final String src, String flagKey) {
        try {
            // Text is encoded with the platform default charset; the XOR result is then mapped one
            // byte to one char through ISO-8859-1, which keeps all 256 byte values distinct so
            // xorDecryptData can recover the exact bytes.
            byte[] srcBytes = src.getBytes();
            byte[] result = xorEncryptBytes(srcBytes, flagKey);
            return new String(result, "ISO-8859-1");
        } catch (Exception e) {
            if (GuidLog.isEnabled()) {
                GuidLog.logErrorThrowable("DataUtils", "xoEncryptData err:", e);
            }
        }
        // Any failure is logged and gives the empty string, not null.
        return "";
    }

    /**
     * 异或解密，目标数据中为加密后的真正数据，需要传入密钥用于对真正数据的解密
     * @param src 解密的目标数据，数据中是经过加密的真正数据。
     * @param flagKey 解密时使用的密钥。
     * @return 返回解密后的真正数据。
     */
    public static String xorDecryptData(final String src, String flagKey) {
        try {
            // ISO-8859-1 turns each char back into the single byte xorEncryptData produced; the
            // decrypted bytes are then decoded with the default charset.
            byte[] srcBytes = src.getBytes("ISO-8859-1");
            byte[] result = xorDecryptBytes(srcBytes, flagKey);
            return new String(result);
        } catch (Exception e) {
            if (GuidLog.isEnabled()) {
                GuidLog.logErrorThrowable("DataUtils", "xorDecryptData err:", e);
            }
        }
        return "";
    }


    /**
     * 写入文件（覆盖写入），写入数据时，文件的尾部将自动附加换行符。
     * @param filePath 写入数据的目标文件路径.
     * @param content 要写入到文件的内容。
     * @param isAppend 未使用，始终覆盖写入
     * @return 返回写入结果，true表示写入成功，否则表示写入失败。
     */
    public static boolean writeTxtFile(final String filePath, final String content, boolean isAppend) {
        boolean success = true;
        File file = new File(filePath);
        // Missing parent directories are created first; if that fails, opening the stream below
        // throws and the method returns false.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // The false flag truncates any existing file, so isAppend has no effect;
        // try-with-resources closes the stream on every path.
        try (FileOutputStream fout = new FileOutputStream(filePath, false)) {
            // Exactly one newline is appended, so writing abc stores abc followed by a newline,
            // encoded with the default charset.
            byte[] bytes = (content + "\n").getBytes();
            fout.write(bytes);
            fout.flush();
        } catch (Exception e) {
            if (GuidLog.isEnabled()) {
                GuidLog.logErrorThrowable("TAG", "", e);
            }
            success = false;
        }
        return success;
    }

    /**
     * 读取文件内容。
     * @param filePath 文件的绝对路径
     * @return 返回文件内容。
     */
    public static String readTxtFile(final String filePath) {
        String fileContent = "";
        File f = new File(filePath);
        // Only a directory is rejected here; a missing file surfaces as FileNotFoundException
        // below, and both cases return the empty string.
        if (f.isDirectory()) {
            if (GuidLog.isEnabled()) {
                GuidLog.logError("FileUtils", "readTxtFile    The File doesn't not exist.");
            }
        } else {
            try {
                InputStream instream = new FileInputStream(f);
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line;
                //分行读取
                while ((line = buffreader.readLine()) != null) {
                    // Every line, the last one included, gets a trailing newline: a file holding a
                    // and b with no final newline reads back as a, newline, b, newline, and text
                    // saved by writeTxtFile reads back unchanged.
                    fileContent += line + "\n";
                }
                instream.close();
            } catch (java.io.FileNotFoundException e) {
                if (GuidLog.isEnabled()) {
                    GuidLog.logErrorThrowable("FileUtils", "readTxtFile    err:", e);
                }
            } catch (Exception e) {
                if (GuidLog.isEnabled()) {
                    GuidLog.logErrorThrowable("FileUtils", "readTxtFile    err:", e);
                }
            }
        }
        // After a read error partway through, the lines read so far are returned.
        return fileContent;
    }

    public String getMarparSign() {
        return marparSign;
    }

    public void setMarparSign(String marparSign) {
        this.marparSign = marparSign;
    }

    public boolean isMarparSign() {
        return isMarparSign;
    }

    public void setIsMarparSign(boolean isMarparSign) {
        this.isMarparSign = isMarparSign;
    }
}
