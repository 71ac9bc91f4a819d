/*
 * Supplies one guid per app process, cached in the static guidInfo and built on first use under
 * the class lock by adapterGuid. If UniqueIdAdapter yields an id, the guid is a hash of that id
 * and nothing is read from storage; otherwise checkGuidInfo compares the stored check key with the
 * current serial and Android ID, and either reuses a stored guid through loadGuidInfo or makes a
 * fresh random one and overwrites storage. loadGuidInfo tries four stores in order and keeps the
 * first record whose signature verifies. Each step adds an entry to flowLogList, which
 * saveFlowList writes out on a background thread and then empties.
 */
package com.ellaza.android.guid;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * All state is static: guidInfo is volatile for the unlocked null check in getRandomGUID, and
 * guidCreateInfo is set by each generateRandomGUID call and read by callers right after it, so
 * that generate-then-read order has to be kept.
 */
public class GUIDController {
    /** 开放的接口，boolean
     * 控制 是否启动校验机制的flag*/
    private static boolean enableCheck = true;
    /**
     * 开放的接口String.
     * 适配厂商自己生成的sid
     */
    private static String uniqueId;
    /**
     * 存放GUID相关信息
     */
    private static volatile GuidInfo guidInfo;
    /**
     * 存放校验信息
     */
    private static CheckInfo checkInfo;
    /**
     * 存放guid的生成信息，在校验机制中，需要将校验文件和guid文件的生成信息记录起来
     */
    private static String guidCreateInfo;
    /**
     * 流程信息日志，可分析整个过程流程信息
     */
    private static List<FlowLogInfo> flowLogList;

    /**
     * 获取GUID
     *
     * @param context 应用的上下文。
     * @return 返回GUID。
     */
    public static String getRandomGUID(final Context context) {
        long time = 0;
        if (GuidLog.isEnabled()) {
            time = System.currentTimeMillis();
        }
        if (GuidLog.isEnabled()) {
            GuidLog.logError("GUIDController", "getRandomGUID ----------------------------------");
            GuidLog.logError("GUIDController", "getRandomGUID --------------AppPackageName="
                    + DeviceUtils.getAppPackageName(context));
            int sdkCode = Build.VERSION.SDK_INT;
            GuidLog.logError("GUIDController", "getRandomGUID --------------SDK_INT=" + sdkCode);
            try {
                int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
                GuidLog.logError("GUIDController", "getRandomGUID --------------targetSdkVersion=" + targetSdkVersion);
                // Collecting the unique id here only feeds the log; a failure is logged and the
                // lookup goes on.
                GuidLog.logError("GUIDController", "getRandomGUID  AndroidUtils.getSid(context)=" + DeviceUtils.getDeviceUniqueId(context));
            } catch (Exception e) {
                GuidLog.logErrorThrowable("GUIDController", "getRandomGUID  err:",e);
            }

            GuidLog.logError("GUIDController", "getRandomGUID  " +
                    "(null == guidInfo)=" + (null == guidInfo));
        }
        //此处需要加锁  同步读取，以免重复生成
        if (null == guidInfo) {
            // Double-checked: the volatile read above skips the lock once a guid exists, and the
            // second check inside stops two threads that both saw null from each running
            // adapterGuid.
            synchronized (GUIDController.class) {
                if (null == guidInfo) {
                    adapterGuid(context);
                }
            }
        }
        if (GuidLog.isEnabled()) {
            time = System.currentTimeMillis() - time;
            GuidLog.logError("GUIDController", "获取GUID耗时" + time + "毫秒");
        }
        if (GuidLog.isEnabled()) {
            GuidLog.logError("GUIDController", "getRandomGUID  " +
                    "guidInfo.getGuid()=" + guidInfo.guid);
        }
        return guidInfo.guid;
    }

