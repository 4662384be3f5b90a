/*
 * Outcomes that an HTTP exchange records and passes to result listeners.
 */
package com.solmeza.healthe100.net;

/**
 * 描述网络状，网络超时，网络连接请求状
 */

public enum State {
	INIT, SUCC, FAIL, ERROR, NONET;
}
