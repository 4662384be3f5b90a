/*
 * Result callbacks keyed by task id, with raw bytes on success.
 */
package com.solmeza.healthe100.net;

/**
 * 网络处理结果监听,侦听网络处理结果．
 * */
public interface HttpResultListener extends ResultListener {

	void onResultSuccess(int taskId, byte[] data);

	void onResultFailure(int taskId);
}
