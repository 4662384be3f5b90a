// Stand-in for com.lidroid.xutils.exception.HttpException (xUtils 2), which no registry serves: the
// error handed to RequestCallBack.onFailure.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}
}
