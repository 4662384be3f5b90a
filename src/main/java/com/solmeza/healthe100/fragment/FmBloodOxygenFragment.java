/*
 * Collects SpO2 and pulse rate from two text fields and posts them to the cloud service under
 * SEND_BLOOD_OXY. onActivityCreated caches the root view and then sets up the action bar and the
 * form, in that order. On commit, the values go into a BaseRequest subclass, Gson turns it into
 * JSON, and that JSON becomes the info of a BaseParam. AToolHttp posts the param, and CallBack
 * closes the progress dialog and reports the result in a toast. The back button pops the fragment
 * back stack.
 */
package com.solmeza.healthe100.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.MainActivity;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.request.BaseRequest;
import com.solmeza.healthe100.utils.Utils;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

@SuppressLint({ "ClickableViewAccessibility", "ResourceAsColor" })
public class FmBloodOxygenFragment extends BaseFragment implements View.OnClickListener{

	private View mView;
	private EditText edtspo2,edtpr;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    return inflater.inflate(R.layout.fm_bloodoxygen_fragment, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    // getView is non-null only after onCreateView has returned, and every findViewById below
	    // depends on mView being set here.
	    mView = getView();
	    setupRootLayout();
	}

	private void setupRootLayout() {
		setupActionBar();
		setupView();
	}
	
	private void setupView(){
		edtspo2 =(EditText)mView.findViewById(R.id.edtspo2);
		edtpr = (EditText)mView.findViewById(R.id.edtpr);
		mView.findViewById(R.id.btnCommit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Gson gson = new Gson();
				BloodOxygent model = new BloodOxygent(mMainActivity);
				String sp02 = edtspo2.getText().toString().trim();
				String pr = edtpr.getText().toString().trim();
				// Both trimmed fields must be non-empty; otherwise a toast asks for input and
				// nothing is sent.
				if(!sp02.equals("")&&!pr.equals("")){
					// both values must be numeric
					Integer.parseInt(sp02);
					Integer.parseInt(pr);
					
					model.setSpo2(sp02);
					model.setPr(pr);
					// The user sequence comes from MainActivity and is sent with the reading.
					model.setUserSeq(MainActivity.getUserSeq(getActivity()));
					// The JSON holds the two strings exactly as entered and trimmed, not the
					// parsed numbers.
					String string = gson.toJson(model,BloodOxygent.class);
					System.out.println(string);
					BaseParam param = new BaseParam();
					param.putService("SEND_BLOOD_OXY");
					param.putInfo(string);
					// The dialog is shown before the post, and both CallBack paths dismiss it.
					showProgressDialog(R.string.progress_title,R.string.progress_message);
					AToolHttp task = new AToolHttp();
					task.post("http://203.0.113.10:29203/api/mCloud?", param, new CallBack());
					// The URL is only rebuilt for logging; the request has already been sent by
					// post above.
					String url = AToolHttp.getUrlWithQueryString("http://203.0.113.10:29203/api/mCloud?", param);
					System.out.println("URL:"+url);
				}else{
					Toast.makeText(getActivity(), "请输入参数!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	// Request body for a blood-oxygen reading; Gson serializes its public fields along with those
	// of BaseRequest.
	private class BloodOxygent extends BaseRequest {
	
		public BloodOxygent(MainActivity mainActivity) {
			super(mainActivity);
		}
		
		public String spo2;
		public String pr;
		public String getSpo2() {
			return spo2;
		}
		public void setSpo2(String spo2) {
			this.spo2 = spo2;
		}
		public String getPr() {
			return pr;
		}
		public void setPr(String pr) {
			this.pr = pr;
		}
		
		
	}
	
	
	private void setupActionBar() {
		TextView title = (TextView)mView.findViewById(R.id.actionbar_compat_text);
		title.setText("血氧");
	    Button btn_left = (Button)mView.findViewById(R.id.actionbar_left_btn);
	    btn_left.setVisibility(View.VISIBLE);
	    btn_left.setText("返回");
        
	    btn_left.setOnClickListener(this);
	}

	// Required by BaseFragment; this screen loads no data of its own.
	@Override
	protected void setData() {
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			// Returns to the previous fragment at once instead of waiting for a later pass of the
			// fragment manager.
			getFragmentManager().popBackStackImmediate();
			break;
		}
	}
	
	// The progress dialog is dismissed first on both outcomes; toasts appear only while the view
	// still exists, as tracked by isDestoryView. parser fills status and error, and only
	// SUCCESS_CODE counts as success.
	private class CallBack extends AjaxCallBack<String>{
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			dissProgressDialog();
			if(!isDestoryView){
				System.out.println(t);
				BaseParser base = new BaseParser() {};
				base.parser(t);
				if(base.status==BaseParser.SUCCESS_CODE){
					Utils.Toast(mMainActivity, "提交成功");
				}else{
					Utils.Toast(mMainActivity, ""+base.error);
				}
			}
		}
		
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			dissProgressDialog();
			if(!isDestoryView){
				Utils.Toast(mMainActivity, ""+strMsg);
			}		
		}
	}
	
}
