// Stand-in for com.lidroid.xutils.http.callback.RequestCallBack (xUtils 2), which no registry serves:
// the callbacks of HttpUtils.download, all called on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {
	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);

	/** total is -1 when the length is unknown. */
	public void onLoading(long total, long current, boolean isUploading) {
	}
}