    /**
     * 基于原有的方式获取guid
     *
     * @param context 注意：此处的context是应用Application的上下文，不是Activity的上下文。
     */
    private static synchronized void checkGuidInfo(final Context context) {
        // Called from adapterGuid while it already holds the GUIDController class monitor, which
        // this static synchronized method also uses, so entry does not block.
        if (GuidLog.isEnabled()) {
            GuidLog.logError("GUIDController", "getGuidInfo_Check  " +
                    "是否启动校验机制，enableCheck=" + enableCheck);
        }
        if(!enableCheck){
            loadGuidInfo(context);
        }else{
            //手机的硬件信息，加密存放在校验文件中
            String checkKey = DeviceUtils.getDeviceKey(context);
            //最后保存到文件中的数据
            CheckInfo tempCheckInfo = new CheckInfo();
            // The record to write back starts from the current device key, so whichever branch
            // runs, the check file ends up holding the current hardware key.
            tempCheckInfo.checkKey = checkKey;
            //读取校验信息文件
            checkInfo = LocalStorageUtil.readCheckFile(context);
            if (GuidLog.isEnabled()) {
                GuidLog.logError("GUIDController", "isGuidClone  checkInfo=" + checkInfo);
            }
            // Assume a clone until a branch below clears it: a missing file or a matching key
            // clears it, while an empty stored key or a different key leaves it set.
            boolean isClone = true;

            //此段代码用于检测guid和guid校验文件中，现在的硬件信息是不是一样
            //如果不一样：则确定为克隆机自动生成，重新生成新的guid
            //如果一样：则正常使用
            if (!checkInfo.isExist) {
                if (GuidLog.isEnabled()) {
                    GuidLog.logError("GUIDController", "isGuidClone  " +
                            "没有校验文件，无法判断是否是克隆的GUID，可能是旧版本的用户，也可能是新用户。");
                }
                isClone = false;
            } else {
                // Example: stored key S1_A1 against current key S2_A1 (serial changed) fails the
                // equals test below, so a new guid is made.
                String newKey = DeviceUtils.getDeviceKey(context);
                String oldKey = checkInfo.checkKey;

                if (SDCardUtil.isNullString(oldKey)) {//sid或者imsi异常
                    if (GuidLog.isEnabled()) {
                        GuidLog.logError("GUIDController", "isGuidClone  " +
                                "guid校验文件获取到的key信息非法");
                    }
                } else if (!newKey.equals(oldKey)) {
                    if (GuidLog.isEnabled()) {
                        GuidLog.logError("GUIDController", "isGuidClone  " +
                                "guid校验机制检测到硬件信息不一致");
                    }
                } else {
                    if (GuidLog.isEnabled()) {
                        GuidLog.logError("GUIDController", "isGuidClone  " +
                                "guid校验机制通过");
                    }
                    isClone = false;
                }
            }
            if (isClone) {
                if (GuidLog.isEnabled()) {
                    GuidLog.logError("GUIDController", "getGuidInfo_Check  校验失败");
                }
                // A clone gets a brand-new random guid; generateRandomGUID also refreshes
                // guidCreateInfo, which is copied into the check record further down.
                String guid = generateRandomGUID(DeviceUtils.getDeviceUniqueId(context));
                if (GuidLog.isEnabled()) {
                    GuidLog.logError("GUIDController", "getGuidInfo_Check  new guid =" + guid);
                }

                guidInfo = new GuidInfo(guid, null, null);
                setFlowLogInfo(guidInfo, null, guidCreateInfo, "check_fail_new");
                if (GuidLog.isEnabled()) {
                    GuidLog.logError("GUIDController", "getGuidInfo_Check " +
                            "生成新的GUID,guid=" + guidInfo.guid);
                }
                // The new guid is persisted before the check file is written at the end, so both
                // end up naming the same guid.
                LocalStorageUtil.saveGuid(context, guidInfo);

                saveFlowList(context);

                tempCheckInfo.guid = guid;
                tempCheckInfo.guidCreateInfo = guidCreateInfo;
            } else {
                if (GuidLog.isEnabled()) {
                    GuidLog.logError("GUIDController", "getGuidInfo_Check  校验成功");
                }
                // A passed or missing check falls back to the normal store lookup, which may
                // itself generate a guid.
                loadGuidInfo(context);
                if (null != guidInfo && !SDCardUtil.isNullString(guidInfo.guid)) {
                    tempCheckInfo.guid = guidInfo.guid;
                }

                // Creation info is carried over from the old check file when it has some;
                // otherwise the static guidCreateInfo from the last generateRandomGUID in this
                // process is used, and if neither exists the record keeps its empty default.
                if (null != checkInfo && checkInfo.isExist && !SDCardUtil.isNullString(checkInfo.guidCreateInfo)) {
                    tempCheckInfo.guidCreateInfo = checkInfo.guidCreateInfo;
                }else if(!SDCardUtil.isNullString(guidCreateInfo)){
                    tempCheckInfo.guidCreateInfo = guidCreateInfo;
                }
            }
            //保存校验文件
            boolean isSave = LocalStorageUtil.saveCheckFiles(context, tempCheckInfo);
            if (GuidLog.isEnabled()) {
                GuidLog.logError("GUIDController", "getGuidInfo_Check  " +
                        "保存校验文件,保存结果：" + isSave + "" +
                        "保存参数：checkInfo=" + tempCheckInfo);
            }
        }
    }

