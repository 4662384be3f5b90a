/*
 * Renders each LocalBmiRecord as a list row showing the date, height, weight and a coloured BMI
 * value. Each row also shows the comment thread stored as JSON in the record's review string.
 * getView reuses rows through BMIHistoryHolder and parses the comments into list2 and list3. From
 * them it builds an HTML summary for the collapsible text and one clickable TextView per comment,
 * and clicks send broadcasts carrying the record's data. list2, list3 and replyName are adapter
 * fields, reused and overwritten by every getView call.
 */
package com.solmeza.healthe100.bmi;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.adapter.CholRecordListAdapter;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;
import com.solmeza.healthe100.view.CollapsibleTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BMIHistoryAdapter extends BaseAdapter {

	private List<LocalBmiRecord> list;

	/**
	 * The constructor replaces this value. The Context is used to create comment views, send
	 * broadcasts and look up system services.
	 */
	private Context context = HEApplication.getInstance();
	List<Map<String, String>> list3;
	/**
	 * Holds the parsed comments of the row being bound, and is cleared at the start of every
	 * getView.
	 */
	List<CholRecordListAdapter.CholRecordComment> list2 = new ArrayList<CholRecordListAdapter.CholRecordComment>();
	String replyName = null;

	public BMIHistoryAdapter(List<LocalBmiRecord> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object or stable id is exposed, so rows are always looked up by index in the
		// list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int index, View convertView, final ViewGroup parent) {
		BMIHistoryHolder holder = null;

		final LocalBmiRecord record = list.get(index);

		// A new row inflates the layout and caches its views in a holder tag. A recycled row
		// reuses that holder, so the code below must reset every view's state for the new record.
		if (null == convertView) {
			holder = new BMIHistoryHolder();
			convertView = View.inflate(HEApplication.getInstance(), R.layout.item_bmi_history2, null);
			holder.tv_bmi_date = (TextView) convertView.findViewById(R.id.tv_bmi_date);
			holder.tv_bmi_height = (TextView) convertView.findViewById(R.id.tv_bmi_height);
			holder.tv_bmi_weight = (TextView) convertView.findViewById(R.id.tv_bmi_weight);
			holder.tv_bmi_value = (TextView) convertView.findViewById(R.id.tv_bmi_value);
			holder.ll_propose = (LinearLayout) convertView.findViewById(R.id.ll_propose);

			holder.commentImage = (ImageView) convertView.findViewById(R.id.ImageView02);

			holder.commentTV = (CollapsibleTextView) convertView.findViewById(R.id.commentText);

			holder.commentLinearLayout = (LinearLayout) convertView.findViewById(R.id.comment_listitem_layout);
			holder.commentLinearLayout_two = (LinearLayout) convertView.findViewById(R.id.comment_listitem_layout_two);
			holder.commentSum = (TextView) convertView.findViewById(R.id.comment_sum);

			convertView.setTag(holder);
		} else {
			holder = (BMIHistoryHolder) convertView.getTag();
		}
		// The listener is replaced on every bind so that it captures this row's record and index,
		// not those of a recycled row.
		holder.commentImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("Tag",
						"Class=" + getRunningActivityName() + " review=" + record.getReviewString() + " time="
								+ record.getMeasurementTime());
				Intent intent;
				// The action is commentDoHistory while BMIHistoryActivity is on top, and commentDo
				// otherwise. The extras carry the row index, the record id, the raw review JSON
				// and the measurement time.
				if (getRunningActivityName().equals("com.solmeza.healthe100.bmi.BMIHistoryActivity")) {
					intent = new Intent("commentDoHistory");
				} else {
					intent = new Intent("commentDo");
				}
				intent.putExtra("position", index);
				intent.putExtra("dataComment", "" + record.getDataId());
				intent.putExtra("dataCommentBefore", "" + record.getReviewString());
				intent.putExtra("dataCommentMeauseTime", "" + record.getMeasurementTime());
				context.sendBroadcast(intent);
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		try {
			list2.clear();// 每次刷新数据，都要清空
			// Old comment views and the count label are cleared first, because the row may be
			// recycled from another record.
			holder.commentLinearLayout.removeAllViews();
			holder.commentSum.setVisibility(View.GONE);
			// Each array element must carry context, name, userId and replyId strings. A missing
			// key throws JSONException, which skips the rest of this block.
			if (StringHelper.isText(record.getReviewString())) {// 正常评语
				JSONArray arr = new JSONArray(record.getReviewString());
				if (arr.length() > 0) {
					holder.commentImage.setVisibility(View.VISIBLE);
					String allCommonText = "";
					Log.e("CholHistoryRecord2", "reviewSize=:" + arr.length());

					holder.commentImage.setVisibility(View.VISIBLE);
					Map<String, String> mMap = new HashMap<String, String>();
					list3 = new ArrayList<Map<String, String>>();
					// The first pass maps every commenter's userId to their name in mMap. That
					// same map is added to list3 once per comment, so every list3 entry holds all
					// the names.
					for (int i = 0; i < arr.length(); i++) {
						JSONObject temp = (JSONObject) arr.get(i);
						temp.getString("context");
						String name = temp.getString("name");
						String userId = temp.getString("userId");
						mMap.put(userId, name);
						list3.add(mMap);
					}
					for (int i = 0; i < arr.length(); i++) {
						JSONObject temp = (JSONObject) arr.get(i);
						String context = temp.getString("context");
						String name = temp.getString("name");
						String replyId = temp.getString("replyId");// 回复评论的ID
						CholRecordListAdapter.CholRecordComment model = new CholRecordListAdapter.CholRecordComment();
						model.userId = temp.getString("userId");
						model.dataId = record.getDataId();
						model.context = temp.getString("context");
						model.name = temp.getString("name");
						model.replyId = temp.getString("replyId");
						list2.add(model);
						// A non-empty replyId is looked up in the userId-to-name map. If no
						// comment in the array came from that user, the name is null, and
						// String.valueOf renders it as the text null.
						if (StringHelper.isText(replyId)) {// 有回复评论的对象
							for (int k = 0; k < list3.size(); k++) {
								Map<String, String> map3 = list3.get(k);
								replyName = map3.get(replyId);

							}

							Log.e("CholHistoryRecord2", "replyName=:" + replyName + "listSize=:" + list.size());
							// Names and texts are HTML-escaped before being wrapped in colour font
							// tags, so a < in a comment shows as plain text. Each comment ends
							// with a br line break.
							allCommonText += "<font color=\"#0f4a68\">" + TextUtils.htmlEncode(name) + "</font>" + "<font color=\"#181818\">"
									+ "回复" + "</font>" + "<font color=\"#0f4a68\">" + TextUtils.htmlEncode(String.valueOf(replyName)) + ": " + "</font>"
									+ "<font color=\"#181818\">" + TextUtils.htmlEncode(context) + "</font>" + "<br>";
						} else {// 没有回复评论对象
							allCommonText += "<font color=\"#0f4a68\">" + TextUtils.htmlEncode(name) + ": " + "</font>"
									+ "<font color=\"#181818\">" + TextUtils.htmlEncode(context) + "</font>" + "<br>";
						}
					}

					// The HTML summary and the comment count go to the collapsible view, which is
					// then hidden. The row shows the per-comment TextViews built below.
					holder.commentTV.setDesc(allCommonText, TextView.BufferType.NORMAL, arr.length());
					holder.commentTV.setVisibility(View.GONE);
				} else {
					holder.commentTV.setVisibility(View.GONE);
					holder.commentImage.setVisibility(View.GONE);
				}
				holder.commentLinearLayout.removeAllViewsInLayout();// 每次刷新数据都要清空LinearLayout里面TextView
				// Builds one TextView per parsed comment and sets its view id to the comment's
				// index in the array.
				for (int i = 0; i < list2.size(); i++) {
					final int position = i;
					TextView commentTextViewi = new TextView(context);
					commentTextViewi.setId(position);
					Log.e("CholHistoryRecord2", "positon=" + position);
					final String userId = list2.get(position).userId;
					final String name = list2.get(position).name;
					String replyIdString = list2.get(position).replyId;
					commentTextViewi.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Log.e("CholHistoryRecord2", "replyName=:" + arg0.getId() + "context=:" + userId);
							Log.e("Tag", "Class=" + getRunningActivityName());
							// If the comment author's name matches the logged-in user's name, a
							// toast blocks the reply and no broadcast is sent.
							if (name.equals(HEApplication.getInstance().getLoginRegistUserInfo().getUserName())) {
								Utils.Toast(context, "不能回复自己");
							} else {
								Intent intent;
								// Here the action is chosen by the class of the adapter's Context,
								// not by the top activity. Reply extras add the target's userId
								// and name.
								if (context.getClass().getName().equals("com.solmeza.healthe100.bmi.BMIHistoryActivity")) {
									intent = new Intent("commentDoHistory");
								} else {
									intent = new Intent("commentDo");
								}
								intent.putExtra("dataComment", "" + record.getDataId());
								intent.putExtra("datareplyId", "" + userId);
								intent.putExtra("dataName", "" + name);
								intent.putExtra("dataCommentBefore", "" + record.getReviewString());
								intent.putExtra("dataCommentMeauseTime", "" + record.getMeasurementTime());
								context.sendBroadcast(intent);
								InputMethodManager imm = (InputMethodManager) context
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							}

						}
					});
					if (StringHelper.isText(list2.get(i).replyId)) {
						// 有回复评论的对象
						for (int k = 0; k < list3.size(); k++) {
							Map<String, String> map3 = list3.get(k);
							replyName = map3.get(replyIdString);

						}
						commentTextViewi.setText(list2.get(i).name + " 回复" + replyName + ":" + list2.get(i).context);
					} else {// 没有回复评论对象
						commentTextViewi.setText(list2.get(i).name + ":" + list2.get(i).context);
					}

					holder.commentLinearLayout.addView(commentTextViewi);
					holder.commentLinearLayout.setVisibility(View.GONE);
				}

				// The count label appears only for more than two comments. For example, five
				// comments show 共有5条.
				if (list2.size() > 2) {
					holder.commentSum.setText("共有" + list2.size() + "条");
					holder.commentSum.setVisibility(View.VISIBLE);
				} else {
					holder.commentSum.setVisibility(View.GONE);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Final visibility is decided here, after the loop has hidden the layout. This also runs
		// when JSON parsing failed partway, using the comments added before the failure.
		if (list2.size() == 0) {
			holder.commentLinearLayout.setVisibility(View.GONE);
		} else {
			holder.commentLinearLayout.setVisibility(View.VISIBLE);
		}
		final BMIHistoryHolder holderFinal = holder;
		// Tapping the count swaps which of the two comment layouts is visible.
		holder.commentSum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (holderFinal.commentLinearLayout.getVisibility() == View.GONE) {
					holderFinal.commentLinearLayout.setVisibility(View.VISIBLE);
					holderFinal.commentLinearLayout_two.setVisibility(View.GONE);
				} else {
					holderFinal.commentLinearLayout.setVisibility(View.GONE);
					holderFinal.commentLinearLayout_two.setVisibility(View.VISIBLE);
				}
			}
		});

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		// measurementTime must be a millisecond epoch string. A non-numeric value throws
		// NumberFormatException out of getView.
		holder.tv_bmi_date.setText(sdf.format(new Date(Long.parseLong(record.getMeasurementTime()))));
		holder.tv_bmi_height.setText("身高 " + record.getHeight() + " CM");
		holder.tv_bmi_weight.setText("体重 " + record.getWeight() + " KG");
		holder.tv_bmi_value.setText(record.getBmiValue());
		// The range is inclusive. A BMI of 18.5 or 24 is green, while 18.4 or 24.1 is red. A
		// non-numeric BMI string throws.
		if (Double.parseDouble(record.getBmiValue()) >= 18.5 && Double.parseDouble(record.getBmiValue()) <= 24) {
			holder.tv_bmi_value.setTextColor(
					HEApplication.getInstance().getResources().getColor(R.color.history_color_green));
		} else {
			holder.tv_bmi_value
					.setTextColor(HEApplication.getInstance().getResources().getColor(R.color.history_color_red));
		}
		// The advice section is shown only when the record has non-empty propose text.
		if (StringHelper.isText(record.getPropose())) {
			holder.ll_propose.setVisibility(View.VISIBLE);
		} else {
			holder.ll_propose.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Reads the class name of the top activity of the most recent task. The first click listener
	 * uses it to choose the broadcast action.
	 */
	private String getRunningActivityName() {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// get the info from the currently running task
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		String runningActivity = taskInfo.get(0).topActivity.getClassName();
		return runningActivity;
	}

}
