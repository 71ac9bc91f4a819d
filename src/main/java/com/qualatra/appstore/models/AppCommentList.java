/*
 * Turns a JSON response string into an AppCommentList holding the response's status and msg, plus
 * one AppCommentInfo for each entry of the array at data.p_data. JSON errors are printed and
 * swallowed, so callers always get a non-null comment list.
 */
package com.qualatra.appstore.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* 各应用评论详情
*/
public class AppCommentList extends BaseInfo {
	private List<AppCommentInfo> commentInfos;
	public List<AppCommentInfo> getCommentInfos() {
		return commentInfos;
	}
	public void setCommentInfos(List<AppCommentInfo> commentInfos) {
		this.commentInfos = commentInfos;
	}
	/**
	 * 评论详情解析
	 * */
	public static AppCommentList parseToAppCommentList(String result){
	    AppCommentList appCommentList=new AppCommentList();
		// The list is attached only after the try block, so a JSONException partway through still
		// returns the comments already read.
		List<AppCommentInfo> commentInfos=new ArrayList<AppCommentInfo>();
		try {
			JSONObject rootObj=new JSONObject(result);
			appCommentList.baseParse(rootObj, appCommentList);
			// getJSONObject and getJSONArray throw when "data" or "p_data" is missing, which jumps
			// straight to the catch.
			JSONObject pjson=rootObj.getJSONObject("data");
			JSONArray commentList=pjson.getJSONArray("p_data");
			if(null!=commentList){
				for(int i=0;i<commentList.length();i++){
					JSONObject infoObject=commentList.getJSONObject(i);
					AppCommentInfo appCommentInfo=new AppCommentInfo();
                    appCommentInfo.setId(infoObject.optString("id"));
                    appCommentInfo.setUserId(infoObject.optString("user_id"));
                    appCommentInfo.setUserName(infoObject.optString("user_name"));
                    appCommentInfo.setCommentContent(infoObject.optString("comment_con"));
                    // optInt yields 0 for a missing or non-numeric score, and optString yields an
                    // empty string for missing text.
                    appCommentInfo.setCommentScore(infoObject.optInt("comment_score"));
                    appCommentInfo.setCommentTime(infoObject.optString("comment_time"));
                    commentInfos.add(appCommentInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		appCommentList.setCommentInfos(commentInfos);
		return appCommentList;
	}
}
