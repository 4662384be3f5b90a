/*
 * Binds one waist-to-hip ratio record into a reusable list row. initView inflates the row and
 * finds its views, and setViewData reads those fields, so initView must run first. setViewData
 * turns the record's reviewString JSON array into comment models, an HTML summary and one tappable
 * TextView per comment. Taps broadcast a comment or reply request whose action depends on the
 * foreground activity. It then fills in the date, waist and hip, colours the ratio by a range
 * chosen from the user's sex field, and shows the propose block only when there is text.
 */
package com.solmeza.healthe100.holder;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.adapter.CholRecordListAdapter;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;
import com.solmeza.healthe100.view.CollapsibleTextView;
import com.solmeza.healthe100.whr.LocalWhrRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is bound repeatedly, so every view it touches is reset on each bind.
 */
public class WhrHolder extends HealthE100BaseHolder<LocalWhrRecord>{

	private TextView tv_whr_date;
	private TextView tv_whr_waist;    //腰围
	private TextView tv_whr_hip;    //臀围
	private TextView tv_whr_value;   //将返回的评估值显示
	private LinearLayout ll_propose;
	private CollapsibleTextView commentTV;
	private ImageView commentImage;
	LinearLayout commentLinearLayout;
	LinearLayout commentLinearLayout_two;
	TextView commentSum;
	/**
	 * Reused across rows; cleared at the start of each bind.
	 */
	List<CholRecordListAdapter.CholRecordComment> list2 = new ArrayList<CholRecordListAdapter.CholRecordComment>();
	/**
	 * Kept as a field, so the last name looked up stays here between binds.
	 */
	String replyName=null;
	/**
	 * Rebuilt on each bind that has comments. Every entry is the same userId-to-name map.
	 */
	List<Map<String, String>> list3;
	public WhrHolder(Context context) {
		super(context);
	}