    /**
     * guid获取具体的逻辑
     *
     * @param context
     */
    private static synchronized void loadGuidInfo(final Context context) {
        /*
		读取guid的优先级顺序：setting－－内置sd卡－－外置sd卡－－sp
		*/
        guidInfo = LocalStorageUtil.readGuidFromSetting(context);
        if (GuidLog.isEnabled()) {
            GuidLog.logError("GUIDController", "getGuidInfo  " +
                    "readGuidFromSetting  (null == guidInfo)=" + (null == guidInfo));
        }

        // Each store is tried only if the one before gave null or a record whose signature fails;
        // verifyGuidInfo adds a flow entry for each attempt under the store's name.
        if (null == guidInfo || !verifyGuidInfo(guidInfo, "setting")) {
            guidInfo = LocalStorageUtil.readGuidFromInnerSD(context);

            if (GuidLog.isEnabled()) {
                GuidLog.logError("GUIDController", "getGuidInfo  " +
                        "readGuidFromInnerSD  (null == guidInfo)=" + (null == guidInfo));
            }

            if (null == guidInfo || !verifyGuidInfo(guidInfo, "in_sdcard")) {
                guidInfo = LocalStorageUtil.readGuidFromOuterSD(context);

                if (GuidLog.isEnabled()) {
                    GuidLog.logError("GUIDController", "getGuidInfo  " +
                            "readGuidFromOuterSD  (null == guidInfo)=" + (null == guidInfo));
                }
                if (null == guidInfo || !verifyGuidInfo(guidInfo, "out_sdcard")) {
                    guidInfo = LocalStorageUtil.readGuidFromSP(context);
                    if (GuidLog.isEnabled()) {
                        GuidLog.logError("GUIDController", "getGuidInfo  " +
                                "readGuidFromSP" + "  (null == guidInfo)=" + (null == guidInfo));
                    }
                    // When no store yields a verified record, a random guid is created here.
                    if (null == guidInfo || !verifyGuidInfo(guidInfo, "sharedpreferences")) {
                        String guid = generateRandomGUID(DeviceUtils.getDeviceUniqueId(context));
                        if (GuidLog.isEnabled()) {
                            GuidLog.logError("GUIDController", "getGuidInfo  new guid =" + guid);
                        }

                        guidInfo = new GuidInfo(guid, null, null);
                        setFlowLogInfo(guidInfo, null, guidCreateInfo, "new");
                        if (GuidLog.isEnabled()) {
                            GuidLog.logError("GUIDController", "生成新的GUID,guid=" + guidInfo.guid);
                        }
                    }
                }
            }
            // Reached whenever the settings record failed, even if a later store verified, so the
            // record found or created is written back; a verified settings record skips this save.
            LocalStorageUtil.saveGuid(context, guidInfo);
        }
        // Flow entries are flushed on every call, whichever path was taken.
        saveFlowList(context);
    }

    /**
     * 开启调试开关
     * 开启之后会输出定位程序运行的调试信息
     * Enable debug switch
     */
    @Deprecated
    public static void enableDebug() {
        setShowLog(true);
    }

