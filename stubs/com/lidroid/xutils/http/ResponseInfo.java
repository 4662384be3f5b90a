// Stand-in for com.lidroid.xutils.http.ResponseInfo (xUtils 2), which no registry serves: the result
// handed to RequestCallBack.onSuccess (for a download, the written file).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
