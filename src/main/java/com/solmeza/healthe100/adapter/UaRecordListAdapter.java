/*
 * Binds each uric acid history record to a list row: the measurement time reformatted, the value
 * coloured by a range that depends on the user's sex, a marker when a suggestion exists, and the
 * record's reviews parsed from a JSON array. Tapping the row opens UricDisplayActivity with
 * request code 101. Tapping the comment image or a review line broadcasts a comment or reply
 * intent and toggles the soft keyboard. Review parsing fills list2, list3 and replyName, which are
 * fields shared by all rows, so each getView call resets and rebuilds them before it reads them.
 * addList swaps in the data list and removeList empties it.
 */
package com.solmeza.healthe100.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.UricDisplayActivity;
import com.solmeza.healthe100.net.packets.UaHistoryListData;
import com.solmeza.healthe100.utils.GlobalConstant;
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

public class UaRecordListAdapter extends BaseAdapter
{
	/**
	 * Starts empty, so getCount returns zero until addList is called; addList then replaces this
	 * with the caller's list object itself, not a copy.
	 */
	private List<UaHistoryListData> list = new ArrayList<UaHistoryListData>();

	private Context context;
	/**
	 * Shared by every row and cleared for each row before its reviews are read, so a row without
	 * reviews shows no comments.
	 */
	List<UricRecordComment> list2 = new ArrayList<UaRecordListAdapter.UricRecordComment>();
	/**
	 * Rebuilt for each row that has reviews, with one entry per review, and every entry is the
	 * same userId-to-name map, so a lookup in any entry sees all of that row's reviewers.
	 */
	List<Map<String, String>> list3;
	/**
	 * Holds the name from the most recent reply lookup and keeps it between rows, but each reply
	 * assigns it again before the name is used.
	 */
	String replyName = null;

	public UaRecordListAdapter(Context context)
	{
		this.context = context;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent)
	{

		// A recycled row is reused as it is; there is no view holder, so every widget is found
		// again on each call.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.ua_history_item2, null);
		}

		if (convertView != null)
		{
			// 尿酸值控件
			TextView NumberUa = (TextView) convertView.findViewById(R.id.uaTextView05);
			// 测量时间控件
			TextView NumberMeasureTime = (TextView) convertView.findViewById(R.id.uaTextView04);
			RelativeLayout uaHisoryRelativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.uaHistoryRelativeLayout);
			// 建议
			TextView uaHistoryPropose = (TextView) convertView.findViewById(R.id.uaHistoryPropose);
			LinearLayout uaHistoryProposeLinearLayout = (LinearLayout) convertView
					.findViewById(R.id.uaHistoryProposeLinearLayout);

			final ImageView commentImage = (ImageView) convertView.findViewById(R.id.ImageView02);// 点评
			final CollapsibleTextView commentTV = (CollapsibleTextView) convertView.findViewById(R.id.commentText);// 点评
			final LinearLayout commentLinearLayout = (LinearLayout) convertView
					.findViewById(R.id.comment_listitem_layout);// 点评
			final LinearLayout commentLinearLayout_two = (LinearLayout) convertView
					.findViewById(R.id.comment_listitem_layout_two);// 点评
			TextView commentSum = (TextView) convertView.findViewById(R.id.comment_sum);

			final UaHistoryListData item = list.get(index);
			// The context must be a FragmentActivity, or the cast in the click handler throws;
			// request code 101 lets that activity pick out this result.
			uaHisoryRelativeLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent mIn = new Intent(context, UricDisplayActivity.class);

