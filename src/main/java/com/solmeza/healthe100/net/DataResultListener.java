/*
 * Callbacks that receive the exchange state, the task id, and either raw bytes or an exception.
 */
package com.solmeza.healthe100.net;

public interface DataResultListener extends ResultListener{

	public void onResultSucc(State state,int taskId, byte[] data);
	public void onResultFail(State state,int taskId, Exception httpException);
}
