/*
 * Response model extending BaseBean whose data holds two lists of AppInfoBean, hisbillboard and
 * weekbillboard, each exposed by plain getters and setters.
 */
package com.qualatra.appstore.bean;

import java.util.List;

public class BillBoardListBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Both lists stay null until their setters are called, because nothing here creates them.
         */
        private List<AppInfoBean> hisbillboard;
        private List<AppInfoBean> weekbillboard;

        public List<AppInfoBean> getHisbillboard() {
            return hisbillboard;
        }

        public void setHisbillboard(List<AppInfoBean> hisbillboard) {
            this.hisbillboard = hisbillboard;
        }

        public List<AppInfoBean> getWeekbillboard() {
            return weekbillboard;
        }

        public void setWeekbillboard(List<AppInfoBean> weekbillboard) {
            this.weekbillboard = weekbillboard;
        }
    }
}
