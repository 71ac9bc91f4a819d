/*
 * Parses the category header response. The returned object carries status and msg, and its list
 * gets one entry per "data" element with only id and name set.
 */
package com.qualatra.appstore.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精品推荐  头部分类数据显示
 * */
public class CategoryLiistInfo extends BaseInfo {

	public String id;
	public String name;
	public List<CategoryLiistInfo> list = new ArrayList<CategoryLiistInfo>();
	/**
	 * Not set by parser; only setQualityAppInfo assigns it.
	 */
	private QualityAppInfo qualityAppInfo;
	
	public QualityAppInfo getQualityAppInfo() {
		return qualityAppInfo;
	}

	public void setQualityAppInfo(QualityAppInfo qualityAppInfo) {
		this.qualityAppInfo = qualityAppInfo;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public static CategoryLiistInfo parser(String result){
		CategoryLiistInfo info = new CategoryLiistInfo();
		try {
			JSONObject rootObj = new JSONObject(result);
			info.baseParse(rootObj, info);
			JSONArray jArray = rootObj.optJSONArray("data");
			// A missing or empty "data" array leaves the list empty, while status and msg are
			// still set.
			if(null!=jArray&&jArray.length()!=0){
				for(int i=0;i<jArray.length();i++){
					JSONObject obj=jArray.optJSONObject(i);
					CategoryLiistInfo categoryLiistInfo=new CategoryLiistInfo();
					categoryLiistInfo.id=obj.optString("id");
					categoryLiistInfo.name=obj.optString("name");
					info.list.add(categoryLiistInfo);
				}
			}
		
		} catch (JSONException e) {
			// Only building the root object can throw JSONException here; status then stays 0 and
			// msg null.
			e.printStackTrace();
		}
		return info;
	}
}
