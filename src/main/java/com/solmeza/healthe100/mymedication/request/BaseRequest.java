/*
 * Posts a serialized query to the server and then always redraws a FrameLayout from locally stored
 * data, whether or not the call succeeded. request encodes the query with Gson, and the callback
 * URL-decodes the reply, checks the shared errorCode, and on "1" hands the text to parserData so a
 * subclass can store it. After that, load asks loadData for the local list and either shows the
 * empty view with a retry button or passes the list to createSuccessView, so stored records still
 * appear after a network failure.
 */
package com.solmeza.healthe100.mymedication.request;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.mymedication.fragment.MyMedicationBaseFragment;
import com.solmeza.healthe100.mymedication.mod.BaseParser2;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.utils.LogUtils;
import com.solmeza.healthe100.utils.NetworkHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

public abstract class BaseRequest<T,K> {
	protected Context context;
	protected FrameLayout framelayout;
	protected MyMedicationBaseFragment fragment;
	protected View loadingEmptyView;
	protected View loadingView;
	
	public BaseRequest(Context context,FrameLayout framelayout,MyMedicationBaseFragment fragment,View loadingEmptyView,View loadingView) {
		this.context = context;
		this.framelayout = framelayout;
		this.fragment = fragment;
		this.loadingEmptyView = loadingEmptyView;
		this.loadingView = loadingView;
	}
	
	public void request(T t,String service){
		Gson gson = new Gson();
		String s = gson.toJson(t, t.getClass());
		BaseParam param = new BaseParam();
		param.putService(service);
		param.putInfo(s);
		AToolHttp http = new AToolHttp();
		http.post("http://203.0.113.10:29203/api/mCloud?", param, new CallBack());
	}
	
	public abstract void parserData(String result);
	public abstract List<K> loadData();
	public abstract void createSuccessView(List<K> myList);
	private class CallBack extends AjaxCallBack<String>{
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			Gson mGson = new Gson();
			try {
				String result = URLDecoder.decode(t,"utf-8");
				LogUtils.e(result);
				// Only the common fields are read here; errorCode defaults to an empty string, so
				// a reply without it counts as a failure.
				BaseParser2 parser = mGson.fromJson(result, BaseParser2.class);
				String errorCode = parser == null ? null : parser.errorCode;
				/**
				 * 成功
				 */
				if ("1".equals(errorCode)) {
					parserData(result);// 解析数据
				} else {
					Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Runs after both an accepted and a rejected reply, so the screen shows whatever
			// parserData has stored.
			load();
		}
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			LogUtils.e(strMsg);
			if (NetworkHelper.isNetworkAvailable(context)) {
				Toast.makeText(context, "请求服务器失败", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "请求服务器失败，请检查网络设置", Toast.LENGTH_SHORT).show();
			}
			load();
		}
	}
	/**
	 * 加载数据
	 */
	private void load() {
		List<K> myList = loadData();
		if(myList.size() == 0){
			View button = loadingEmptyView.findViewById(R.id.bt_load_again);
			// Retry shows the loading view and asks the fragment to start over through initData.
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addView(loadingView);
					fragment.initData();
				}
			});
			addView(loadingEmptyView);
		}else{
			createSuccessView(myList);
		}
	}
	/**
	 * Clears the container first so exactly one state view is visible at a time.
	 */
	protected void addView(View view){
		framelayout.removeAllViews();
		framelayout.addView(view);
	}
}
