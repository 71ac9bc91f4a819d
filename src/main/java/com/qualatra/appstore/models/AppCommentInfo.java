package com.qualatra.appstore.models;

/**
* 一条应用评论
*/
public class AppCommentInfo {
	private String id;
	private String userId;
	private String userName;
	private String commentContent;
	private int commentScore;
	private String commentTime;

	public void setId(String id) {
		this.id = id;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}
	public void setCommentScore(int commentScore) {
		this.commentScore = commentScore;
	}
	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}
}