    /**
     * 是否是第一次使用这个SDK
     *
     * @param context  Application的上下文
     * @param callerId 要判断的调用者ID，由SDK调用方决定规则，SDK控制传入的规则
     * @return true：第一次使用；false：不是第一次使用或callerId为空
     */
    public static boolean isFirstUsed(final Context context, String callerId) {
        if (GuidLog.isEnabled()) {
            GuidLog.logError("GUIDController", "isFirstUsed  " +
                    "callerId =" + callerId);
        }
        // An empty callerId is never treated as first use and triggers no guid lookup.
        if (TextUtils.isEmpty(callerId)) {
            return false;
        }
        // Like getRandomGUID, this goes through the unique-id adapter and the check file.
        if (null == guidInfo) {
            adapterGuid(context);
        }
        // Copied to a local so the test below uses one snapshot even if another thread replaces
        // guidInfo.
        GuidInfo info = guidInfo;

        if (GuidLog.isEnabled()) {
            GuidLog.logError("GUIDController", "checkGuidinfo  callerId=" + callerId + "  info" + info);
        }
        // callerId holds a comma-joined list and membership is a substring test: with a1,b2
        // stored, b2 is not a first use, and neither is b, which occurs inside b2.
        boolean isFirst = TextUtils.isEmpty(info.callerId) || (!info.callerId.contains(callerId));
        if (GuidLog.isEnabled()) {
            GuidLog.logError("GUIDController", "isFirstUsed   " + (isFirst ? "是" : "不是") + "第一次使用");
        }
        return isFirst;
    }

    /**
     * 记录调用者已使用
     *
     * @param context  Application的上下文
     * @param callerId 记录到guid文件中的调用者ID，由SDK调用方决定规则，SDK控制传入的规则
     */
    public static synchronized void firstUse(final Context context, String callerId) {
        if (GuidLog.isEnabled()) {
            GuidLog.logError("GUIDController", "firstUse  callerId=" + callerId);
        }
        // Same empty-id rule as isFirstUsed: nothing is loaded or saved.
        if (TextUtils.isEmpty(callerId)) {
            return;
        }
        if (null == guidInfo) {
            adapterGuid(context);
        }
        // A new id is appended after a comma and saved only when the string changes, so calling
        // twice with the same id writes once.
        String callerIds = guidInfo.callerId;
        if (TextUtils.isEmpty(callerIds)) {
            guidInfo.callerId = callerId;
            LocalStorageUtil.saveGuid(context, guidInfo);
        } else {
            if (!callerIds.contains(callerId)) {
                guidInfo.callerId = callerIds + "," + callerId;
                LocalStorageUtil.saveGuid(context, guidInfo);
            }
        }
    }

    /**
     * 生成新的guid
     *
     * @param sid 设备唯一id
     * @return
     */
    private static String generateRandomGUID(String sid) {
        if (GuidLog.isEnabled()) {
            GuidLog.logError("GUIDController", "generateRandomGUID  new guid   sid=" + sid);
        }
        // The seed joins sid, nanoTime and Math.random with colons, so two calls on the same
        // device still differ.
        StringBuilder sb = new StringBuilder();
        sb.append(sid);
        sb.append(":");
        sb.append(Long.toString(System.nanoTime()));
        sb.append(":");
        sb.append(Double.toString(Math.random()));

        String seed = sb.toString();
        // The hash is upper-cased and cut 8-4-4-4-rest: a 32-character hash
        // 0123456789abcdef0123456789abcdef becomes 01234567-89AB-CDEF-0123-456789ABCDEF. The hash
        // must be at least 20 characters long or substring throws.
        String result = HashUtils.hash(seed).toUpperCase();

        sb.delete(0, sb.length());
        sb.append(result.substring(0, 8));
        sb.append("-");
        sb.append(result.substring(8, 12));
        sb.append("-");
        sb.append(result.substring(12, 16));
        sb.append("-");
        sb.append(result.substring(16, 20));
        sb.append("-");
        sb.append(result.substring(20));

        // Side effect: the static guidCreateInfo becomes seed, creation time in milliseconds and
        // guid joined by underscores, which callers read right after this call.
        guidCreateInfo = seed + "_" + System.currentTimeMillis() + "_" + sb.toString();
        if (GuidLog.isEnabled()) {
            GuidLog.logError("GUIDController", "generateRandomGUID  new guid   guidCreateInfo=" + guidCreateInfo);
        }
        return sb.toString();
    }

