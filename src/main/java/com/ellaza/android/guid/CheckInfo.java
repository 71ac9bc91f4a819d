/*
 * Holds one check-file record: the device key, the guid saved with it, whether the file was found,
 * and how the guid was created. GUIDController compares checkKey with the current device key and
 * writes a fresh record back.
 */
package com.ellaza.android.guid;

/**
 * 校验信息
 */
public final class CheckInfo {
    /**
     * 为机制校验文件中的校验信息，用于判断硬件信息是否一致。
     * 当前格式：serialno_androidId
     */
    String checkKey;
    /**
     * 校验文件中保存的guid
     */
    String guid;
    /**
     * 校验文件是否存在，true：存在；false:不存在
     */
    boolean isExist;

    /**
     * 记录guid生成信息，对于新用户或者没有校验文件的用户，需要将guid的生成信息记录下来
     */
    String guidCreateInfo;

    /**
     * All text fields start empty and isExist starts false, so an unfilled record reads as a
     * missing file with no key.
     */
    public CheckInfo() {
        checkKey = "";
        guid = "";
        isExist = false;
        guidCreateInfo = "";
    }

    @Override
    public final String toString() {
        return "CheckInfo{" +
                "CheckKey='" + checkKey + '\'' +
                ", guid='" + guid + '\'' +
                ", isExist=" + isExist +
                ", guidCreateInfo='" + guidCreateInfo + '\'' +
                '}';
    }

}
