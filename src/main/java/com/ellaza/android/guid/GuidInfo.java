/*
 * Holds one stored GUID record: the GUID, its signature and the caller IDs. LocalStorageUtil
 * builds it when decoding stored JSON and sets sign in saveGuid; toString prints all three fields.
 */
package com.ellaza.android.guid;

/**
 * GUID记录：guid、签名和已使用过的调用者ID
 */
public final class GuidInfo {
    /**
     * 设备GUID，格式 XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX
     */
    String guid;
    /**
     * 签名：hash(guid + callerId + 签名密钥)，由LocalStorageUtil.saveGuid写入
     */
    String sign;
    /**
     * 逗号分隔的调用者ID
     */
    String callerId;

    /**
     * Stores the arguments as given, with no checks; decodeGuid calls it only after guid and sign
     * proved non-empty.
     */
    public GuidInfo(String guid, String sign, String callerId) {
        this.guid = guid;
        this.sign = sign;
        this.callerId = callerId;
    }

    @Override
    public final String toString() {
        return "GuidInfo{" +
                "guid='" + guid + '\'' +
                ", sign='" + sign + '\'' +
                ", callerId='" + callerId + '\'' +
                '}';
    }
}
