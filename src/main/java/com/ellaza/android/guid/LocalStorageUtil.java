/*
 * Writes a signed GUID record to system settings, a file under the internal card path, a file
 * under the external card path and SharedPreferences, and reads each place back separately. It
 * also writes and reads a check record in one file. Each record is JSON, XOR-encrypted with a
 * fixed key and Base64-encoded; decode reverses this, and decodeGuid drops any record lacking guid
 * or sign. Paths come from SDCardUtil, and getExtGuidPath resolves the internal path first. A
 * failure in one place is logged through GuidLog and does not stop the others.
 */
package com.ellaza.android.guid;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;

import org.json.JSONObject;

/**
 * GUID和校验文件的本地存储。
 * GUID存四份：Settings.System、内置SD卡、外置SD卡、SharedPreferences；校验文件存在内置SD卡。
 * 内容为JSON，异或加密后再做Base64，这样readTxtFile按行读取时不会被拆开。
 */
public final class LocalStorageUtil {
    /**
     * 签名密钥
     */
    private static final String SIGN_KEY = "ellaza.guid.sign";
    /**
     * 异或加密密钥
     */
    private static final String XOR_KEY = "ellaza.guid";
    private static final String SETTING_KEY = "ellaza_guid";
    private static final String SP_NAME = "ellaza_guid";
    private static final String SP_KEY = "guid";
    /**
     * Both names are appended to a directory path from SDCardUtil, so they start with a slash.
     */
    private static final String GUID_FILE = "/guid.dat";
    private static final String CHECK_FILE = "/guid_check.dat";

    public static String getSignKey() {
        return SIGN_KEY;
    }

    /**
     * 读取校验文件；文件不存在或无法解析时返回isExist为false的CheckInfo，从不返回null。
     */
    public static CheckInfo readCheckFile(Context context) {
        // Created before the read, so a missing file, an invalid path and a parse error all fall
        // through to this default instance.
        CheckInfo checkInfo = new CheckInfo();
        try {
            String data = readFile(SDCardUtil.getGuidPath(context) + CHECK_FILE);
            if (!TextUtils.isEmpty(data)) {
                JSONObject json = new JSONObject(decode(data));
                // optString without a fallback gives an empty string for a missing key, so these
                // fields are never null here.
                checkInfo.checkKey = json.optString("checkKey");
                checkInfo.guid = json.optString("guid");
                checkInfo.guidCreateInfo = json.optString("guidCreateInfo");
                // Set only after the JSON parses, so a file that exists but does not decode still
                // reads as absent.
                checkInfo.isExist = true;
            }
        } catch (Exception e) {
            logError("isCheckFileExist err:", e);
        }
        return checkInfo;
    }

    /**
     * 保存校验文件
     */
    public static boolean saveCheckFiles(Context context, CheckInfo checkInfo) {
        try {
            JSONObject json = new JSONObject();
            json.put("checkKey", checkInfo.checkKey);
            json.put("guid", checkInfo.guid);
            json.put("guidCreateInfo", checkInfo.guidCreateInfo);
            // Returns writeFile's result, so false also means the path was invalid; the file is
            // overwritten, not appended to.
            return writeFile(SDCardUtil.getGuidPath(context) + CHECK_FILE, encode(json.toString()));
        } catch (Exception e) {
            logError("saveCheckFiles err:", e);
        }
        return false;
    }

    /**
     * 先按 guid + callerId + 签名密钥 计算签名，再把GUID写到四个位置；某处写入失败不影响其他位置。
     */
    public static void saveGuid(Context context, GuidInfo guidInfo) {
        // A null callerId counts as empty: guid G with no caller is signed as hash(G + key), the
        // same as callerId "". The sign is set on the passed object even if encoding fails below.
        guidInfo.sign = HashUtils.hash(guidInfo.guid + (null == guidInfo.callerId ?
                "" : guidInfo.callerId) + getSignKey());
        String data;
        try {
            JSONObject json = new JSONObject();
            json.put("guid", guidInfo.guid);
            json.put("sign", guidInfo.sign);
            json.put("callerId", guidInfo.callerId);
            // Encoded once, and this same string goes to all four places, so every copy reads back
            // identically.
            data = encode(json.toString());
        } catch (Exception e) {
            logError("saveGuid err:", e);
            // If the JSON cannot be built, none of the four places is written.
            return;
        }
        try {
            Settings.System.putString(context.getContentResolver(), SETTING_KEY, data);
        } catch (Exception e) {
            // 非系统应用写入自定义Settings键会被拒绝
            logError("saveGuid setting err:", e);
        }
        // writeFile's result is not checked; an invalid path just skips this place.
        writeFile(SDCardUtil.getGuidPath(context) + GUID_FILE, data);
        writeFile(getExtGuidPath(context) + GUID_FILE, data);
        try {
            // commit writes synchronously, so the value is on disk before saveGuid returns.
            getSP(context).edit().putString(SP_KEY, data).commit();
        } catch (Exception e) {
            logError("saveGuid sp err:", e);
        }
    }

