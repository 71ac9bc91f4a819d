/*
 * Holds the status and msg every response carries; baseParse reads them, defaulting to 0 and an
 * empty string.
 */
package com.qualatra.appstore.models;

import java.io.Serializable;

import org.json.JSONObject;

public class BaseInfo implements Serializable {
	public int status;//返回结果
	public String msg;//消息
	
	protected void baseParse(JSONObject obj, BaseInfo info) {
		info.status = obj.optInt("status");
		info.msg = obj.optString("msg");
	}
}