	@Override
	public void setViewData(final LocalWhrRecord data) {

		// Tapping the comment icon asks the host screen, by broadcast, to open a fresh comment on
		// this record.
		commentImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.e("Tag", "Class=" + getRunningActivityName() + " time="+ data.getMeasurementTime());
				Intent sendIntent;
				  // The history screen listens for "commentDoHistory" and other screens for
				  // "commentDo", so the action follows the top activity's class name.
				  if(getRunningActivityName().equals("com.solmeza.healthe100.whr.WHRHistoryActivity")){
				   sendIntent = new Intent("commentDoHistory");
				  }else{
				   sendIntent = new Intent("commentDo");
				  }
				sendIntent.putExtra("dataComment", "" + data.dataId);
				sendIntent.putExtra("position", position);
				sendIntent.putExtra("dataCommentBefore", "" + data.reviewString);
				sendIntent.putExtra("dataCommentMeauseTime", ""+ data.getMeasurementTime());
				// 发送广播
				context.sendBroadcast(sendIntent);
				//强制进行弹出输入法
				InputMethodManager m = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Shows the soft keyboard so the user can type the comment straight away.
				m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		try {
			// Cleared before parsing, so a JSONException at the array constructor leaves list2
			// empty and the layout is hidden further down.
			list2.clear();
			if (StringHelper.isText(data.reviewString)) {
				JSONArray arr = new JSONArray(data.reviewString);
            	if (arr.length() > 0) {
            		commentImage.setVisibility(View.VISIBLE);
            		String allCommonText = "";
            		Log.e("WhrHistoryRecord2", "reviewSize=:"+ arr.length());
            		//用于解决昵称
					Map<String, String> mMap = new HashMap<String, String>();
					// The first pass maps every commenter's userId to a name, so a reply can
					// resolve a target that appears later in the array. If a userId repeats, its
					// later name wins.
					list3 = new ArrayList<Map<String, String>>();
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
						// getString throws JSONException when a key is missing. The catch below
						// then skips the rest of the comment block, but the record fields are
						// still bound.
						final String replyId = temp.getString("replyId");

						CholRecordListAdapter.CholRecordComment model = new CholRecordListAdapter.CholRecordComment();
						model.userId = temp.getString("userId");
						model.dataId = data.dataId;
						model.context = temp.getString("context");
						model.name = temp.getString("name");
						model.replyId = temp.getString("replyId");
						list2.add(model);

						if (StringHelper.isText(replyId)) {
							// All entries of list3 are the same map, so this gives
							// mMap.get(replyId), or null when no commenter has that id.
							for (int j = 0; j < list3.size(); j++) {
								replyName=list3.get(j).get(replyId);
							}
							Log.e("CholHistoryRecord2", "replyName=:"+ replyName+ "listSize=:"+ list3.size());
							// Names and text are HTML-encoded so they cannot inject markup. A
							// reply renders as "name回复target: text", and an unmatched target
							// prints as "null".
							allCommonText = allCommonText+ "<font color=\"#0f4a68\">"+TextUtils.htmlEncode(name)+ "</font>"
									+ "<font color=\"#181818\">"+ "回复"+ "</font>"
									+ "<font color=\"#0f4a68\">"+ TextUtils.htmlEncode(String.valueOf(replyName))+ ": "+ "</font>"
									+ "<font color=\"#181818\">"+ TextUtils.htmlEncode(context)+ "</font>"+"<br>";
						} else {
							// A top-level comment renders as "name: text".
							allCommonText = allCommonText+ "<font color=\"#0f4a68\">"+ TextUtils.htmlEncode(name)+ ": "+ "</font>"+ "<font color=\"#181818\">"+ TextUtils.htmlEncode(context)+ "</font>"+"<br>";
						}

					}
					commentTV.setDesc(allCommonText, TextView.BufferType.NORMAL,
							arr.length());
					commentTV.setVisibility(View.GONE);
            	}else{
            		commentTV.setVisibility(View.GONE);
            		commentImage.setVisibility(View.GONE);
            	}

				// Drops the previous row's comment views before new ones are added.
				commentLinearLayout.removeAllViewsInLayout();
				for (int i = 0; i < list2.size(); i++) {
					TextView commentTextViewi = new TextView(context);
					final String name =list2.get(i).name;
					final String userId =list2.get(i).userId;
					final String replyIdString = list2.get(i).replyId;
					commentTextViewi.setId(i);
					final int position = i;
					Log.e("CholHistoryRecord2", "positon="+ position);

					commentTextViewi.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.e("CholHistoryRecord2", "replyName=:"+ v.getId() + "context=:" + userId);
							// A reply to a comment whose name equals the logged-in user name only
							// shows a toast and sends nothing.
							if (name.equals(HEApplication.getInstance().getLoginRegistUserInfo().getUserName())) {
								Utils.Toast(context, "不能回复自己");
							} else {
								Intent sendIntent;
								  if(getRunningActivityName().equals("com.solmeza.healthe100.whr.WHRHistoryActivity")){
								   sendIntent = new Intent("commentDoHistory");
								  }else{
								   sendIntent = new Intent("commentDo");
								  }
								sendIntent.putExtra("dataComment", "" + data.dataId);
								// datareplyId carries the commenter's userId, which marks the
								// broadcast as a reply to that person.
								sendIntent.putExtra("datareplyId", ""+ userId);
								sendIntent.putExtra("dataName", "" + name);
								sendIntent.putExtra("dataCommentBefore", ""+ data.reviewString);
								sendIntent.putExtra("dataCommentMeauseTime",""+ data.getMeasurementTime());
								// 发送广播
								context.sendBroadcast(sendIntent);
								//强制把输入法弹出
								InputMethodManager m = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
								m.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
							}

						}
					});

