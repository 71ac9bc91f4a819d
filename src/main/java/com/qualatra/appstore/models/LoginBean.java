/*
 * Groups the user, car and feature-switch data of a login into one bean, with a static slot for a
 * shared instance. Each nested class is a plain getter/setter holder with its own toString.
 * UserInfo getters return placeholder values when the stored nickname, sex or birthday is empty,
 * while the fields keep what was set.
 */
package com.qualatra.appstore.models;

import android.text.TextUtils;

public class LoginBean {
    /**
     * One slot shared by the whole process. It stays null until some code assigns it.
     */
    public static LoginBean loginBean;
    private UserInfo userInfo;
    private CarInfo carInfo;
    private SwitchInfo switchInfo;

    public LoginBean() {
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public CarInfo getCarInfo() {
        return carInfo;
    }

    public void setCarInfo(CarInfo carInfo) {
        this.carInfo = carInfo;
    }

    public SwitchInfo getSwitchInfo() {
        return switchInfo;
    }

    public void setSwitchInfo(SwitchInfo switchInfo) {
        this.switchInfo = switchInfo;
    }

    @Override
    public String toString() {
        // The nested objects are printed through their own toString methods, so null parts show as
        // "null".
        return "LoginBean{" +
                "userInfo=" + userInfo +
                ", carInfo=" + carInfo +
                ", switchInfo=" + switchInfo +
                '}';
    }

    public static class UserInfo {
        /**
         * Placeholder that getUserNickName and getUserBirthday return for an empty value.
         */
        public static final String UNSETTING = "未设置";
        /**
         * 0表示女
         */
        public static final String FEMALE = "0";
        /**
         * 1表示男
         */
        public static final String MAN = "1";
        /**
         * Package-private fields, so classes in this package can set them directly without the
         * setters.
         */
        String userId;
        String userPhone;
        String userName;
        String userNickName;
        String userSex;
        String userBirthday;
        String userHead;
        int userPoints;
        String isCarOwner;

        public UserInfo() {
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserPhone() {
            return userPhone;
        }

        public void setUserPhone(String userPhone) {
            this.userPhone = userPhone;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserNickName() {
            // TextUtils.isEmpty is true for both null and "", so either returns UNSETTING instead
            // of the stored value.
            return TextUtils.isEmpty(userNickName) ? UNSETTING : userNickName;
        }

        public void setUserNickName(String userNickName) {
            this.userNickName = userNickName;
        }

        public String getUserSex() {
            // An empty or null sex reads as MAN ("1"). The field itself stays empty.
            return TextUtils.isEmpty(userSex) ? MAN : userSex;
        }

        public void setUserSex(String userSex) {
            this.userSex = userSex;
        }

        public String getUserBirthday() {
            return TextUtils.isEmpty(userBirthday) ? UNSETTING : userBirthday;
        }

        public void setUserBirthday(String userBirthday) {
            this.userBirthday = userBirthday;
        }

        public String getUserHead() {
            return userHead;
        }

        public void setUserHead(String userHead) {
            this.userHead = userHead;
        }

        public int getUserPoints() {
            return userPoints;
        }

        public void setUserPoints(int userPoints) {
            this.userPoints = userPoints;
        }

        public String getIsCarOwner() {
            return isCarOwner;
        }

        public void setIsCarOwner(String isCarOwner) {
            this.isCarOwner = isCarOwner;
        }

        @Override
        public String toString() {
            // Prints the raw fields, not the getter defaults, so an unset nickname appears as null
            // here but as UNSETTING from its getter.
            return "UserInfo{" +
                    "userId='" + userId + '\'' +
                    ", userPhone='" + userPhone + '\'' +
                    ", userName='" + userName + '\'' +
                    ", userNickName='" + userNickName + '\'' +
                    ", userSex='" + userSex + '\'' +
                    ", userBirthday='" + userBirthday + '\'' +
                    ", userHead='" + userHead + '\'' +
                    ", userPoints=" + userPoints +
                    ", isCarOwner='" + isCarOwner + '\'' +
                    '}';
        }
    }

    /**
     * Vehicle identification and licence plate strings, with no validation.
     */
    public static class CarInfo {
        String vin;
        String licenseNumber;

        public CarInfo() {
        }

        public String getVin() {
            return vin;
        }

        public void setVin(String vin) {
            this.vin = vin;
        }

        public String getLicenseNumber() {
            return licenseNumber;
        }

        public void setLicenseNumber(String licenseNumber) {
            this.licenseNumber = licenseNumber;
        }

        @Override
        public String toString() {
            return "CarInfo{" +
                    "vin='" + vin + '\'' +
                    ", licenseNumber='" + licenseNumber + '\'' +
                    '}';
        }
    }

    /**
     * Each flag is kept as a string exactly as assigned; nothing here interprets its value.
     */
    public static class SwitchInfo {
        String operatePerListFlag;
        String carNetPushFlag;
        String cpspFlag;
        String routFlag;
        String driveEvaluateFlag;

        public SwitchInfo() {
        }

        public String getOperatePerListFlag() {
            return operatePerListFlag;
        }

        public void setOperatePerListFlag(String operatePerListFlag) {
            this.operatePerListFlag = operatePerListFlag;
        }

        public String getCarNetPushFlag() {
            return carNetPushFlag;
        }

        public void setCarNetPushFlag(String carNetPushFlag) {
            this.carNetPushFlag = carNetPushFlag;
        }

        public String getCpspFlag() {
            return cpspFlag;
        }

        public void setCpspFlag(String cpspFlag) {
            this.cpspFlag = cpspFlag;
        }

        public String getRoutFlag() {
            return routFlag;
        }

        public void setRoutFlag(String routFlag) {
            this.routFlag = routFlag;
        }

        public String getDriveEvaluateFlag() {
            return driveEvaluateFlag;
        }

        public void setDriveEvaluateFlag(String driveEvaluateFlag) {
            this.driveEvaluateFlag = driveEvaluateFlag;
        }

        @Override
        public String toString() {
            return "SwitchInfo{" +
                    "operatePerListFlag='" + operatePerListFlag + '\'' +
                    ", carNetPushFlag='" + carNetPushFlag + '\'' +
                    ", cpspFlag='" + cpspFlag + '\'' +
                    ", routFlag='" + routFlag + '\'' +
                    ", driveEvaluateFlag='" + driveEvaluateFlag + '\'' +
                    '}';
        }
    }

}
