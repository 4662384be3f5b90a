/*
 * Binds a list of LocalBloodOxygen records to list rows. Each row shows the measurement time, the
 * saturation and the pulse rate, colored by range, plus a comment thread parsed from the record's
 * JSON reviewString. getView reuses rows through a ViewHolder stored as the view tag and rebuilds
 * the comment views on every bind. Its click listeners send a broadcast so the hosting screen can
 * open a comment or reply input, then toggle the soft keyboard. The broadcast action depends on
 * which activity is at the top of the task. The comments, replyName and replyMaps fields are
 * shared by all rows, so they hold whatever the latest bind left there.
 */
package com.solmeza.healthe100.adapter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.adapter.CholRecordListAdapter.CholRecordComment;
import com.solmeza.healthe100.db.LocalBloodOxygen;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;
import com.solmeza.healthe100.view.CollapsibleTextView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class X100BloodOxygenAdapter extends BaseAdapter {

    /**
     * The caller's list reference is kept as is, not copied, and every method below indexes into
     * it directly.
     */
    private List<LocalBloodOxygen> localBloodOxygens;
    private Context mContext;
    private static final String TAG = "X100BloodOxygenAdapter";

    /**
     * Leaves both the list and the context null, so getCount and getView throw
     * NullPointerException unless an instance is built with the two-argument constructor.
     */
    public X100BloodOxygenAdapter() {
    }

    public X100BloodOxygenAdapter(Context context, List<LocalBloodOxygen> localBloodOxygens) {
        mContext = context;
        this.localBloodOxygens = localBloodOxygens;
    }


    @Override
    public int getCount() {
        return localBloodOxygens.size();
    }

    @Override
    public Object getItem(int position) {
        return localBloodOxygens.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so a record's id changes whenever items before it are
        // inserted or removed.
        return position;
    }

    /**
     * These fields belong to the adapter, not to a row, so every getView call shares them.
     * comments is cleared at the start of each bind, so it holds only the current row's comments
     * when it drives the visibility check further down.
     */
    List<CholRecordListAdapter.CholRecordComment> comments=new ArrayList<CholRecordComment>();
    /**
     * Last reply target name looked up during a bind; it stays null or stale when a replyId
     * matches no userId in the map.
     */
    String replyName=null;
    /**
     * Replaced only when a row has at least one comment, so a row without comments leaves the
     * previous row's list in place.
     */
    List<Map<String ,String>> replyMaps;
    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a fresh inflation looks up the child views; recycled rows get them back from the
        // tag, which saves a findViewById pass per bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.x100_activity_blood_oxygen_history_item3, null);
            viewHolder = new ViewHolder();
            viewHolder.measureTime = (TextView) convertView.findViewById(R.id.TextView04);//测量时间
            viewHolder.saturRes = (TextView) convertView.findViewById(R.id.TextView05);//饱和度
            viewHolder.plusRes = (TextView) convertView.findViewById(R.id.TextView07);//脉率
            viewHolder.propose = (TextView) convertView.findViewById(R.id.TextView09);//建议
            viewHolder.commentImage = (ImageView) convertView.findViewById(R.id.ImageView02);// 评论按钮
            viewHolder.commentTV = (CollapsibleTextView) convertView.findViewById(R.id.commentText);//评论内容
            viewHolder.commentLinearLayout=(LinearLayout) convertView.findViewById(R.id.comment_listitem_layout);
            viewHolder.commentLinearLayout_two=(LinearLayout) convertView.findViewById(R.id.comment_listitem_layout_two);
            viewHolder.commentSum=(TextView) convertView.findViewById(R.id.comment_sum);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The listener is reattached on every bind because a recycled row must capture the current
        // index, not the index it was first built for.
        viewHolder.commentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Tag", "Class=" + getRunningActivityName());
                    Intent intent;
                    if (getRunningActivityName().equals("com.solmeza.healthe100.X100BloodOxygensHistoryActivity")) {
                        intent = new Intent("commentDoHistory");
                    } else {
                        intent = new Intent("commentDo");
                    }
                    // The extras are concatenated with an empty string, so a null dataId or
                    // reviewString arrives as the text "null".
                    intent.putExtra("dataComment", localBloodOxygens.get(index).dataId + "");
                    intent.putExtra("position", index);
                    intent.putExtra("dataCommentBefore", localBloodOxygens.get(index).reviewString + "");
                    intent.putExtra("dataCommentMeauseTime",localBloodOxygens.get(index).getId() + "");
                    mContext.sendBroadcast(intent);
                    // 将输入法显示出来
                    InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // toggleSoftInput flips the keyboard state, so it shows the keyboard only if
                    // it is currently hidden.
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        try {
            JSONArray arr;
            // Clears state left by whichever row this recycled view showed before; without it, old
            // comment views and the count label would carry over.
            comments.clear();
            viewHolder.commentLinearLayout.removeAllViewsInLayout();
            viewHolder.commentSum.setVisibility(View.GONE);
            if (StringHelper.isText(localBloodOxygens.get(index).reviewString)) {
                arr = new JSONArray(localBloodOxygens.get(index).reviewString);
                if (arr.length() > 0) {
                    viewHolder.commentImage.setVisibility(View.VISIBLE);
                    String allCommonText = "";
                    Log.e("CholHistoryRecord2", "reviewSize=:" + arr.length());
                    viewHolder.commentImage.setVisibility(View.VISIBLE);
                    // One map is created for the whole row and added to replyMaps once per
                    // comment, so every entry of replyMaps is that same map.
                    Map<String, String> mMap = new HashMap<String, String>();
                    replyMaps = new ArrayList<Map<String, String>>();
                    for (int i = 0; i < arr.length(); i++) {
                        // getString throws JSONException when a key is missing, so an element
                        // without context, name, userId or replyId jumps to the catch and stops
                        // the rest of the comment building.
                        JSONObject temp = (JSONObject) arr.get(i);
                        temp.getString("context");
                        String name = temp.getString("name");
                        String userId = temp.getString("userId");
                        // A userId that appears twice keeps the name from its later entry.
                        mMap.put(userId, name);
                        replyMaps.add(mMap);

                    }
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject temp = (JSONObject) arr.get(i);
                        String context = temp.getString("context");
                        String name = temp.getString("name");
                        String replyId = temp.getString("replyId");
                        CholRecordComment model = new CholRecordComment();
                        model.userId = temp.getString("userId");
                        model.dataId = localBloodOxygens.get(index).dataId;
                        model.context = temp.getString("context");
                        model.name = temp.getString("name");
                        model.replyId = temp.getString("replyId");
                        comments.add(model);
                        if (StringHelper.isText(replyId)) {
                            // Because every entry is the same map, the loop amounts to a single
                            // lookup by replyId; an unknown id gives null, which prints as "null".
                            for (int j = 0; j < replyMaps.size(); j++) {
                                replyName = replyMaps.get(j).get(replyId);
                            }
                            Log.e("CholHistoryRecord2", "replyName=:" + replyName + "listSize=:" + replyMaps.size());
                            // A comment from A replying to B's user id renders as A in blue, "回复",
                            // "B: " in blue, then the text in dark gray, ending with a line break.
                            allCommonText += "<font color=\"#0f4a68\">" + name + "</font>" + "<font color=\"#181818\">" + "回复" + "</font>" + "<font color=\"#0f4a68\">" + replyName + ": " + "</font>" + "<font color=\"#181818\">" + context + "</font>" + "<br>";
                        } else {
                            allCommonText += "<font color=\"#0f4a68\">" + name + ": " + "</font>" + "<font color=\"#181818\">" + context + "</font>" + "<br>";
                        }
                    }
                    // The full HTML text and the comment count go to the collapsible view, which
                    // is then hidden; the per-comment TextViews below are what the row actually
                    // shows.
                    viewHolder.commentTV.setDesc(allCommonText, TextView.BufferType.NORMAL, arr.length());
                    viewHolder.commentTV.setVisibility(View.GONE);
                } else {
                    viewHolder.commentTV.setVisibility(View.GONE);
                    viewHolder.commentImage.setVisibility(View.GONE);
                }
                viewHolder.commentLinearLayout.removeAllViewsInLayout();
                for (int i = 0; i < comments.size(); i++) {
                    TextView commentTextView = new TextView(mContext);
                    // Ids run from 0 per row; the click handler only logs this id.
                    commentTextView.setId(i);
                    final int position = i;
                    Log.e("CholHistoryRecord2", "positon=" + position);
                    final String userId = comments.get(position).userId;
                    final String name = comments.get(position).name;
                    String replyIdString = comments.get(position).replyId;
                    // userId and name are copied into finals so each TextView's click refers to
                    // its own comment.
                    commentTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("CholHistoryRecord2", "replyName=:" + v.getId() + "context=:" + userId);
                            Log.e("Tag", "Class=" + getRunningActivityName());
                            // The check compares the commenter's display name with the logged-in
                            // user's name, not the user id.
                            if (name.equals(HEApplication.getInstance().getLoginRegistUserInfo().getUserName())) {
                                Utils.Toast(mContext, "不能回复自己");
                            } else {
                                Intent intent;
                                if (getRunningActivityName().equals("com.solmeza.healthe100.X100BloodOxygensHistoryActivity")) {
                                    intent = new Intent("commentDoHistory");
                                } else {
                                    intent = new Intent("commentDo");
                                }
                                intent.putExtra("dataComment", localBloodOxygens.get(index).dataId + "");
                                intent.putExtra("datareplyId", userId + "");
                                intent.putExtra("dataName",name + "");
                                intent.putExtra("dataCommentBefore", localBloodOxygens.get(index).reviewString + "");
                                intent.putExtra("dataCommentMeauseTime",localBloodOxygens.get(index).getId() + "");

                                mContext.sendBroadcast(intent);
                                // 将输入法显示出来
                                InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }
                    });
                    // Uses the same lookup as the first loop, so the plain-text line and the HTML
                    // line name the same reply target.
                    if (StringHelper.isText(comments.get(i).replyId)) {
                        for (int j = 0; j < replyMaps.size(); j++) {
                            replyName = replyMaps.get(j).get(replyIdString);
                        }
                        commentTextView.setText(comments.get(i).name + " 回复" + replyName + ":" + comments.get(i).context);
                    } else {
                        commentTextView.setText(comments.get(i).name + ":" + comments.get(i).context);
                    }

                    viewHolder.commentLinearLayout.addView(commentTextView);
                    // This GONE is overridden by the size check after the try block, which makes
                    // the list visible whenever comments is non-empty.
                    viewHolder.commentLinearLayout.setVisibility(View.GONE);
                }
                // The count label appears only for three or more comments: 3 comments gives
                // "共有3条", while 2 comments hides it.
                if (comments.size() > 2 ) {
                    viewHolder.commentSum.setText("共有" + comments.size()+ "条");
                    viewHolder.commentSum.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.commentSum.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            // On a parse error the comments added so far remain, and the visibility check below
            // still uses them.
            e.printStackTrace();
        }
        // Checked outside the try so the list is hidden even when reviewString is empty or the
        // parse failed before any comment was added.
        if(comments.size()==0)
        {
            viewHolder.commentLinearLayout.setVisibility(View.GONE);
        }else
        {
            viewHolder.commentLinearLayout.setVisibility(View.VISIBLE);

        }
        final ViewHolder holder=viewHolder;
        // Tapping the count swaps which of the two comment layouts is visible; the check reads the
        // current state each time.
        viewHolder.commentSum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.commentLinearLayout.getVisibility() == View.GONE) {
                    holder.commentLinearLayout.setVisibility(View.VISIBLE);
                    holder.commentLinearLayout_two.setVisibility(View.GONE);
                } else {
                    holder.commentLinearLayout.setVisibility(View.GONE);
                    holder.commentLinearLayout_two.setVisibility(View.VISIBLE);
                }
            }
        });

        //测量时间
        long timeMill = 0;
        try {
            // getId() holds the measurement time as a SQL-style date string; if it fails to parse,
            // timeMill stays 0 and the row shows the epoch instant.
            timeMill = DateTimeFormatter.SQL_DATA_TIME_FORMAT.parse(localBloodOxygens.get(index).getId()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String strTime = DateTimeFormatter.BLOOD_OXYGEN_FORMAT.format(new Date(timeMill));
        viewHolder.measureTime.setText(strTime);
        //饱和度
        viewHolder.saturRes.setText(localBloodOxygens.get(index).getSpo2());
        //脉率
        viewHolder.plusRes.setText(localBloodOxygens.get(index).getPr());
        // Pads values shorter than three characters with a leading space, so "72" becomes " 72",
        // the same length as "105".
        if(localBloodOxygens.get(index).getPr().length()<3)
        {
            viewHolder.plusRes.setText(" "+localBloodOxygens.get(index).getPr());
        }

        if (StringHelper.isText(localBloodOxygens.get(index).getPropose())) {
            viewHolder.propose.setVisibility(View.VISIBLE);
        } else {
            viewHolder.propose.setVisibility(View.GONE);
        }
        // Integer.valueOf throws NumberFormatException on non-numeric text, and nothing here
        // catches it. For saturation, 94 shows red and 95 shows green.
        if (Integer.valueOf(localBloodOxygens.get(index).getSpo2()) < 95) {
            viewHolder.saturRes.setTextColor(mContext.getResources().getColor(R.color.history_color_red));
        } else {
            viewHolder.saturRes.setTextColor(mContext.getResources().getColor(R.color.history_color_green));
        }
        // Rates from 60 to 100 inclusive are green; 59 and 101 are both red.
        if (Integer.valueOf(localBloodOxygens.get(index).getPr()) > 100) {
            viewHolder.plusRes.setTextColor(mContext.getResources().getColor(R.color.history_color_red));
        } else if (Integer.valueOf(localBloodOxygens.get(index).getPr()) < 60) {
            viewHolder.plusRes.setTextColor(mContext.getResources().getColor(R.color.history_color_red));
        } else {
            viewHolder.plusRes.setTextColor(mContext.getResources().getColor(R.color.history_color_green));
        }

        return convertView;
    }

    /**
     * Holds the child views of one inflated row so that recycled rows skip the lookups.
     */
    static class ViewHolder {
        TextView measureTime, saturRes, plusRes, propose;
        ImageView commentImage;
        public TextView commentSum;
        public LinearLayout commentLinearLayout_two;
        public LinearLayout commentLinearLayout;
        CollapsibleTextView commentTV;
    }

    private String getRunningActivityName() {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Takes the class name of the top activity in the most recent task; the click handlers
        // compare it with the history screen's class name to choose the broadcast action.
        String runningActivity = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
        return runningActivity;
    }
}
