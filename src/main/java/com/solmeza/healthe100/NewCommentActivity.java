package com.solmeza.healthe100;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.adapter.CommentListAdapter;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.MessageCommentListParser;
import com.solmeza.healthe100.parser.MessageCommentListParser.DeviewMessageObject;
import com.solmeza.healthe100.request.BaseRequest;
import com.solmeza.healthe100.utils.Utils;

import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * 最新评论: the new comments on the user's data, newest first, each with the reading it is on.
 * The tree names no service for the list: USER_DATAREVIEW_LIST is the stand-in server's.
 */
public class NewCommentActivity extends BaseActivity implements View.OnClickListener {

	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_newcomment_list);
		getActivityHelper().setActionBarTitle("最新评论");
		getActivityHelper().setupActionLeftButton("返回", this);
		mListView = (ListView) findViewById(R.id.lv_newcomment);
		requestCommentList();
	}

	private void requestCommentList() {
		BaseRequest model = new BaseRequest(this);
		model.setUserSeq(HomeActivity.getUserSeq(this));
		BaseParam param = new BaseParam();
		param.putService("USER_DATAREVIEW_LIST");
		param.putInfo(new Gson().toJson(model, BaseRequest.class));
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new CallBack());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	private class CallBack extends AjaxCallBack<String> {
		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			MessageCommentListParser parser = new MessageCommentListParser();
			List<DeviewMessageObject> list = (List<DeviewMessageObject>) parser.parser(t);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				mListView.setAdapter(new CommentListAdapter(NewCommentActivity.this, list));
			} else {
				Utils.Toast(NewCommentActivity.this, "" + parser.error);
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Utils.Toast(NewCommentActivity.this, "" + strMsg);
		}
	}
}
