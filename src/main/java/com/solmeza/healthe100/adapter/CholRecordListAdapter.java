/*
 * Binds a list of cholesterol history records to rows of an Android list and turns each row's JSON
 * review text into comment views. For each row, getView wires taps that open a detail screen or
 * send an in-package broadcast asking the host screen to start a comment or reply. It then parses
 * the review array into models kept in list2 and into a userId-to-name lookup kept in list3, both
 * adapter fields rebuilt for every row bound. Callers pass records in through addList and must
 * refresh the adapter themselves, since neither addList nor removeList triggers a redraw.
 */
package com.solmeza.healthe100.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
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
import com.solmeza.healthe100.CholDisplayActivity;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.net.packets.CholHistoryListData;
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

public class CholRecordListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts empty, so getCount returns 0 before addList; after addList it is the caller's own
     * list object.
     */
    private List<CholHistoryListData> list = new ArrayList<>();
    /**
     * Comment models for the row most recently bound; each getView call overwrites it, so it never
     * holds more than one row's comments.
     */
    List<CholRecordComment> list2 = new ArrayList<CholRecordComment>();
    /**
     * Lookup built from the review array; every entry added for one row is the same map, keyed by
     * userId with the author's name as value, so a later comment by the same userId overwrites the
     * earlier name.
     */
    List<Map<String, String>> list3;
    /**
     * Name of the comment being answered, looked up by replyId; it is null when no comment in the
     * same array has that userId.
     */
    String replyName = null;

    public CholRecordListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id refers to a different record once the list
        // changes.
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        View holder =convertView;
        if(holder==null){
            // A row is inflated only when no recycled view is passed, so every widget below must
            // be reset on each bind or a recycled row would keep the previous record's state; the
            // paired visibility branches exist for that reason.
            holder  = LayoutInflater.from(context).inflate(R.layout.chol_history_item2,null);}
        if (holder != null) {


            final TextView numberChol = (TextView) holder.findViewById(R.id.cholTextView05);
            final TextView numberMeasureTime = (TextView) holder.findViewById(R.id.cholTextView04);
            final RelativeLayout cholHisoryRelativeLayout = (RelativeLayout) holder.findViewById(R.id.cholHistoryRelativeLayout);
            final TextView cholHistoryPropose = (TextView) holder.findViewById(R.id.cholHistoryPropose);
            final LinearLayout cholHistoryProposeLinearLayout = (LinearLayout) holder.findViewById(R.id.cholHistoryProposeLinearLayout);

            final ImageView commentImage = (ImageView) holder.findViewById(R.id.ImageView02);
            final CollapsibleTextView commentTV = (CollapsibleTextView) holder.findViewById(R.id.commentText);
            final LinearLayout commentLinearLayout = (LinearLayout) holder.findViewById(R.id.comment_listitem_layout);
            final LinearLayout commentLinearLayout_two = (LinearLayout) holder.findViewById(R.id.comment_listitem_layout_two);
            final TextView commentSum = (TextView) holder.findViewById(R.id.comment_sum);



            // The final record and position are captured by the click listeners below; a recycled
            // row gets fresh listeners on its next bind.
            final CholHistoryListData item = list.get(i);
            cholHisoryRelativeLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View arg0) {
                    // Opens the detail screen with request code 101; the cast requires the
                    // adapter's context to be a FragmentActivity, otherwise the tap throws
                    // ClassCastException.
                    Intent mIn = new Intent(context, CholDisplayActivity.class);
                    mIn.putExtra("chol", item.chol);
                    mIn.putExtra("position", i);
                    mIn.putExtra("readtext", item.diagnosis);
                    mIn.putExtra("measurementTime", item.idTime);
                    mIn.putExtra("propose",item.propose);
                    Log.e("Tag", "PROPOSE="+item.propose );
                    ((FragmentActivity) context).startActivityForResult(mIn, 101);

                }
            });

            commentImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent;
                    // The action depends on the exact class name of the context, so a subclass or
                    // any other screen gets "commentDo"; each extra is built with "" + value,
                    // which turns a null field into the text "null".
                    if (context.getClass().getName().equals("com.solmeza.healthe100.CholHistoryRecord2")) {
                        intent = new Intent("commentDoHistory");
                    } else {
                        intent = new Intent("commentDo");
                    }


                    intent.putExtra("dataComment", "" + item.dataId);
                    intent.putExtra("dataCommentBefore", "" + item.reviewString);
                    intent.putExtra("dataCommentMeauseTime", "" + item.idTime);
                    // setPackage limits delivery to receivers inside this app's own package.
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS); //切换软键盘
                }


            });
            Log.e("CholHistoryRecord2", "reviewString=:"+item.reviewString);
            try {
                // list2 is an adapter field that every getView call shares. It is cleared for
                // every row before that row's review text is read.
                list2.clear();
                // Empty or missing review text skips parsing and goes to the branch that hides
                // every comment widget; a JSON error or a missing key in any object jumps to the
                // catch, leaving widgets as set so far.
                if (StringHelper.isText(item.reviewString)) {
                    JSONArray arr = new JSONArray(item.reviewString);
                    if (arr.length() > 0) {
                        commentImage.setVisibility(View.VISIBLE);
                        String allCommonText = "";
                        Log.e("CholHistoryRecord2", "reviewSize=:"+arr.length());
                        Map<String, String> mMap = new HashMap<String, String>();
                        list3 = new ArrayList<Map<String, String>>();
                        // The first pass fills the name lookup for all comments, so a reply can
                        // find the name of a comment that appears after it in the array.
                        for (int j = 0; j < arr.length(); j++) {
                            JSONObject temp = (JSONObject) arr.get(j);
                            temp.getString("context");
                            String name = temp.getString("name");
                            String userId = temp.getString("userId");
                            mMap.put(userId, name);
                            list3.add(mMap);
                        }
                        for (int i2 = 0; i2 < arr.length(); i2++) {
                            JSONObject temp = (JSONObject) arr.get(i2);
                            String context = temp.getString("context");
                            String name = temp.getString("name");
                            String replyId = temp.getString("replyId");
                            CholRecordComment model = new CholRecordComment();
                            model.userId = temp.getString("userId");
                            model.dataId = item.dataId;
                            model.context = temp.getString("context");
                            model.name = temp.getString("name");
                            model.replyId = temp.getString("replyId");
                            list2.add(model);
                            // A non-empty replyId marks a reply; the loop leaves replyName as the
                            // lookup in the last list3 entry, which is the shared map. Example:
                            // comments from userId 1 named Ann and userId 2 named Bo with replyId
                            // 1 give Bo, the reply marker, then "Ann: " and Bo's text.
                            if (StringHelper.isText(replyId)) {
                                for (int j = 0; j < list3.size(); j++) {
                                    replyName = list3.get(j).get(replyId);
                                }
                                Log.e("CholHistoryRecord2", "replyName=:" + replyName + "listSize=:" + list.size() );
                                // Names and text are HTML-escaped so markup typed by users shows
                                // as text inside the font tags; a null replyName is rendered as
                                // the word "null".
                                allCommonText = allCommonText + "<font color=\"#0f4a68\">"+ escapeHtml(name) + "</font>" + "<font color=\"#181818\">" + "回复" + "</font>" + "<font color=\"#0f4a68\">"+ escapeHtml(replyName) + ": " +"</font>" + "<font color=\"#181818\">" + escapeHtml(context)+"</font>" + "<br>";
                            } else {
                                allCommonText = allCommonText + "<font color=\"#0f4a68\">"+ escapeHtml(name) + ": " + "</font>" + "<font color=\"#181818\">" + escapeHtml(context)+"</font>" + "<br>";
                            }
                            Log.e("CholHistoryRecord2", "context=:" + context + "name=:" + name);

                        }
                        // The full HTML text and comment count go to the collapsible view, which
                        // is then hidden; the plain TextViews built below are what the row
                        // displays.
                        commentTV.setDesc(allCommonText, TextView.BufferType.NORMAL, arr.length());
                        commentTV.setVisibility(View.GONE);
                    } else {
                        commentTV.setVisibility(View.GONE);
                        commentImage.setVisibility(View.GONE);
                    }
//TextView 设置评论

                    commentLinearLayout.removeAllViewsInLayout();
                    for (int positon = 0; positon < list2.size(); positon++) {
                        final TextView commentTextViewi = new TextView(context);
                        // The id is the comment's index within this row and is only read by the
                        // click log.
                        commentTextViewi.setId(positon);
                        Log.e("CholHistoryRecord2", "positon=" + positon);
                        final String userId = list2.get(positon).userId;
                        final String name = list2.get(positon).name;
                        String replyIdString = list2.get(positon).replyId;
                        commentTextViewi.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.e("CholHistoryRecord2", "replyName=:" + v.getId() + "context=:" + userId);
                                // Tapping a comment whose author name matches the signed-in user's
                                // name shows a toast instead of starting a reply; otherwise the
                                // broadcast carries the comment's userId and name as the reply
                                // target.
                                if (name.equals(HEApplication.getInstance().getLoginRegistUserInfo().getUserName())) {
                                    Utils.Toast(context, "不能回复自己");
                                } else {
                                    Intent intent;
                                    if (context.getClass().getName().equals("com.solmeza.healthe100.CholHistoryRecord2")) {
                                        intent = new Intent("commentDoHistory");
                                    } else {
                                        intent = new Intent("commentDo");
                                    }
                                    intent.putExtra("dataComment", "" + item.dataId);
                                    intent.putExtra("datareplyId", "" + userId);
                                    intent.putExtra("dataName", "" + name);
                                    intent.putExtra("dataCommentBefore", "" + item.reviewString);
                                    intent.putExtra("dataCommentMeauseTime", "" + item.idTime);
                                    intent.setPackage(context.getPackageName());
                                    context.sendBroadcast(intent);
                                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS); //切换软键盘
                                }

                            }
                        });
                        if (StringHelper.isText(list2.get(positon).replyId)) {
                            for (int i2 = 0; i2 < list3.size(); i2++) {
                                replyName = list3.get(i2).get(replyIdString);
                            }
                            // Unlike the HTML text above, these lines are plain text, so no
                            // escaping is needed; a missing target again shows "null".
                            commentTextViewi.setText(list2.get(positon).name + " 回复" + replyName + ":" + list2.get(positon).context);
                        } else {
                            commentTextViewi.setText(list2.get(positon).name + ":" + list2.get(positon).context);
                        }
                        commentLinearLayout.addView(commentTextViewi);
                        // The container is hidden after each add; whether it ends up visible is
                        // decided after the try, from list2's size.
                        commentLinearLayout.setVisibility(View.GONE);
                    }
                    // The count label appears only for three or more comments; with one or two it
                    // stays hidden, so its tap toggle cannot be reached.
                    if (list2.size() > 2) {
                        commentSum.setText("共有" + list2.size() + "条");
                        commentSum.setVisibility(View.VISIBLE);
                    } else {
                        commentSum.setVisibility(View.GONE);
                    }
                } else {
                    commentTV.setVisibility(View.GONE);
                    commentImage.setVisibility(View.GONE);
                    commentSum.setVisibility(View.GONE);
                    // list2 was already cleared above, so the size check after the try hides this
                    // empty container.
                    commentLinearLayout.removeAllViewsInLayout();
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }


            Log.e("CholHistoryRecord2", "list2Size=" + list2.size());

            // Visibility follows list2's size, which after a JSON error counts only the models
            // added before it.
            if (list2.size() == 0) {
                commentLinearLayout.setVisibility(View.GONE);
            } else {
                commentLinearLayout.setVisibility(View.VISIBLE);
            }

            commentSum.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Tapping the count swaps between the full comment list and the second layout,
                    // which this adapter only shows or hides.
                    if (commentLinearLayout.getVisibility() == View.GONE) {
                        commentLinearLayout.setVisibility(View.VISIBLE);
                        commentLinearLayout_two.setVisibility(View.GONE);
                    } else {
                        commentLinearLayout.setVisibility(View.GONE);
                        commentLinearLayout_two.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Times arrive as "yyyy-MM-dd HH:mm:ss" and are shown in a year-month-day layout with
            // Chinese unit characters; a parse failure or null time leaves the label empty.
            SimpleDateFormat sdfx = new SimpleDateFormat(
                    "yyyy年MM月dd日 HH:mm:ss");
            SimpleDateFormat sdfh = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");

            String nowTime = "";
            try {
                nowTime = sdfx.format(sdfh.parse(item.getIdTime()));
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            numberMeasureTime.setText(nowTime);
            numberChol.setText(item.chol);
            if(StringHelper.isText(item.propose)){
                cholHistoryProposeLinearLayout.setVisibility(View.VISIBLE);
                cholHistoryPropose.setText("已建议");
            }else{
                // INVISIBLE rather than GONE keeps the advice label's space in the row layout.
                cholHistoryProposeLinearLayout.setVisibility(View.INVISIBLE);
                cholHistoryPropose.setText("");
            }
            // A null or non-numeric chol is treated as out of range.
            float xt;
            try {
                xt = Float.parseFloat(item.chol);
            } catch (NumberFormatException | NullPointerException e3) {
                xt = Float.NaN;
            }

            // The bound compares a float with a double: "5.2" parses to a float slightly below the
            // double 5.2, so it stays green, while "5.21" or "2.9" is red. NaN fails both tests,
            // so unparsable values are red.
            if (xt >= 3.0F && xt <= 5.2) {
                numberChol.setTextColor(context.getResources().getColor(R.color.history_color_green));
            } else {
                numberChol.setTextColor(context.getResources().getColor(R.color.history_color_red));
            }



        }
        return holder;
    }

    public void addList(List<CholHistoryListData> list) {
        // Stores the caller's list itself, so later changes to it, or removeList clearing it,
        // affect both sides; rows update only after notifyDataSetChanged.
        this.list = list;
    }

    public void removeList() {
        // Clears in place, which also empties the list object the caller handed to addList.
        list.clear();
    }

    private static String escapeHtml(String s) {
        // String.valueOf maps null to "null" before escaping, so a missing name never throws here.
        return TextUtils.htmlEncode(String.valueOf(s));
    }

    /**
     * One parsed review entry; replyId holds the userId of the comment being answered, or is empty
     * for a top-level comment.
     */
    public static class CholRecordComment {
        public String dataId;
        public String context;
        public String name;
        public String userId;
        public String replyId;
    }

}
