/*
 * Parses one app's detail response into public fields. Status and msg come through baseParse, and
 * every other field is read from the "data" object. The raw size is also turned into a two-decimal
 * "MB" label by transformInt. A JSONException is printed, and the partly filled object is still
 * returned.
 */
package com.qualatra.appstore.models;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDetailInfo extends BaseInfo {

	public String version_name;
	public String apk_path;
	public String package_name;
	public String icon_path;
	public String update_desc;//更新描述
	public int score_avg;//平均分
	public int comments_c; //评论数
	public String size;//大小
	public String showSize;//大小
	public String update_time;//更新时间
	public String scheme;
	public String description;//软件描述
	public String developer;//开发者
	public int download_c;//下载量
	public int version_no;//版本号
	public String language_type;//语言种类
	public String name;//软件名称
	public String md5;
	public String image_path;
	public String app_id;
	public int official_flag;
	public String brief_desc;
	public int t_num;
	public String app_v_id;

	public static AppDetailInfo parser(String result) {
		AppDetailInfo appInfo = new AppDetailInfo();
		try {
			JSONObject rootObj = new JSONObject(result);
			appInfo.baseParse(rootObj, appInfo);
			// optJSONObject returns null when "data" is absent or not an object; every detail
			// field then keeps its Java default (null or 0), while status and msg are already set.
			JSONObject childObject = rootObj.optJSONObject("data");
			if (childObject != null) {
				appInfo.version_name =  childObject.optString("version_name");
				appInfo.apk_path =  childObject.optString("apk_path");
				appInfo.package_name =  childObject.optString("package_name");
				appInfo.icon_path =  childObject.optString("icon_path");
				appInfo.update_desc =  childObject.optString("update_desc");
				// Numeric fields read with optInt become 0 when the key is missing or not a
				// number, and string fields read with optString become empty.
				appInfo.score_avg =  childObject.optInt("score_avg");
				appInfo.comments_c =  childObject.optInt("comments_c");
				appInfo.size =  childObject.optString("size");
				// Must come after size is assigned, since showSize is derived from it.
				appInfo.showSize = transformInt(appInfo.size);
				appInfo.update_time =  childObject.optString("update_time");
				appInfo.scheme =  childObject.optString("scheme");
				appInfo.description =  childObject.optString("description");
				appInfo.developer =  childObject.optString("developer");
				appInfo.download_c =  childObject.optInt("download_c");
				appInfo.version_no =  childObject.optInt("version_no");
				appInfo.language_type =  childObject.optString("language_type");
				appInfo.name =  childObject.optString("name");
				appInfo.md5 =  childObject.optString("md5");
				appInfo.image_path =  childObject.optString("image_path");
				appInfo.app_id =  childObject.optString("app_id");
				appInfo.official_flag =  childObject.optInt("official_flag");
				appInfo.brief_desc =  childObject.optString("brief_desc");
				appInfo.t_num =  childObject.optInt("t_num");
				appInfo.app_v_id =  childObject.optString("app_v_id");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return appInfo;
	}
	
	/**
	 * 保留2位小数使用
	 * */
	public static String transformInt(String apksize){
		String sizeT = "";
		try{
			// The text is parsed as a double and formatted with the pattern "0.00", so "12.3456"
			// becomes "12.35MB" and "5" becomes "5.00MB".
			Double d= Double.parseDouble(apksize);
			DecimalFormat df = new DecimalFormat("0.00");// 格式化小数，不足的补0
			String filesize = df.format(d);// 返回的是String类型
			sizeT=filesize+"MB";
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse failure falls back to the raw text plus "MB". This includes the empty
			// string optString gives for a missing size, so "" yields "MB".
			sizeT = apksize+"MB";
		}
		return sizeT;
	}

}
