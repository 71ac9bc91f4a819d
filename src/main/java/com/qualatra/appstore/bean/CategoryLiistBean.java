package com.qualatra.appstore.bean;

import java.util.List;

/**
 * categorylist reply: each category with its apps.
 */
public class CategoryLiistBean extends BaseBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private List<AppsBean> apps;

        public String getName() {
            return name;
        }

        public List<AppsBean> getApps() {
            return apps;
        }

        public static class AppsBean {
            private String app_id;
            private String app_v_id;
            private String icon_path;
            private String app_name;
            private String description;

            public String getApp_id() {
                return app_id;
            }

            public String getApp_v_id() {
                return app_v_id;
            }

            public String getIcon_path() {
                return icon_path;
            }

            public String getApp_name() {
                return app_name;
            }

            public String getDescription() {
                return description;
            }
        }
    }
}
