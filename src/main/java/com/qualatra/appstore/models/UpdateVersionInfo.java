package com.qualatra.appstore.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
* 应用商店自身的新版本信息（checksys）
*/
public class UpdateVersionInfo extends BaseInfo {
	public String version_name;
	public String apk_path;
	public String md5;

	public static UpdateVersionInfo parser(String result) {
		UpdateVersionInfo info = new UpdateVersionInfo();
		try {
			JSONObject rootObj = new JSONObject(result);
			info.baseParse(rootObj, info);
			JSONObject childObject = rootObj.optJSONObject("data");
			if (childObject != null) {
				info.version_name = childObject.optString("version_name");
				info.apk_path = childObject.optString("apk_path");
				info.md5 = childObject.optString("md5");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}
}
