/*
 * Sends a Gson-serialized request object to the server and reports the result through two abstract
 * hooks, with no view handling of its own. The callback URL-decodes the reply, reads the shared
 * errorCode, and passes the decoded text to onSuccess only when it is "1". A rejected reply or an
 * HTTP failure shows a toast and then calls onFailure.
 */
package com.solmeza.healthe100.mymedication.request;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solmeza.healthe100.mymedication.mod.BaseParser2;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.utils.LogUtils;
import com.solmeza.healthe100.utils.NetworkHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

public abstract class BaseRequest2<T> {
	private Context context;

	public BaseRequest2(Context context) {
		this.context = context;
	}

	public void request(T t, String service) {
		Gson gson = new Gson();
		// Serializing with the runtime class keeps fields that a subclass of the type argument
		// declares.
		String s = gson.toJson(t, t.getClass());
		LogUtils.e(s);
		BaseParam param = new BaseParam();
		param.putService(service);
		param.putInfo(s);
		AToolHttp http = new AToolHttp();
		http.post("http://203.0.113.10:29203/api/mCloud?", param, new CallBack());
	}

	public abstract void onSuccess(String result);

	public abstract void onFailure();

	private class CallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			Gson mGson = new Gson();
			try {
				String result = URLDecoder.decode(t, "utf-8");
				LogUtils.e(result);
				BaseParser2 parser = mGson.fromJson(result, BaseParser2.class);
				String errorCode = parser == null ? null : parser.errorCode;
				/**
				 * 成功
				 */
				if ("1".equals(errorCode)) {
					BaseRequest2.this.onSuccess(result);// 解析数据
				} else {
					Toast.makeText(context, "请求服务器失败", Toast.LENGTH_SHORT).show();
					BaseRequest2.this.onFailure();
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			LogUtils.e(strMsg);
			// The network check only chooses the toast text; onFailure runs in both cases.
			if (NetworkHelper.isNetworkAvailable(context)) {
				Toast.makeText(context, "请求服务器失败", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "请求服务器失败，请检查网络设置", Toast.LENGTH_SHORT).show();
			}
			BaseRequest2.this.onFailure();
		}
	}
}