    /**
     * 判断GuidInfo是本机生成，且没有被修改过。
     *
     * @param guidInfo
     * @return true:是本机生成，且没被篡改；false：不是本机生成。
     */
    private static boolean verifyGuidInfo(GuidInfo guidInfo, String flowName) {
        if (null == guidInfo) {
            return false;
        }
        //签名：guid + callerId + 签名密钥
        String expectedSign = HashUtils.hash(guidInfo.guid + (null == guidInfo.callerId ?
                "" : guidInfo.callerId) + LocalStorageUtil.getSignKey());
        // A null callerId hashes as the empty string, so records with a null or an empty callerId
        // give the same expected sign; the stored sign must equal it exactly.
        boolean result = guidInfo.sign.equals(expectedSign);

        if (GuidLog.isEnabled()) {
            String guidStr = "判断结果：";
            if (result) {
                guidStr += "GUID是本机生成，且没有被修改";
            } else {
                guidStr += "GUID被修改或者不是本机生成，需要重新生成";
            }
            GuidLog.logError("GUIDController", guidStr);
        }

        // DeviceUtils serves only as a holder for the expected sign and the match result, logged
        // as this store's flow entry.
        DeviceUtils verifyInfo = new DeviceUtils();
        verifyInfo.setMarparSign(expectedSign);
        verifyInfo.setIsMarparSign(result);

        setFlowLogInfo(guidInfo, verifyInfo, null, flowName);
        return result;
    }

    /**
     * 封装流程信息
     *
     */
    private static void setFlowLogInfo(GuidInfo guidInfo, DeviceUtils verifyInfo, String guidCreateInfo, String flowName) {
        FlowLogInfo flowLogInfo = new FlowLogInfo();
        flowLogInfo.time = String.valueOf(System.currentTimeMillis());
        flowLogInfo.flowName = flowName;
        flowLogInfo.guidInfo = guidInfo;
        flowLogInfo.verifyInfo = verifyInfo;
        flowLogInfo.guidCreateInfo = guidCreateInfo;
        if (GuidLog.isEnabled()) {
            GuidLog.logError("GUIDController", "setFlowLogInfo flowLogInfo==" + flowLogInfo);
        }

        // Created lazily because saveFlowList sets the list to null after each successful flush.
        if (null == flowLogList) {
            flowLogList = new ArrayList<FlowLogInfo>(5);
        }
        flowLogList.add(flowLogInfo);
    }

    /**
     * 保存guid和guidCheck流程数据
     *
     */