    public static GuidInfo readGuidFromSetting(Context context) {
        try {
            // An exception from the settings provider is logged and gives null, as do an empty
            // value and undecodable data.
            return decodeGuid(Settings.System.getString(context.getContentResolver(), SETTING_KEY));
        } catch (Exception e) {
            logError("readGuidFromSetting err:", e);
        }
        return null;
    }

    public static GuidInfo readGuidFromInnerSD(Context context) {
        // readFile gives null for an invalid path or a missing file, and decodeGuid maps null to
        // null.
        return decodeGuid(readFile(SDCardUtil.getGuidPath(context) + GUID_FILE));
    }

    public static GuidInfo readGuidFromOuterSD(Context context) {
        return decodeGuid(readFile(getExtGuidPath(context) + GUID_FILE));
    }

    public static GuidInfo readGuidFromSP(Context context) {
        try {
            return decodeGuid(getSP(context).getString(SP_KEY, null));
        } catch (Exception e) {
            logError("readGuidFromSP err:", e);
        }
        return null;
    }

    /**
     * 保存GUID流程日志
     */
    public static void saveGuidOrigin(Context context, String content, boolean isAppend) {
        String path = SDCardUtil.getOriginPath(context);
        // With an invalid origin path no log is written at all.
        if (!SDCardUtil.isInvalidString(path)) {
            DeviceUtils.writeTxtFile(path, content, isAppend);
        }
    }

    /**
     * 删除四个位置的GUID
     */
    public static void clearGuidFile(Context context) {
        try {
            // Clears by writing an empty string rather than deleting the setting; decodeGuid
            // treats an empty value as no record.
            Settings.System.putString(context.getContentResolver(), SETTING_KEY, "");
        } catch (Exception e) {
            logError("clearGuidFile setting err:", e);
        }
        SDCardUtil.deleteFile(SDCardUtil.getGuidPath(context) + GUID_FILE);
        SDCardUtil.deleteFile(getExtGuidPath(context) + GUID_FILE);
        // Removing the key makes readGuidFromSP receive null and return null.
        getSP(context).edit().remove(SP_KEY).commit();
    }

    public static void clearGuidCheckFile(Context context) {
        SDCardUtil.deleteFile(SDCardUtil.getGuidPath(context) + CHECK_FILE);
    }

    /**
     * SDCardUtil.getExtGuidPath依赖已初始化的内置卡路径，所以先调用getGuidPath。
     */
    private static String getExtGuidPath(Context context) {
        SDCardUtil.getGuidPath(context);
        return SDCardUtil.getExtGuidPath(context);
    }

    private static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 无效路径（如"null/mapbar/guid"）不写
     */
    private static boolean writeFile(String path, String data) {
        if (SDCardUtil.isInvalidString(path)) {
            return false;
        }
        return DeviceUtils.writeTxtFile(path, data, false);
    }

    private static String readFile(String path) {
        // Checking isFile first keeps readTxtFile from being called on a missing file or a
        // directory.
        if (SDCardUtil.isInvalidString(path) || !new File(path).isFile()) {
            return null;
        }
        // trim strips surrounding whitespace, such as a trailing line break, before the text is
        // decoded.
        return DeviceUtils.readTxtFile(path).trim();
    }

    private static GuidInfo decodeGuid(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(decode(data));
            // The null fallback makes a missing key null instead of "", and the check below
            // rejects both, so a record with an empty sign is ignored.
            String guid = json.optString("guid", null);
            String sign = json.optString("sign", null);
            if (TextUtils.isEmpty(guid) || TextUtils.isEmpty(sign)) {
                return null;
            }
            // callerId may be null here; saveGuid treats null as empty when signing.
            return new GuidInfo(guid, sign, json.optString("callerId", null));
        } catch (Exception e) {
            logError("decodeGuid err:", e);
        }
        return null;
    }

    private static String encode(String src) throws Exception {
        // ISO-8859-1 maps each char from 0 to 255 to one byte and back unchanged, so the XOR
        // output survives the byte round trip while its chars stay in that range.
        byte[] bytes = DeviceUtils.xorEncryptData(src, XOR_KEY).getBytes("ISO-8859-1");
        // NO_WRAP keeps the whole record on one line with no inserted line breaks.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static String decode(String data) throws Exception {
        // DEFAULT decoding accepts the unwrapped text that encode produces; trim removes
        // whitespace stored around it.
        String xor = new String(Base64.decode(data.trim(), Base64.DEFAULT), "ISO-8859-1");
        return DeviceUtils.xorDecryptData(xor, XOR_KEY);
    }

    private static void logError(String msg, Exception e) {
        // When GuidLog is disabled, errors from every catch in this class are dropped without
        // output.
        if (GuidLog.isEnabled()) {
            GuidLog.logErrorThrowable("LocalStorageUtil", msg, e);
        }
    }
}
