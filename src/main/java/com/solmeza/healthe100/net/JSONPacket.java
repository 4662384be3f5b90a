/*
 * Abstract request packet for JSON calls; subclasses parse the server's response body from a
 * string.
 */
package com.solmeza.healthe100.net;

/**
 * 请求数据包解析原理即处理方式描述类：
 * 
 */
public abstract class JSONPacket extends HttpPacket {

	public JSONPacket(int taskId) {
		super(taskId);

	}

	public JSONPacket(int taskId, String url) {
		super(taskId);
		mUrl = url;
	}

	/**
	 * 子类实现：对服务器返回的数据进行解绑，或者对于请求的的数据回传预解绑
	 */
	public abstract void parseJSONBody(String data);
}
