/*
 * Parses a banner response. The returned BannerInfo holds status and msg, and its list gets one
 * BannerInfo per element of the "data" array, each with only click_url, order_position, name,
 * image_path and type filled.
 */
package com.qualatra.appstore.models;

import com.qualatra.diagnostic.L;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * banner图数据解析
 * */
public class BannerInfo extends BaseInfo {

	public String click_url;
	public int order_position;//排列顺序号
	public String name;
	public String image_path;
	public int type;
	
	/**
	 * Filled only on the object returned by parser; the item objects keep their own list empty.
	 */
	public List<BannerInfo> list = new ArrayList<BannerInfo>();
	
	public static BannerInfo parser(String result){
		BannerInfo info = new BannerInfo();
		try {
			JSONObject rootObj = new JSONObject(result);
			info.baseParse(rootObj, info);

			JSONArray jArray = rootObj.optJSONArray("data");

			if (jArray == null || jArray.length() == 0) {
			} else {
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject obj = jArray.optJSONObject(i);
					BannerInfo bannerInfo = new BannerInfo();
					bannerInfo.click_url = obj.optString("click_url");
					bannerInfo.order_position = obj.optInt("order_position");
					bannerInfo.name = obj.optString("name");
					bannerInfo.image_path = obj.optString("image_path");
					bannerInfo.type = obj.optInt("type");
					info.list.add(bannerInfo);
				}
			}
		} catch (JSONException e) {
			// The exception message goes to L.d under this tag, and the object is returned with
			// the banners added so far.
			L.d("tag_databean",e.getMessage());
		}
		
		return info;
	}
}
