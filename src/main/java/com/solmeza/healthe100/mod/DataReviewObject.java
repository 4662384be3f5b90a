/*
 * Serializable comment record in which only name and context have getters; id, replyId,
 * createTime, userId and type can only be set. Since Gson uses the field names as keys, renaming a
 * field changes what the server receives.
 */
package com.solmeza.healthe100.mod;

import java.io.Serializable;

/**
 * A comment on a measurement record; sent to the server as JSON (Gson), so the field names are the JSON keys.
 */
public class DataReviewObject implements Serializable {

	/**
	 * This value governs Java serialization only and has no effect on the Gson JSON form.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String replyId;
	private String context;
	/**
	 * createTime is kept as an unparsed String, so no date check happens here.
	 */
	private String createTime;
	private String userId;
	private String type;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setType(String type) {
		this.type = type;
	}
}
