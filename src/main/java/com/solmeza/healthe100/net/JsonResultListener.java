/*
 * Callbacks for JSON exchanges: a parsed packet on success, or the exception on failure.
 */
package com.solmeza.healthe100.net;

/**
 * 网络结果监听
 * 
 */

public interface JsonResultListener extends ResultListener {

	public void onResultSucc(State state, JSONPacket packet);

	public void onResultFail(State state, Exception e);
}
