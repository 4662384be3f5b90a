/*
 * Binds blood-sugar history records to list rows. Each row shows the measurement time, the value,
 * a fasting or post-meal label, an advice marker, and the record's comments parsed from the JSON
 * array in reviewString. Tapping the row opens BloodSugarDisplayActivity for a result. Tapping the
 * comment icon or a comment line sends an in-package broadcast, whose action depends on the
 * hosting activity class, and then toggles the soft keyboard. Comments are read in two passes:
 * first collecting user id to name pairs, then building an HTML summary plus one TextView per
 * comment.
 */
package com.solmeza.healthe100.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.BloodSugarDisplayActivity;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.adapter.CholRecordListAdapter.CholRecordComment;
import com.solmeza.healthe100.net.packets.BsugarHistoryListData;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;
import com.solmeza.healthe100.view.CollapsibleTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BsugarRecordListAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Row data; addList replaces this reference, so the adapter reads the caller's list directly
	 * rather than a copy.
	 */
	private List<BsugarHistoryListData> list = new ArrayList<BsugarHistoryListData>();

	public BsugarRecordListAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Shared by every row and cleared before each row is built, so it only holds the comments of
	 * the row built most recently. Rows without reviewString text leave it empty.
	 */
	List<CholRecordListAdapter.CholRecordComment> commentList = new ArrayList<CholRecordListAdapter.CholRecordComment>();

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the most recent reply-target lookup; it is reassigned before each use in getView.
	 */
	String replyName = null;
	/**
	 * Rebuilt for each row that has comments; every entry is the same map instance, filled in the
	 * first parsing pass.
	 */
	List<Map<String, String>> userNameMaps;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Inflates only when no recycled view is given; a recycled row keeps its old children and
		// listeners until the steps below reset or replace them.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.bloodsugar_history_item2, null);
		}
		if (view != null) {

			TextView NumberSugar = (TextView) view
					.findViewById(R.id.bsTextView05);
			TextView NumberMeasureTime = (TextView) view
					.findViewById(R.id.bsTextView04);
			TextView NumberMeasureTimeZone = (TextView) view
					.findViewById(R.id.bsTextView07);
			RelativeLayout sugarHisoryRelativeLayout = (RelativeLayout) view
					.findViewById(R.id.bsHistoryRelativeLayout);

			TextView sugarHistoryPropose = (TextView) view
					.findViewById(R.id.sugarHistoryPropose);

			ImageView commentImage = (ImageView) view
					.findViewById(R.id.ImageView02);

			LinearLayout sugarHistoryProposeLinearLayout = (LinearLayout) view
					.findViewById(R.id.sugarHistoryProposeLinearLayout);
			
			CollapsibleTextView commentTV = (CollapsibleTextView) view
					.findViewById(R.id.commentText);
			final LinearLayout commentLinearLayout = (LinearLayout) view
					.findViewById(R.id.comment_listitem_layout);
			final LinearLayout commentLinearLayout_two = (LinearLayout) view
					.findViewById(R.id.comment_listitem_layout_two);
			TextView commentSum = (TextView) view
					.findViewById(R.id.comment_sum);

			final BsugarHistoryListData item = list.get(position);

			// The cast and request code 101 need the context to be a FragmentActivity;
			// selectPosition carries the measure-time code as a string.
			sugarHisoryRelativeLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent mIn = new Intent(context,
							BloodSugarDisplayActivity.class);
					mIn.putExtra("sugar", item.bsugar);
					mIn.putExtra("readtext", item.diagnosis);
					mIn.putExtra("selectPosition", item.bsugarMeasureTime + "");
					mIn.putExtra("measurementTime", item.idTime);
					mIn.putExtra("propose", item.propose);
					((FragmentActivity) context).startActivityForResult(mIn,
							101);
				}
			});
			commentImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Log.e("BsugarRecord", "Activity=:" + context.getClass().getName());
					Intent intent;
					// Action is chosen by the hosting activity's class name: commentDoHistory for
					// BloodSugarHistoryRecord2, commentDo otherwise.
					if (context.getClass().getName().equals("com.solmeza.healthe100.BloodSugarHistoryRecord2")) {
						intent = new Intent("commentDoHistory");
					}else {
							intent = new Intent("commentDo");
					}
					intent.putExtra("dataComment", item.dataId + "");
					intent.putExtra("position", position);
					intent.putExtra("dataCommentBefore", item.reviewString + "");
					intent.putExtra("dataCommentMeauseTime", item.idTime + "");
					// Limits delivery to receivers in this app's package.
					intent.setPackage(context.getPackageName());
					context.sendBroadcast(intent);
					((InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE))
							.toggleSoftInput(0,
									InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});

			Log.e("BsugarRecord", "reviewString=:" + item.reviewString);
			// Resets the comment views first because a recycled row may still show the previous
			// record's comments and count label.
			commentList.clear();
			commentLinearLayout.removeAllViews();
			commentSum.setVisibility(View.GONE);
			commentImage.setVisibility(View.GONE);
			commentTV.setVisibility(View.GONE);
			try {
				if (StringHelper.isText(item.reviewString)) {
					commentList.clear();
					JSONArray arr = new JSONArray(item.reviewString);
					if (arr.length() > 0) {
						commentImage.setVisibility(View.VISIBLE);

						String allCommonText = "";
						Log.e("BsugarRecord", "reviewSize=:" + arr.length());
						int i;
						// maps commenter user ids to names, used to resolve reply targets
						Map<String, String> mMap = new HashMap<String, String>();
						// Each pass adds the same mMap, so userNameMaps ends with arr.length()
						// references to one map holding every commenter seen in this record.
						userNameMaps = new ArrayList<Map<String, String>>();
						for (i = 0; i < arr.length(); i++) {
							JSONObject temp = (JSONObject) arr.get(i);
							// This local named context hides the adapter's Context field inside
							// the loop body.
							String context = temp.getString("context");
							String name = temp.getString("name");
							String userId = temp.getString("userId");
							mMap.put(userId, name);
							userNameMaps.add(mMap);
						}
						// Second pass builds a CholRecordComment per entry and appends one HTML
						// line; a reply renders as name, 回复 (replied to), reply name, colon and
						// text, each part in its own color.
						for (i = 0; i < arr.length(); i++) {
							JSONObject temp = (JSONObject) arr.get(i);
							String context = temp.getString("context");
							String name = temp.getString("name");
							String replyId = temp.getString("replyId");
							CholRecordComment model = new CholRecordComment();
							model.userId = temp.getString("userId");
							model.dataId = item.dataId;
							model.context = temp.getString("context");
							model.name = temp.getString("name");
							model.replyId = temp.getString("replyId");
							commentList.add(model);
							if (StringHelper.isText(replyId)) {
								// Since every map is the same, this yields the name mapped to
								// replyId, or null when no comment in this record came from that
								// user; htmlText then writes null as the word null.
								for (int j = 0; j < userNameMaps.size(); j++) {
									replyName = userNameMaps.get(j).get(
											replyId);
								}
								Log.e("CholHistoryRecord2", "replyName=:"
										+ replyName + "listSize=:" + list.size());
								allCommonText = allCommonText
										+ "<font color=\"#0f4a68\">" + htmlText(name)
										+ "</font>" + "<font color=\"#181818\">"
										+ "回复" + "</font>"
										+ "<font color=\"#0f4a68\">"
										+ htmlText(replyName) + ": " + "</font>"
										+ "<font color=\"#181818\">" + htmlText(context)
										+ "</font>" + "<br>";
							} else {
								allCommonText = allCommonText
										+ "<font color=\"#0f4a68\">" + htmlText(name)
										+ ": " + "</font>"
										+ "<font color=\"#181818\">" + htmlText(context)
										+ "</font>" + "<br>";
							}

							Log.e("BsugarRecord", "context=:" + context
									+ "name=:" + name);
						}
						// The summary is passed to the collapsible view with the comment count and
						// then hidden; the per-comment TextViews built below are what the row
						// shows.
						commentTV.setDesc(allCommonText, BufferType.NORMAL,
								arr.length());
						commentTV.setVisibility(View.GONE);
					} else {
						commentTV.setVisibility(View.GONE);
						commentImage.setVisibility(View.GONE);
					}
					commentLinearLayout.removeAllViewsInLayout();
					for (int i = 0; i < commentList.size(); i++) {
						TextView commentTextViewi = new TextView(this.context);
						// Ids restart at 0 for each row; the click handler only logs the id.
						commentTextViewi.setId(i);

						int positon = i;
						Log.e("CholHistoryRecord2", "positon=" + positon);
						final String userId = commentList.get(positon).userId;
						final String name = commentList.get(positon).name;
						String replyIdString = commentList.get(i).replyId;
						commentTextViewi.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Log.e("CholHistoryRecord2", "replyName=:"
										+ v.getId() + "context=:" + userId);
								// Self-replies are detected by comparing the commenter's display
								// name with the logged-in user's name, not by user id; a match
								// shows a "cannot reply to yourself" toast.
								if (name.equals(HEApplication.getInstance()
										.getLoginRegistUserInfo().getUserName())) {
									Utils.Toast(context,
											"不能回复自己");
								} else {
									Intent intent;
									if (context.getClass().getName().equals("com.solmeza.healthe100.BloodSugarHistoryRecord2")) {
										intent = new Intent("commentDoHistory");
									}else {
										intent = new Intent("commentDo");
									}
									intent.putExtra("dataComment", item.dataId + "");
									// Unlike the comment icon's broadcast, this one carries the
									// reply target's user id and name and no position.
									intent.putExtra("datareplyId", userId + "");
									intent.putExtra("dataName", name + "");
									intent.putExtra("dataCommentBefore", item.reviewString + "");
									intent.putExtra("dataCommentMeauseTime", item.idTime + "");
									intent.setPackage(context.getPackageName());
									context.sendBroadcast(intent);
									((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,	InputMethodManager.HIDE_NOT_ALWAYS);
								}
								
							}
						});

						Log.e("CholHistoryRecord2", "replyId="
								+ commentList.get(i).replyId);
						if (StringHelper.isText(commentList.get(i).replyId)) {

							for (int j = 0; j < userNameMaps.size(); j++) {
								replyName = userNameMaps.get(j).get(
										replyIdString);

							}
							// Plain-text form of the same line; a missing reply name prints as
							// null through string concatenation.
							commentTextViewi
									.setText(commentList.get(i).name
											+ " 回复" + replyName + ":"
											+ commentList.get(i).context);
						} else {
							commentTextViewi.setText(commentList.get(i).name
									+ ":" + commentList.get(i).context);
						}
						commentLinearLayout.addView(commentTextViewi);
						// Hidden while the list is built; the size check after the try block
						// decides the final visibility.
						commentLinearLayout.setVisibility(View.GONE);
					}
					// The "N in total" label appears only for more than two comments, e.g. three
					// comments shows 共有3条.
					if (commentList.size() > 2) {
						commentSum.setText("共有" + commentList.size() + "条");
						commentSum.setVisibility(View.VISIBLE);
					} else {
						commentSum.setVisibility(View.GONE);
					}
				}
			} catch (JSONException e) {
				// A missing key among context, name, userId or replyId ends parsing here; comments
				// added before the failing entry stay in commentList and still drive the
				// visibility check below.
				e.printStackTrace();
			}
			// commentList is empty when this item has no review text, so this check only looks at
			// this row's comments.
			if (commentList.size() == 0) {
				commentLinearLayout.setVisibility(View.GONE);
			} else {
				commentLinearLayout.setVisibility(View.VISIBLE);
			}
			// Swaps between the full comment list and the second layout; it is set on every bind
			// so it refers to this row's own views.
			commentSum.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (commentLinearLayout.getVisibility() == View.GONE) {
						commentLinearLayout.setVisibility(View.VISIBLE);
						commentLinearLayout_two.setVisibility(View.GONE);
					} else {
						commentLinearLayout.setVisibility(View.GONE);
						commentLinearLayout_two.setVisibility(View.VISIBLE);
					}

				}
			});

			// idTime must match yyyy-MM-dd HH:mm:ss; otherwise nowTime stays empty and the time
			// field is blank.
			SimpleDateFormat sdfx = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
			SimpleDateFormat sdfh = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String nowTime = "";
			try {
				nowTime = sdfx.format(sdfh.parse(item.getIdTime()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			NumberMeasureTime.setText(nowTime);

			NumberSugar.setText(item.bsugar);
			// Code 0 is labelled fasting (空腹); any other code is labelled two hours after a meal.
			if (item.bsugarMeasureTime.equals("0")) {
				NumberMeasureTimeZone.setText("空腹");
			} else {
				NumberMeasureTimeZone.setText("餐后2小时");
			}

			// The literal string null also counts as no advice; INVISIBLE keeps the marker's space
			// in the layout.
			if (item.propose != null && !item.propose.equals("")
					&& !item.propose.equals("null")) {
				sugarHistoryProposeLinearLayout.setVisibility(View.VISIBLE);
				sugarHistoryPropose.setText("已建议");
			} else {
				sugarHistoryProposeLinearLayout.setVisibility(View.INVISIBLE);
				sugarHistoryPropose.setText("");
			}

			// bsugar must parse as a float; this call sits outside any try block.
			float sugarValue = Float.parseFloat(item.bsugar);

			// Green for fasting 3.9 to 5.9 inclusive, or code 2 at or below 7.8; all else is red.
			// For example, fasting 6.0 is red, code 2 at 7.8 is green, and code 1 is always red.
			if ((item.bsugarMeasureTime.equals("0") && sugarValue >= 3.9 && sugarValue <= 5.9)
					|| (item.bsugarMeasureTime.equals("2") && sugarValue <= 7.8)) {
				NumberSugar.setTextColor(this.context.getResources().getColor(
						R.color.history_color_green));
			} else {
				NumberSugar.setTextColor(this.context.getResources().getColor(
						R.color.history_color_red));
			}
		}
		return view;
	}

	/**
	 * Stores the given list itself; neither this nor removeList notifies the adapter's observers.
	 */
	public void addList(List<BsugarHistoryListData> list) {
		this.list = list;
	}

	public void removeList() {
		// Clears the list last passed to addList, which is the caller's own list object.
		this.list.clear();
	}

	/**
	 * Escapes HTML special characters for the summary markup; null becomes the word null.
	 */
	private static String htmlText(String s) {
		return s == null ? "null" : TextUtils.htmlEncode(s);
	}

}
