package com.qualatra.appstore.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* 云端下发的应用（mobileApp/gets）
*/
public class TbossGetsAppInfo {
	public String appId;
	public String appVersionId;
	public String appVersionNo;
	public String progress;

	public static List<TbossGetsAppInfo> parser(String result) {
		List<TbossGetsAppInfo> list = new ArrayList<TbossGetsAppInfo>();
		try {
			JSONArray data = new JSONObject(result).optJSONArray("data");
			if (data != null) {
				for (int i = 0; i < data.length(); i++) {
					JSONObject object = data.getJSONObject(i);
					TbossGetsAppInfo info = new TbossGetsAppInfo();
					info.appId = object.optString("appId");
					info.appVersionId = object.optString("appVersionId");
					info.appVersionNo = object.optString("appVersionNo");
					info.progress = object.optString("progress");
					list.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
