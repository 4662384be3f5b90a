/*
 * Request packet for a numbered task. The URL and form body have no setters, so only subclasses or
 * code in the same package can fill them.
 */
package com.solmeza.healthe100.net;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * HTTP 请求数据包：任务号、请求地址和要提交的表单数据。
 */
public class HttpPacket extends Packet {
	protected int mTaskId;
	protected String mUrl;
	protected List<NameValuePair> mSendBody;

	public HttpPacket(int taskId) {
		mTaskId = taskId;
	}

	public int getTaskId() {
		return mTaskId;
	}

	public String getUrl() {
		return mUrl;
	}

	public List<NameValuePair> getSendBody() {
		return mSendBody;
	}
}
