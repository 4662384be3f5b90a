package com.solmeza.healthe100;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.GeneAddQuestionParser;
import com.solmeza.healthe100.parser.HealthQuestionParser;
import com.solmeza.healthe100.utils.DensityUtil;
import com.solmeza.healthe100.utils.NetworkHelper;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.Utils;
import com.solmeza.healthe100.view.MyRadioGroup;

import java.util.ArrayList;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * 显示健康问卷问题视图
 */
public class ShowQuestionActivity extends BaseActivity implements
		View.OnClickListener {

	private int totalQuestions;

	private int position = 0;

	private List<HealthQuestionParser.ThmQuestionnaire> questionList;

	private boolean isRadio;

	private TextView tv_show_message, tv_question_title, tv_question_count;

	private LinearLayout ll_answers;

	private MyRadioGroup group;

	private HealthQuestionParser.ThmQuestionnaire questionnaire;

	private StringBuffer sb = new StringBuffer();

	private String serviceNo;

	private int userSeq;

	private String token;

	private Answer answer;

	private ProgressDialogHelper mHelper;

	private Button bt_next_question;

	private ImageView iv_correct;

	private EditText et_open;

	private AlertDialog dialog;

	private List<CheckBox> checkList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHelper = new ProgressDialogHelper(this);
		questionList = HEApplication.getInstance().questionList;
		serviceNo = HomeActivity.getServiceNo(getApplicationContext());
		userSeq = HomeActivity.getUserSeq(getApplicationContext());
		token = this.getIntent().getStringExtra("token");
		sb.append("{answers:[");
		setContentView(R.layout.root_show_question);
		setupRootLayout();
		loadData();
	}

	private void loadData() {
		if (questionList != null && questionList.size() > 0) {
			totalQuestions = questionList.size();
			drawQuestion(0);
		}
	}

	private void drawQuestion(int position) {
		answer = new Answer();
		questionnaire = questionList.get(position);
		answer.setQid(questionnaire.code);
		isRadio = false;
		if ("1".equals(questionnaire.radio)) {
			isRadio = true;
		} else {
			isRadio = false;
		}
		this.tv_question_title.setText(new StringBuilder(
				String.valueOf(position + 1)).append(". ")
				.append(questionnaire.context).toString());
		this.tv_question_count.setText(new StringBuilder("\u5171").append(
				totalQuestions).append("\u9898\uff0c\u5f53\u524d\u662f\u7b2c").append(position + 1)
				.append("\u9898").toString());

		ll_answers.removeAllViews();

		if (group != null) {
			group.removeAllViews();
			group = null;
		}
		// 分割线
		LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(getApplicationContext(), 1));
		View divider = new View(getApplicationContext());
		divider.setLayoutParams(dividerParams);
		divider.setBackgroundColor(getResources().getColor(R.color.grgray));
		ll_answers.addView(divider);
		if (isRadio && questionnaire.answers.size() != 1) {
			LayoutParams radioParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			group = new MyRadioGroup(getApplicationContext());
			group.setLayoutParams(radioParams);
			group.setOrientation(RadioGroup.VERTICAL);
		} else if (!isRadio) {
			checkList = new ArrayList<CheckBox>();
		}
		int id = 123456;
		for (HealthQuestionParser.ThmQuestionnaireAnswer answer : questionnaire.answers) {
			if (isRadio) {
				if (questionnaire.answers.size() == 1
						&& "1".equals(answer.open)) {
					LayoutParams edittextParams = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					edittextParams.setMargins(
							DensityUtil.dip2px(getApplicationContext(), 20),
							DensityUtil.dip2px(getApplicationContext(), 20),
							DensityUtil.dip2px(getApplicationContext(), 20),
							DensityUtil.dip2px(getApplicationContext(), 20));
					et_open = new EditText(getApplicationContext());
					et_open.setLayoutParams(edittextParams);
					et_open.setTextColor(Color.BLACK);
					et_open.setMaxLines(3);
					et_open.setHint(answer.context);
					et_open.setBackgroundResource(R.drawable.input_frame);
					ll_answers.addView(et_open);
					RadioGroup.LayoutParams radioDividerparams = new RadioGroup.LayoutParams(
							LayoutParams.MATCH_PARENT,
							DensityUtil.dip2px(getApplicationContext(), 1));
					View view_divider = new View(getApplicationContext());
					view_divider.setLayoutParams(radioDividerparams);
					view_divider.setBackgroundColor(getResources().getColor(
							R.color.grgray));
					ll_answers.addView(view_divider);
				} else if (questionnaire.answers.size() > 1) {
					LinearLayout layout = new LinearLayout(
							getApplicationContext());
					layout.setOrientation(LinearLayout.HORIZONTAL);
					RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
							LayoutParams.MATCH_PARENT,
							RadioGroup.LayoutParams.WRAP_CONTENT);
					layout.setLayoutParams(params);
					RadioButton rb = new RadioButton(getApplicationContext());
					rb.setText(answer.context);
					rb.setTextColor(Color.BLACK);
					rb.setId(id);
					rb.setButtonDrawable(R.drawable.radio_button_selector);
					LayoutParams radioParams = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					radioParams
							.setMargins(DensityUtil.dip2px(
									getApplicationContext(), 40), DensityUtil
									.dip2px(getApplicationContext(), 20),
									DensityUtil.dip2px(getApplicationContext(),
											20), DensityUtil.dip2px(
											getApplicationContext(), 20));
					rb.setLayoutParams(radioParams);
					layout.addView(rb);
					// 如果该选项可以开放填写
					if ("1".equals(answer.open)) {
						LayoutParams edittextParams = new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						edittextParams.setMargins(
								DensityUtil.dip2px(getApplicationContext(), 0),
								DensityUtil
										.dip2px(getApplicationContext(), 20),
								DensityUtil
										.dip2px(getApplicationContext(), 20),
								DensityUtil
										.dip2px(getApplicationContext(), 20));
						et_open = new EditText(getApplicationContext());
						et_open.setLayoutParams(edittextParams);
						et_open.setTextColor(Color.BLACK);
						et_open.setMaxLines(3);
						et_open.setBackgroundResource(R.drawable.input_frame);
						layout.addView(et_open);
					}
					group.addView(layout);

					RadioGroup.LayoutParams radioDividerparams = new RadioGroup.LayoutParams(
							LayoutParams.MATCH_PARENT,
							DensityUtil.dip2px(getApplicationContext(), 1));
					View view_divider = new View(getApplicationContext());
					view_divider.setLayoutParams(radioDividerparams);
					view_divider.setBackgroundColor(getResources().getColor(
							R.color.grgray));
					group.addView(view_divider);

					id++;
				}
			}

		}
		if (group != null) {
			group.check(123456);
			ll_answers.addView(group);
		}
	}

	private void setupRootLayout() {
		setupActionBar();
		setupView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setupView() {
		tv_show_message = (TextView) this.findViewById(R.id.tv_show_message);
		iv_correct = (ImageView) this.findViewById(R.id.iv_correct);
		tv_question_title = (TextView) this
				.findViewById(R.id.tv_question_title);
		tv_question_count = (TextView) this
				.findViewById(R.id.tv_question_count);
		ll_answers = (LinearLayout) this.findViewById(R.id.ll_answers);
		ll_answers.setBackgroundColor(getResources().getColor(R.color.gray));
		bt_next_question = (Button) this.findViewById(R.id.bt_next_question);
		bt_next_question.setOnClickListener(this);
	}

	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("\u5065\u5eb7\u6307\u5bfc\u65b9\u6848");
		getActivityHelper().setupActionLeftButton("\u8fd4\u56de", this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			dialog = ProgressDialogHelper.showTemplateDialog(this,
					"\u95ee\u5377\u8fd8\u672a\u5b8c\u6210\uff0c\u786e\u5b9a\u8981\u9000\u51fa\u5417\uff1f",
					"\u53d6\u6d88", "\u786e\u5b9a", this);
			break;
		case R.id.bt_dialog_left:
			dialog.dismiss();
			break;
		case R.id.bt_dialog_right:
			dialog.dismiss();
			finish();
			break;
		case R.id.bt_next_question:
			if (position < questionList.size() - 1) {
				// 下一题
				sb.append(getAnswer());
				sb.append(",");
				drawQuestion(++position);
			} else if (position == questionList.size() - 1) {
				// 上传
				String value = new StringBuilder(sb).append(getAnswer())
						.append("]}").toString();
				Log.e("XXX", value);
				UploadAnswer model = new UploadAnswer();
				model.setServiceNo(serviceNo);
				model.setUserSeq(new StringBuilder(String.valueOf(userSeq))
						.toString());
				model.setToken(token);
				// Base64 encode
				value = Base64.encodeToString(value.getBytes(), 0);

				model.setAnswer(value);
				model.setType("0");
				Gson gson = new Gson();
				String string = gson.toJson(model, UploadAnswer.class);
				BaseParam param = new BaseParam();
				param.putService("GENE_ADD_QUESTION");
				param.putInfo(string);
				mHelper.showLoading("\u6b63\u5728\u4e0a\u4f20\u95ee\u5377\u7b54\u6848\u8bf7\u7a0d\u540e...");
				new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new CallBack());
			} else {
				questionList.clear();
				questionList = null;
				finish();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		dialog = ProgressDialogHelper.showTemplateDialog(this,
				"\u95ee\u5377\u8fd8\u672a\u5b8c\u6210\uff0c\u786e\u5b9a\u8981\u9000\u51fa\u5417\uff1f",
				"\u53d6\u6d88", "\u786e\u5b9a", this);
		return;

	}

	/**
	 * 获得当前题目的答案
	 */
	private String getAnswer() {
		String retValue = "";
		if (isRadio) {
			if (questionnaire.answers.size() == 1
					&& "1".equals(questionnaire.answers.get(0).open)) {
				retValue = getOpenAnswerString();
			} else if (questionnaire.answers.size() > 1) {
				retValue = getCheckedRadioButtonString();
			}
		}
		return retValue;
	}

	/**
	 * 获得单选
	 */
	private String getCheckedRadioButtonString() {
		int checkId = group.getCheckedRadioButtonId();
		RadioButton rb = (RadioButton) findViewById(checkId);
		int position = checkId - 123456;
		answer.setAid(questionnaire.answers.get(position).code);
		LinearLayout layout = (LinearLayout) rb.getParent();
		if (layout.getChildCount() > 1) {
			answer.setIsopen("1");
			answer.setOpenanswer(((EditText) layout.getChildAt(1)).getText()
					.toString().trim());
		} else {
			answer.setIsopen("0");
			answer.setOpenanswer("");
		}
		Gson gson = new Gson();
		return gson.toJson(answer);
	}

	/**
	 * 获得开放回答
	 */
	private String getOpenAnswerString() {
		answer.setIsopen("1");
		answer.setAid(questionnaire.answers.get(0).code);
		answer.setOpenanswer(et_open.getText().toString().trim());
		Gson gson = new Gson();
		return gson.toJson(answer);
	}

	private class CallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String response) {
			super.onSuccess(response);
			mHelper.dismissDialog();
			GeneAddQuestionParser parser = new GeneAddQuestionParser();
			GeneAddQuestionParser.GeneAddQuestionAnswerResult result = (GeneAddQuestionParser.GeneAddQuestionAnswerResult) parser
					.parser(response);
			if ("1".equals(result.resultCode)) {
				position++;
				bt_next_question.setText("\u786e\u8ba4");
				tv_question_title.setVisibility(View.GONE);
				tv_question_count.setVisibility(View.GONE);
				ll_answers.removeAllViews();
				ll_answers.setBackgroundColor(Color.WHITE);
				iv_correct.setVisibility(View.VISIBLE);
				tv_show_message.setVisibility(View.VISIBLE);
			} else {
				Utils.Toast(getApplicationContext(), result.result);
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			mHelper.dismissDialog();
			super.onFailure(t, errorNo, strMsg);
			if (!NetworkHelper.isNetworkAvailable(getApplicationContext())) {
				Utils.Toast(getApplicationContext(),
						"\u7f51\u7edc\u8fde\u63a5\u4e0d\u53ef\u7528\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e");
			} else {
				Utils.Toast(getApplicationContext(),
						"\u8bf7\u6c42\u670d\u52a1\u5668\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u72b6\u6001");
			}
		}
	}

	/**
	 * 上传数据Model
	 */
	private class UploadAnswer {
		private String serviceNo;
		private String userSeq;
		/** base64_bytes_ansewerJSON **/
		private String answer;
		private String token;
		private String type;

		public String getServiceNo() {
			return serviceNo;
		}

		public void setServiceNo(String serviceNo) {
			this.serviceNo = serviceNo;
		}

		public String getUserSeq() {
			return userSeq;
		}

		public void setUserSeq(String userSeq) {
			this.userSeq = userSeq;
		}

		public String getAnswer() {
			return answer;
		}

		public void setAnswer(String answer) {
			this.answer = answer;
		}

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}
	}

	private class Answer {
		private String qid;
		private String aid;
		private String isopen;
		private String openanswer;

		public String getQid() {
			return qid;
		}

		public void setQid(String qid) {
			this.qid = qid;
		}

		public String getAid() {
			return aid;
		}

		public void setAid(String aid) {
			this.aid = aid;
		}

		public String getIsopen() {
			return isopen;
		}

		public void setIsopen(String isopen) {
			this.isopen = isopen;
		}

		public String getOpenanswer() {
			return openanswer;
		}

		public void setOpenanswer(String openanswer) {
			this.openanswer = openanswer;
		}

	}
}
