/*
 * Holds one catalog app entry, filled by Gson from reply keys that match the field names, with
 * nested install state for the front and back seats. Only app_v_id has a setter, so every other
 * field keeps its parsed value.
 */
package com.qualatra.appstore.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One catalog app (appdetail data, applist and billboard items), with the install state of the
 * front seat (foreseat) and the back seat (backseat).
 */
public class AppInfoBean {

    private String app_id;
    private String app_v_id;
    private String name;
    private String icon_path;
    private String package_name;
    /**
     * Numeric fields such as version_no stay 0 when the reply omits the key.
     */
    private int version_no;
    private String version_name;
    private String apk_path;
    private String md5;
    /**
     * Size is kept as text rather than a number.
     */
    private String size;
    private String description;
    private int score_avg;
    private int download_c;
    private String brief_desc;
    /**
     * comma-separated screenshot URLs
     */
    private String image_path;
    /**
     * Gson reads the reply key update_desc into this differently spelled field, so the annotation
     * must stay if the field is renamed.
     */
    @SerializedName("update_desc")
    private String udate_desc;
    /**
     * Seat objects stay null when the reply lacks the key, so callers must check before reading
     * status.
     */
    private ForeseatBean foreseat;
    private BackseatBean backseat;
    private AppBean app;

    public String getApp_id() {
        return app_id;
    }

    public String getApp_v_id() {
        return app_v_id;
    }

    /**
     * The only setter, letting a caller replace the version id after parsing.
     */
    public void setApp_v_id(String app_v_id) {
        this.app_v_id = app_v_id;
    }

    public String getName() {
        return name;
    }

    public String getIcon_path() {
        return icon_path;
    }

    public String getPackage_name() {
        return package_name;
    }

    public int getVersion_no() {
        return version_no;
    }

    public String getVersion_name() {
        return version_name;
    }

    public String getApk_path() {
        return apk_path;
    }

    public String getMd5() {
        return md5;
    }

    public String getSize() {
        return size;
    }

    public String getDescription() {
        return description;
    }

    public int getScore_avg() {
        return score_avg;
    }

    public int getDownload_c() {
        return download_c;
    }

    public String getBrief_desc() {
        return brief_desc;
    }

    public String getImage_path() {
        return image_path;
    }

    public String getUdate_desc() {
        return udate_desc;
    }

    public ForeseatBean getForeseat() {
        return foreseat;
    }

    public BackseatBean getBackseat() {
        return backseat;
    }

    public AppBean getApp() {
        return app;
    }

    /**
     * One seat's state of this app: status (0 none, 1 installing, 2 installed, 10 update,
     * 11 updating, 12 updated), progress, and the installed versionNo.
     */
    public static class BackseatBean {
        private int status;
        private int progress;
        /**
         * Kept as text here, while the outer version_no is an int.
         */
        private String versionNo;

        public int getStatus() {
            return status;
        }

        public int getProgress() {
            return progress;
        }

        public String getVersionNo() {
            return versionNo;
        }
    }

    /**
     * The front seat's state, same keys as BackseatBean.
     */
    public static class ForeseatBean extends BackseatBean {
    }

    public static class AppBean {
        /**
         * An int read from the reply as is; no values are interpreted in this class.
         */
        private int foreseatAvailable;

        public int getForeseatAvailable() {
            return foreseatAvailable;
        }
    }
}
