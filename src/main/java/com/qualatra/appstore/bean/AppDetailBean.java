/*
 * Response model whose data field holds a single AppInfoBean, with a plain getter and setter.
 */
package com.qualatra.appstore.bean;

public class AppDetailBean extends BaseBean{


    private AppInfoBean data;

    public AppInfoBean getData() {
        return data;
    }

    public void setData(AppInfoBean data) {
        this.data = data;
    }


}