					if (StringHelper.isText(list2.get(i).replyId)) {
						for (int j = 0; j < list3.size(); j++) {
							replyName=list3.get(j).get(replyIdString);
						}
						// This is the plain-text form, for example "A 回复B:text", using the same
						// lookup as the HTML summary.
						commentTextViewi.setText(list2.get(i).name + " 回复"+ replyName+":" + list2.get(i).context);
					} else {
						commentTextViewi.setText(list2.get(i).name + ":"+ list2.get(i).context);
					}
					commentLinearLayout.addView(commentTextViewi);
					commentLinearLayout.setVisibility(View.GONE);
				}

				// The total is shown only above two comments. For example, three comments show
				// "共有3条" and two show nothing.
				if (list2.size() > 2) {
					commentSum.setText("共有"+list2.size()+"条");
					commentSum.setVisibility(View.VISIBLE);
				}else {
					commentSum.setVisibility(View.GONE);
				}

				} else {
					// With no review text, the old views and the total are cleared.
					commentLinearLayout.removeAllViews();
					commentSum.setVisibility(View.GONE);
				}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// Overrides the GONE set in the loop: any comments in list2 make the layout visible.
		if (list2.size() == 0) {
			commentLinearLayout.setVisibility(View.GONE);
		} else {
			commentLinearLayout.setVisibility(View.VISIBLE);
		}
		commentSum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The two layouts alternate, so showing the full list hides the second layout and
				// the reverse.
				if(commentLinearLayout.getVisibility() == View.GONE){  //设置当前为可见状态
					commentLinearLayout.setVisibility(commentLinearLayout.VISIBLE);
					commentLinearLayout_two.setVisibility(commentLinearLayout.GONE);
				}else{                                                     //否则设置不可见
					commentLinearLayout.setVisibility(commentLinearLayout.GONE);
					commentLinearLayout_two.setVisibility(commentLinearLayout.VISIBLE);
				}
			}
		});


		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        // measurementTime is read as epoch milliseconds. A non-numeric value throws
        // NumberFormatException, which is not caught here.
        tv_whr_date.setText(format.format(new Date(Long.parseLong(data.getMeasurementTime()))));
        tv_whr_waist.setText("腰围 " + data.getWaist() + " CM");
        tv_whr_hip.setText("臀围 " + data.getHip() + " CM");

        // The ratio string is shown unchanged and parsed as a double below.
        tv_whr_value.setText(data.getWhrValue());

        /*
		 * 根据性别和腰臀比范围设置颜色
		 * */
		if("0".equals(HEApplication.getInstance().getLoginRegistUserInfo().sex)){
			// When sex is "0", green means 0.85 to 0.9 inclusive, so 0.88 is green and 0.91 is
			// red. Otherwise green means 0.75 to 0.8, so 0.78 is green.
			if(Double.parseDouble(data.getWhrValue()) >= Double.parseDouble("0.85") && Double.parseDouble(data.getWhrValue()) <= Double.parseDouble("0.9")){
				tv_whr_value.setTextColor(context.getResources().getColor(R.color.history_color_green));
			} else {
				tv_whr_value.setTextColor(context.getResources().getColor(R.color.history_color_red));
			} 
		} else {
			if(Double.parseDouble(data.getWhrValue()) >= Double.parseDouble("0.75") && Double.parseDouble(data.getWhrValue()) <= Double.parseDouble("0.8")){
				tv_whr_value.setTextColor(context.getResources().getColor(R.color.history_color_green));
			} else {
				tv_whr_value.setTextColor(context.getResources().getColor(R.color.history_color_red));
			}
		}
		
		
		// Only the visibility of the propose block depends on the record here.
		if (StringHelper.isText(data.getPropose())) {
			ll_propose.setVisibility(View.VISIBLE);
		} else {
			ll_propose.setVisibility(View.GONE);
		}
	}

	@Override
	public View initView() {
		// Every view below must exist in item_whr_history2, or the cast fields stay null and
		// setViewData fails.
		view = View.inflate(context, R.layout.item_whr_history2, null);
		tv_whr_date = (TextView) view.findViewById(R.id.tv_whr_date);
		tv_whr_waist = (TextView) view.findViewById(R.id.tv_whr_waist);
		tv_whr_hip = (TextView) view.findViewById(R.id.tv_whr_hip);
		tv_whr_value = (TextView) view.findViewById(R.id.tv_whr_value);
		ll_propose = (LinearLayout) view.findViewById(R.id.ll_propose);
		// ImageView02 is the comment icon that gets the new-comment click.
		commentImage=(ImageView)view.findViewById(R.id.ImageView02);
		commentTV=(CollapsibleTextView)view.findViewById(R.id.commentText);
		commentLinearLayout = (LinearLayout) view	.findViewById(R.id.comment_listitem_layout);
		commentLinearLayout_two = (LinearLayout) view	.findViewById(R.id.comment_listitem_layout_two);
		commentSum=(TextView)view.findViewById(R.id.comment_sum);
		return view;

	}

	private String getRunningActivityName(){
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Returns the class of the top activity in the most recent task. setViewData uses it to
		// choose the broadcast action.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String runningActivity = cn.getClassName();

		return runningActivity;

	}
}
