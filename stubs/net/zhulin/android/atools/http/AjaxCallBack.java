// Stand-in for the callback of the renamed afinal HTTP helper (net.zhulin.android.atools):
// AToolHttp calls one of these on the main thread once a request ends.
package net.zhulin.android.atools.http;

public abstract class AjaxCallBack<T> {
	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