    private static void saveFlowList(final Context context) {
        // Each call starts its own thread and the caller does not wait, so the flow data may be
        // written after this method returns.
        Thread thread = new Thread() {
            @Override
            public final void run() {
                super.run();
                // An empty or already flushed list writes nothing.
                if (null == flowLogList || flowLogList.size() <= 0) {
                    return;
                }

                JSONObject json = new JSONObject();
                try {
                    for (int i = 0; i < flowLogList.size(); i++) {
                        FlowLogInfo info = flowLogList.get(i);
                        GuidInfo guidInfo = info.guidInfo;
                        DeviceUtils verifyInfo = info.verifyInfo;

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("time", info.time);
                        jsonObject.put("guidCreateInfo", null == info.guidCreateInfo ? "" : info.guidCreateInfo);

                        JSONObject infoJson = new JSONObject();
                        if (null == guidInfo) {
                            infoJson.put("guid", "");
                            infoJson.put("marparSign", "");
                            infoJson.put("callerId", "");
                        } else {
                            infoJson.put("guid", null == guidInfo.guid ? "" : guidInfo
                                    .guid);
                            infoJson.put("marparSign", null == guidInfo.sign ? "" : guidInfo
                                    .sign);
                            infoJson.put("callerId", null == guidInfo.callerId ? "" : guidInfo
                                    .callerId);
                        }

                        jsonObject.put("guidInfo", infoJson);

                        if (null != verifyInfo) {
                            JSONObject verifyJson = new JSONObject();
                            verifyJson.put("marparSign", verifyInfo.getMarparSign() == null ? "" : verifyInfo.getMarparSign());
                            verifyJson.put("isMarparSign", verifyInfo.isMarparSign());
                            jsonObject.put("verifyInfo", verifyJson);
                        }

                        // Entries are keyed by flowName, so a later entry with the same flow name
                        // replaces the earlier one in this JSON.
                        json.put(info.flowName, jsonObject);
                    }

                    String flowListStr = json.toString();
                    if (GuidLog.isEnabled()) {
                        GuidLog.logError("GUIDController", "saveFlowList:" +
                                "v1.4.7_pack:" + DeviceUtils.getAppPackageName(context) +
                                "_osv:" + Build.VERSION.SDK +
                                "_targetsdk:" + context.getApplicationInfo().targetSdkVersion +
                                "_svaeTime:" + System.currentTimeMillis() +
                                "_" + flowListStr);
                    }
                    // The saved text prefixes the JSON with the process name, OS API level, target
                    // SDK and save time, each after its own tag.
                    LocalStorageUtil.saveGuidOrigin(context, "v1.4.7_pack:" + DeviceUtils.getAppPackageName(context) +
                            "_osv:" + Build.VERSION.SDK +
                            "_targetsdk:" + context.getApplicationInfo().targetSdkVersion +
                            "_svaeTime:" + System.currentTimeMillis() + "_" + flowListStr, true);
                    // Emptied and dropped only after a successful save; on an exception the
                    // entries stay for the next flush.
                    flowLogList.clear();
                    flowLogList = null;

                } catch (Exception e) {
                    if (GuidLog.isEnabled()) {
                        GuidLog.logErrorThrowable("GUIDController", "saveFlowList err:", e);
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * 开启日志信息
     */
    public static void setShowLog(boolean showLog) {
        GuidLog.setEnabled(showLog);
    }

    /**
     * 配置版本信息
     *
     * @param code 版本信息
     */
    @Deprecated
    public static void setCode(int code) {
        GuidLog.setMode(code);
    }

    /**
     * 清除guid相关的文件并生成新的guid
     *
     */
    public static String generateNewGuid(final Context context) {
        try {
            if (GuidLog.isEnabled()) {
                GuidLog.logError("GUIDController", "generateNewGuid  start");
            }
            // Clearing sets guidInfo to null, so the following getRandomGUID rebuilds it through
            // adapterGuid; when an adapter id exists the rebuilt guid equals the old one, since it
            // is a hash of that same id.
            clearGuidFile(context);
            String guid = getRandomGUID(context);
            // guidCreateInfo here is whatever the last random generation left, which may predate
            // this call when the adapter path was taken.
            setFlowLogInfo(guidInfo, null, guidCreateInfo, "generateNewGuid");
            saveFlowList(context);
            return guid;
        } catch (Exception e) {
            if (GuidLog.isEnabled()) {
                GuidLog.logErrorThrowable("GUIDController", "generateNewGuid  err:", e);
            }
        }
        return "";
    }

    /**
     * 清除guid相关的文件（谨慎使用此方法）
     *
     */
    @Deprecated
    public static boolean clearGuidFile(final Context context) {
        try {
            if (GuidLog.isEnabled()) {
                GuidLog.logError("GUIDController", "clearGuidFile  --------------");
            }

            // Files are cleared first, then the cache is reset to null so the next lookup rebuilds
            // the guid; an exception from either clear skips the reset and returns false.
            LocalStorageUtil.clearGuidFile(context);
            LocalStorageUtil.clearGuidCheckFile(context);
            guidInfo = null;
            setFlowLogInfo(null, null, guidCreateInfo, "clearGuidFiles");
            saveFlowList(context);
            return true;
        } catch (Exception e) {
            if (GuidLog.isEnabled()) {
                GuidLog.logErrorThrowable("GUIDController", "clearGuidFile  err:",e);
            }
        }
        return false;
    }

    //关闭校验机制
    public static void disableCheck() {
        // Sets the flag read by checkGuidInfo; adapterGuid also assigns enableCheck itself on
        // every run, according to whether an adapter id exists.
        enableCheck = false;
    }

    /**
     * 适配厂商设置固定SID:
     * app在调用guid功能之前,可以调用GUIDController.setUniqueID(String uniqueID)设置固定id，
     * 由此id来生成GUID。
     *
     * @param uniqueID 设备的唯一ID
     */
    public static void setUniqueID(String uniqueID) {
        if (GuidLog.isEnabled()) {
            GuidLog.logError("GUIDController", "setUniqueID  " +
                    "uniqueID=" + uniqueID);
        }
        // Dropping the cached guid makes the next getRandomGUID rebuild it from the new id, which
        // UniqueIdAdapter returns ahead of its provider.
        guidInfo = null;
        uniqueId = uniqueID;
        setFlowLogInfo(null, null, null, "setUniqueID");
        UniqueIdAdapter.setUniqueId4Set(uniqueId);
    }

    /**
     * 对设置的uniqueId进行验证.
     * 如果获取到uniqueId，则基于它生成guid，否则使用校验机制获取guid
     *
     * @param context 注意：此处的context是应用Application的上下文，不是Activity的上下文。
     */
    private static synchronized void adapterGuid(final Context context) {
        try {
            if (GuidLog.isEnabled()) {
                GuidLog.logError("GUIDController", "adapterGuid  -------------");
            }
            String adapterUniqueID = UniqueIdAdapter.getAdapterUniqueId(context);
            if (GuidLog.isEnabled()) {
                GuidLog.logError("GUIDController", "adapterGuid  " +
                        "adapterUniqueID="+adapterUniqueID);
            }

            // An empty adapter id selects the check-file path; any other value bypasses storage
            // and the check entirely.
            if (SDCardUtil.isNullString(adapterUniqueID)) {
                //如果验证的uniqueId为空
                //打开校验机制
                enableCheck = true;
                checkGuidInfo(context);
            } else {
                //如果验证的uniqueId不为空
                //关闭校验机制
                enableCheck = false;
                // The guid depends only on the id, so the same id always yields the same guid;
                // this record is not written with saveGuid, and a failed hash leaves the empty
                // string as the guid.
                String guid = generateUniqueGUID(adapterUniqueID);
                guidInfo = new GuidInfo(guid, null, null);
                setFlowLogInfo(guidInfo, null, null, "adapterUniqueID");

                if (GuidLog.isEnabled()) {
                    GuidLog.logError("GUIDController", "adapterGuid " +
                            "适配生成的GUID,guid=" + guidInfo.guid);
                }

                saveFlowList(context);
            }

        } catch (Exception e) {
            if (GuidLog.isEnabled()) {
                GuidLog.logErrorThrowable("GUIDController", "adapterGuid  err:", e);
            }
        }
    }

    /**
     * 基于固定的uniqueId生成guid.
     *
     * @param uniqueID 设置的UniqueID
     * @return 生成的GUID，失败返回空字符串
     */
    private static String generateUniqueGUID(String uniqueID) {
        try {
            if (GuidLog.isEnabled()) {
                GuidLog.logError("GUIDController", "generateUniqueGUID   " +
                        "uniqueID="+uniqueID);
            }
            // Same 8-4-4-4-rest layout as generateRandomGUID but with no random parts and no
            // guidCreateInfo update; any exception, such as a hash shorter than 20 characters,
            // gives the empty string.
            String result = HashUtils.hash(uniqueID).toUpperCase();
            StringBuilder sb = new StringBuilder();
            sb.append(result.substring(0, 8));
            sb.append("-");
            sb.append(result.substring(8, 12));
            sb.append("-");
            sb.append(result.substring(12, 16));
            sb.append("-");
            sb.append(result.substring(16, 20));
            sb.append("-");
            sb.append(result.substring(20));
            if (GuidLog.isEnabled()) {
                GuidLog.logError("GUIDController", "generateUniqueGUID  " +
                        "new guid="+sb.toString());
            }

            return sb.toString();
        } catch (Exception e) {
            if (GuidLog.isEnabled()) {
                GuidLog.logErrorThrowable("GUIDController", "generateUniqueGUID  err:", e);
            }
        }
        return "";
    }

    /**
     * 获取SDK版本信息
     * @return
     */
    public static String getSDKVersion() {
        return "v1.4.7";
    }

    /**
     * 获取SID
     * @return
     */
    public static String getUniqueID() {
        // Returns only the value last passed to setUniqueID, never a provider id, and null if it
        // was never set.
        return uniqueId;
    }
}
