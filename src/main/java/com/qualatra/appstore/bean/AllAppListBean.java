/*
 * Models a list response extending BaseBean: data carries two integer counts, t_num and p_d_num,
 * and p_data, a list of AppInfoBean, all exposed through plain getters and setters.
 */
package com.qualatra.appstore.bean;

import java.util.List;

public class AllAppListBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private int t_num;
        private int p_d_num;
        /**
         * Stays null until setP_data is called, because no initializer creates the list.
         */
        private List<AppInfoBean> p_data;

        public int getT_num() {
            return t_num;
        }

        public void setT_num(int t_num) {
            this.t_num = t_num;
        }

        public int getP_d_num() {
            return p_d_num;
        }

        public void setP_d_num(int p_d_num) {
            this.p_d_num = p_d_num;
        }

        public List<AppInfoBean> getP_data() {
            return p_data;
        }

        public void setP_data(List<AppInfoBean> p_data) {
            this.p_data = p_data;
        }

    }
}