					mIn.putExtra("uric", item.ua);
					mIn.putExtra("position", index);
					mIn.putExtra("readtext", item.diagnosis);
					mIn.putExtra("measurementTime", item.idTime);
					mIn.putExtra("propose", item.propose);
					((FragmentActivity) context).startActivityForResult(mIn, 101);

				}
			});

			commentImage.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					Intent intent;
					// The action depends on the concrete class name of the context:
					// UaHistoryRecord2 gets "commentDoHistory" and any other context gets
					// "commentDo".
					if (context.getClass().getName().equals("com.solmeza.healthe100.UaHistoryRecord2"))
					{
						intent = new Intent("commentDoHistory");
					}
					else
					{
						intent = new Intent("commentDo");
					}
					intent.putExtra("dataComment", "" + item.dataId);
					intent.putExtra("dataCommentBefore", "" + item.reviewString);
					intent.putExtra("dataCommentMeauseTime", "" + item.idTime);
					context.sendBroadcast(intent);
					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

				}
			});
			list2.clear();
			// Hidden by default, so a row with no reviews or with unreadable review JSON shows no
			// count.
			commentSum.setVisibility(View.GONE);
			try
			{
				if (StringHelper.isText(item.reviewString))
				{
					// Cleared again here before this record's reviews are parsed.
					list2.clear();
					JSONArray arr = null;

					// Malformed JSON jumps to the catch, which leaves the count hidden and list2
					// holding only the reviews added before the failure.
					arr = new JSONArray(item.reviewString);

					if (arr.length() > 0)
					{
						commentImage.setVisibility(View.VISIBLE);
						String allCommonText = "";
						Log.e("CholHistoryRecord2", "reviewSize=:" + arr.length());
						final Map<String, String> mMap = new HashMap<String, String>();
						list3 = new ArrayList<Map<String, String>>();
						// 用户ID到用户名的映射
						for (int i = 0; i < arr.length(); i++)
						{
							JSONObject temp = (JSONObject) arr.get(i);

							temp.getString("context");
							String name = temp.getString("name");
							String userId = temp.getString("userId");
							mMap.put(userId, name);
							list3.add(mMap);

						}
						// The second pass builds one model and one HTML line per review; a
						// non-empty replyId marks the review as a reply to that user.
						for (int i = 0; i < arr.length(); i++)
						{
							JSONObject temp = (JSONObject) arr.get(i);

							String context = temp.getString("context");
							String name = temp.getString("name");
							String replyId = temp.getString("replyId");

							UricRecordComment model = new UricRecordComment();
							model.userId = temp.getString("userId");
							model.dataId = item.dataId;
							model.context = temp.getString("context");
							model.name = temp.getString("name");
							model.replyId = temp.getString("replyId");
							list2.add(model);

							if (StringHelper.isText(replyId))
							{
								// All entries are the same map, so the loop ends with that map's
								// name for replyId, or null when no review in this record came
								// from that user, and the text then shows "null".
								for (int j = 0; j < list3.size(); j++)
								{
									replyName = list3.get(j).get(replyId);
								}
								allCommonText += "<font color=\"#0f4a68\">" + name + "</font>"
										+ "<font color=\"#181818\">" + "回复" + "</font>" + "<font color=\"#0f4a68\">"
										+ replyName + ": " + "</font>" + "<font color=\"#181818\">" + context
										+ "</font>" + "<br>";
							}
							else
							{
								allCommonText += "<font color=\"#0f4a68\">" + name + ": " + "</font>"
										+ "<font color=\"#181818\">" + context + "</font>" + "<br>";
							}
						}
						// The collapsible view gets the HTML summary and the review count but
						// stays hidden; the visible list is made of the TextViews built below.
						commentTV.setDesc(allCommonText, TextView.BufferType.NORMAL, arr.length());
						commentTV.setVisibility(View.GONE);
					}
					else
					{
						commentTV.setVisibility(View.GONE);
						commentImage.setVisibility(View.GONE);
					}

					// Emptied first so that a recycled row doesn't keep the previous record's
					// review lines.
					commentLinearLayout.removeAllViewsInLayout();
					for (int i = 0; i < list2.size(); i++)
					{
						TextView commentTextViewi = new TextView(context);
						commentTextViewi.setId(i);
						int positon = i;
						Log.e("CholHistoryRecord2", "positon=" + positon);
						final String userId = list2.get(positon).userId;
						final String name = list2.get(positon).name;
						final String replyIdString = list2.get(positon).replyId;
						commentTextViewi.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								// A tap on your own review, matched by user name against the
								// logged-in user, only shows a toast; a tap on anyone else's
								// review broadcasts a reply that names that reviewer's userId and
								// name as the target.
								if (name.equals(HEApplication.getInstance().getLoginRegistUserInfo().getUserName()))
								{
									Utils.Toast(context, "不能回复自己");
								}
								else
								{
									Intent intent;
									if (context.getClass().getName().equals("com.solmeza.healthe100.UaHistoryRecord2"))
									{
										intent = new Intent("commentDoHistory");
									}
									else
									{
										intent = new Intent("commentDo");
									}
									intent.putExtra("dataComment", "" + item.dataId);
									intent.putExtra("datareplyId", "" + userId);
									intent.putExtra("dataName", "" + name);
									intent.putExtra("dataCommentBefore", "" + item.reviewString);
									intent.putExtra("dataCommentMeauseTime", "" + item.idTime);
									context.sendBroadcast(intent);
									InputMethodManager imm = (InputMethodManager) context
											.getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
								}
							}

						});
						if (StringHelper.isText(list2.get(i).replyId))
						{
							for (int j = 0; j < list3.size(); j++)
							{
								replyName = list3.get(j).get(replyIdString);
							}
							commentTextViewi.setText(list2.get(i).name + " 回复" + replyName + ":" + list2.get(i).context);
						}
						else
						{
							commentTextViewi.setText(list2.get(i).name + ":" + list2.get(i).context);
						}
						commentLinearLayout.addView(commentTextViewi);
						// Hidden inside the loop; the final visibility is set after the try, based
						// on list2's size.
						commentLinearLayout.setVisibility(View.GONE);
					}
					// The count appears only above two reviews: three reviews show "共有3条", while
					// two or fewer leave it hidden.
					if (list2.size() > 2)
					{
						commentSum.setText("共有" + list2.size() + "条");
						commentSum.setVisibility(View.VISIBLE);
					}
					else
					{
						commentSum.setVisibility(View.GONE);
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			// list2 is empty when reviewString has no text, when the array is empty, or when
			// parsing failed on the first review.
			if (list2.size() == 0)
			{
				commentLinearLayout.setVisibility(View.GONE);
			}
			else
			{
				commentLinearLayout.setVisibility(View.VISIBLE);
			}
			// Each tap on the count swaps which one of the full review list and
			// commentLinearLayout_two is visible.
			commentSum.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					if (commentLinearLayout.getVisibility() == View.GONE)
					{
						commentLinearLayout.setVisibility(View.VISIBLE);
						commentLinearLayout_two.setVisibility(View.GONE);
					}
					else
					{
						commentLinearLayout.setVisibility(View.GONE);
						commentLinearLayout_two.setVisibility(View.VISIBLE);
					}

				}
			});

			SimpleDateFormat sdfx = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
			SimpleDateFormat sdfh = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String nowTime = "";
			try
			{
				// idTime must be in yyyy-MM-dd HH:mm:ss form; any parse failure leaves the time
				// text empty.
				nowTime = sdfx.format(sdfh.parse(item.getIdTime()));
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
			NumberMeasureTime.setText(nowTime);

			NumberUa.setText(item.ua + "");

			// A suggestion that is null, empty or the literal "null" counts as none; INVISIBLE
			// keeps the marker's space in the layout.
			if (item.propose == null || item.propose.equals("") || item.propose.equals("null"))
			{
				uaHistoryProposeLinearLayout.setVisibility(View.INVISIBLE);
				uaHistoryPropose.setText("");
			}
			else
			{
				uaHistoryProposeLinearLayout.setVisibility(View.VISIBLE);
				uaHistoryPropose.setText("已建议");

			}

			// item.ua must parse as a float, or NumberFormatException leaves getView.
			float xt = Float.parseFloat(item.ua);

			// Green only inside an inclusive range for the logged-in user's sex: 0.15 to 0.42 for
			// GENTLEMEN and 0.09 to 0.361 for BEAUTY. For example, 0.40 is green for GENTLEMEN and
			// red for BEAUTY, and any other sex value is always red.
			if ((HEApplication.getInstance().getLoginRegistUserInfo().getSex().equals(GlobalConstant.GENTLEMEN) && xt >= 0.15 && xt <= 0.42)
					|| (HEApplication.getInstance().getLoginRegistUserInfo().getSex().equals(GlobalConstant.BEAUTY) && xt >= 0.09
							&& xt <= 0.361))
			{
				NumberUa.setTextColor(context.getResources().getColor(R.color.history_color_green));
			}
			else
			{
				NumberUa.setTextColor(context.getResources().getColor(R.color.history_color_red));
			}

		}
		return convertView;
	}

	/**
	 * Only stores the reference and does not call notifyDataSetChanged.
	 */
	public void addList(List<UaHistoryListData> list)
	{
		this.list = list;
	}

	/**
	 * Clears the list in place, and after addList that list is the caller's own.
	 */
	public void removeList()
	{
		this.list.clear();
	}

	/**
	 * One parsed review; dataId is copied from the record it belongs to, not from the JSON.
	 */
	public static class UricRecordComment
	{
		public String userId;
		public String dataId;

		public String context;
		public String name;
		public String replyId;
	}

}
