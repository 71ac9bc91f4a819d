/*
 * Parses the three ranking responses into a BillboardAppList holding status and msg, plus one
 * BillboardAppInfo per element of the "data" array. downloadParser, soaredParser and historyParser
 * run identical steps on their input. Each also derives showSize by rounding size to whole
 * megabytes. A JSONException ends the loop and is printed, but the entries read so far are still
 * attached.
 */
package com.qualatra.appstore.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门下载，新品飙升，历史必备数据解析
 * */
public class BillboardAppInfo {

	public String version_name;
	public String apk_path;
	public String package_name;
	public String icon_path;
	public int score_avg;//平均分
	public String size;//大小
	public String showSize;//大小
	public String scheme;
	public String description;//软件描述
	public int version_no;//版本号
	public String name;//软件名称
	public String md5;
	/**
	 * Read as a string here, unlike the int official_flag in AppDetailInfo.
	 */
	public String official_flag;
	public String app_id;
	public String app_v_id;

	/**
	 * Status and msg go on the BillboardAppList, since this class does not extend BaseInfo. The
	 * list is attached after the try block, so the result always has a non-null list. That list is
	 * empty when "data" is missing, empty or not an array.
	 */
	public static BillboardAppList downloadParser(String result) {
		BillboardAppList billboardAppList = new BillboardAppList();
		List<BillboardAppInfo> appInfoList = new ArrayList<BillboardAppInfo>();
		try {
			JSONObject rootObj = new JSONObject(result);
			billboardAppList.baseParse(rootObj, billboardAppList);

			JSONArray jArray = rootObj.optJSONArray("data");

			if (jArray == null || jArray.length() == 0) {
			} else {
				for (int i = 0; i < jArray.length(); i++) {
					// getJSONObject throws when an element is not an object, which stops the loop
					// and leaves only the earlier elements in the list.
					JSONObject obj = jArray.getJSONObject(i);
					BillboardAppInfo billboardAppInfo = new BillboardAppInfo();
					billboardAppInfo.version_name = obj.optString("version_name");
					billboardAppInfo.apk_path = obj.optString("apk_path");
					billboardAppInfo.package_name = obj.optString("package_name");
					billboardAppInfo.icon_path = obj.optString("icon_path");
					// score_avg and version_no become 0 when absent or non-numeric; string fields
					// become empty.
					billboardAppInfo.score_avg = obj.optInt("score_avg");
					billboardAppInfo.size = obj.optString("size");
					billboardAppInfo.scheme = obj.optString("scheme");
					billboardAppInfo.description = obj.optString("description");
					billboardAppInfo.version_no = obj.optInt("version_no");
					billboardAppInfo.name = obj.optString("name");
					billboardAppInfo.md5 = obj.optString("md5");
					billboardAppInfo.official_flag = obj.optString("official_flag");
					billboardAppInfo.app_id = obj.optString("app_id");
					billboardAppInfo.app_v_id = obj.optString("app_v_id");
					// Runs after size is set. A missing size gives the empty string, so showSize
					// becomes "MB".
					billboardAppInfo.showSize = transformInt(billboardAppInfo.size);
					appInfoList.add(billboardAppInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		billboardAppList.setAppInfoList(appInfoList);
		return billboardAppList;
	}
	
	/**
	 * The same steps as downloadParser: status and msg from the root, items from the "data" array,
	 * and showSize from size.
	 */
	public static BillboardAppList soaredParser(String result) {
		BillboardAppList billboardAppList = new BillboardAppList();
		List<BillboardAppInfo> appInfoList = new ArrayList<BillboardAppInfo>();
		try {
			JSONObject rootObj = new JSONObject(result);
			billboardAppList.baseParse(rootObj, billboardAppList);
			
			JSONArray jArray = rootObj.optJSONArray("data");
			
			if (jArray == null || jArray.length() == 0) {
			} else {
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject obj = jArray.getJSONObject(i);
					BillboardAppInfo billboardAppInfo = new BillboardAppInfo();
					billboardAppInfo.version_name = obj.optString("version_name");
					billboardAppInfo.apk_path = obj.optString("apk_path");
					billboardAppInfo.package_name = obj.optString("package_name");
					billboardAppInfo.icon_path = obj.optString("icon_path");
					billboardAppInfo.score_avg = obj.optInt("score_avg");
					billboardAppInfo.size = obj.optString("size");
					billboardAppInfo.scheme = obj.optString("scheme");
					billboardAppInfo.description = obj.optString("description");
					billboardAppInfo.version_no = obj.optInt("version_no");
					billboardAppInfo.name = obj.optString("name");
					billboardAppInfo.md5 = obj.optString("md5");
					billboardAppInfo.official_flag = obj.optString("official_flag");
					billboardAppInfo.app_id = obj.optString("app_id");
					billboardAppInfo.app_v_id = obj.optString("app_v_id");
					billboardAppInfo.showSize = transformInt(billboardAppInfo.size);
					appInfoList.add(billboardAppInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		billboardAppList.setAppInfoList(appInfoList);
		return billboardAppList;
	}
	
	/**
	 * The same steps a third time; only the method name differs. A change to the item fields has
	 * to be repeated in all three parsers to keep them in step.
	 */
	public static BillboardAppList historyParser(String result) {
		BillboardAppList billboardAppList = new BillboardAppList();
		List<BillboardAppInfo> appInfoList = new ArrayList<BillboardAppInfo>();
		try {
			JSONObject rootObj = new JSONObject(result);
			billboardAppList.baseParse(rootObj, billboardAppList);
			
			JSONArray jArray = rootObj.optJSONArray("data");
			
			if (jArray == null || jArray.length() == 0) {
			} else {
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject obj = jArray.getJSONObject(i);
					BillboardAppInfo billboardAppInfo = new BillboardAppInfo();
					billboardAppInfo.version_name = obj.optString("version_name");
					billboardAppInfo.apk_path = obj.optString("apk_path");
					billboardAppInfo.package_name = obj.optString("package_name");
					billboardAppInfo.icon_path = obj.optString("icon_path");
					billboardAppInfo.score_avg = obj.optInt("score_avg");
					billboardAppInfo.size = obj.optString("size");
					billboardAppInfo.scheme = obj.optString("scheme");
					billboardAppInfo.description = obj.optString("description");
					billboardAppInfo.version_no = obj.optInt("version_no");
					billboardAppInfo.name = obj.optString("name");
					billboardAppInfo.md5 = obj.optString("md5");
					billboardAppInfo.official_flag = obj.optString("official_flag");
					billboardAppInfo.app_id = obj.optString("app_id");
					billboardAppInfo.app_v_id = obj.optString("app_v_id");
					billboardAppInfo.showSize = transformInt(billboardAppInfo.size);
					appInfoList.add(billboardAppInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		billboardAppList.setAppInfoList(appInfoList);
		return billboardAppList;
	}
	
	/**
	 * 四舍五入为整数MB显示
	 * */
	private static String transformInt(String apksize){
		// Math.round is applied to the parsed double, so "12.5" gives "13MB" and "12.49" gives
		// "12MB". This differs from AppDetailInfo.transformInt, which keeps two decimals.
		String sizeT = "";
		try {
			Double d= Double.parseDouble(apksize);
			// Math.round on a double returns a long, which is cast to int here.
			int c=(int)Math.round(d.doubleValue());
			sizeT=c+"MB";
		} catch (Exception e) {
			e.printStackTrace();
			// Unparsable text such as "abc" or an empty string falls back to the raw text plus
			// "MB".
			sizeT = apksize+"MB";
		}
		return sizeT;
	}
}
