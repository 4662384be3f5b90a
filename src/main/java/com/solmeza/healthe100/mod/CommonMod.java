/*
 * Set-only request holder of Strings. No field is required by the class itself, so replyId stays
 * null for a top-level comment, and nothing checks that dataId or userId have been set.
 */
package com.solmeza.healthe100.mod;

/**
 * Request of USER_FRIEND_DATAREVIEW: a comment (context) by a user on a reading (dataId),
 * optionally in reply to another comment (replyId).
 */
public class CommonMod {
	private String userId;
	private String dataId;
	private String context;
	private String userType;
	private String replyId;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}
}
