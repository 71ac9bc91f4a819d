/*
 * Parses the home page's featured app list. parser reads the common BaseInfo fields, then copies
 * totals and a "p_data" array from "data" into child QualityAppInfo objects. The children are
 * stored in the list of the returned object, and only the listing fields of each child are set.
 * appDetailInfo is a separate slot that callers fill.
 */
package com.qualatra.appstore.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QualityAppInfo extends BaseInfo {

    /**
     * 品质app总数
     */
    public int t_num;
    /**
     *品质app列表数量
     */
    public int p_d_num;

    public String description;
    public String icon_path;
    public String official_flag;
    public String app_name;
    public String app_id;
    public String app_v_id;
    public String c_id;
    public String c_name;
    public String c_key;

    /**
     * Holds the child entries on the object parser returns; the children leave their own list
     * empty.
     */
    public List<QualityAppInfo> list=new ArrayList<QualityAppInfo>();



    public AppDetailInfo getAppDetailInfo() {
		return appDetailInfo;
	}

	public void setAppDetailInfo(AppDetailInfo appDetailInfo) {
		this.appDetailInfo = appDetailInfo;
	}
	/**
	 * Not touched by parser; stays null until setAppDetailInfo is called.
	 */
	private AppDetailInfo appDetailInfo;

    /**
     * 首页品质APP解析
     */
    public static QualityAppInfo parser(String json){

        // Always returns an object. When the JSON is broken, it keeps whatever was filled before
        // the exception.
        QualityAppInfo mQualityAppInfo = new QualityAppInfo();
        try {
            JSONObject jsonObject = new JSONObject(json);
            mQualityAppInfo.baseParse(jsonObject, mQualityAppInfo);
//          将data里面详情全部拿出来，放在该对象内部
            JSONObject jsonObjectdata=jsonObject.optJSONObject("data");
            // Without a "data" object only the base fields are set; the counts stay 0 and the list
            // stays empty.
            if(jsonObjectdata!=null){
                mQualityAppInfo.t_num=jsonObjectdata.optInt("t_num");
                mQualityAppInfo.p_d_num=jsonObjectdata.optInt("p_d_num");
                JSONArray jsonArray= jsonObjectdata.optJSONArray("p_data");
                if(jsonArray!=null&&jsonArray.length()!=0){
                    for(int i=0;i<jsonArray.length();i++){
                        // getJSONObject throws JSONException for an element that is not an object.
                        // That stops the loop and keeps only the children already added.
                        JSONObject jsonObject2=jsonArray.getJSONObject(i);
                        QualityAppInfo mAppInfo = new QualityAppInfo();
                        mAppInfo.description=jsonObject2.optString("description");
                        mAppInfo.icon_path=jsonObject2.optString("icon_path");
                        mAppInfo.official_flag=jsonObject2.optString("official_flag");
                        mAppInfo.app_id=jsonObject2.optString("app_id");
                        mAppInfo.app_name=jsonObject2.optString("app_name");
                        mAppInfo.app_v_id=jsonObject2.optString("app_v_id");
                        mAppInfo.c_id=jsonObject2.optString("c_id");
                        mAppInfo.c_name=jsonObject2.optString("c_name");
                        mAppInfo.c_key=jsonObject2.optString("c_key");
                        mQualityAppInfo.list.add(mAppInfo);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mQualityAppInfo;

    }
}
