package com.qualatra.appstore.bean;

import java.util.List;

/**
 * bannerlist reply: type 1 means click_url is an app id, 2 an in-app page, 4 an external URL.
 */
public class BannerBean extends BaseBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String image_path;
        private int type;
        private String click_url;

        public String getImage_path() {
            return image_path;
        }

        public int getType() {
            return type;
        }

        public String getClick_url() {
            return click_url;
        }
    }
}
