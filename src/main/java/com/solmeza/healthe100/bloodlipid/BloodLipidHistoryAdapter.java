/*
 * Fills a list of past blood-lipid readings, one row per LocalBloodLipid. Each row shows the
 * measurement time, four lipid values coloured red or green by range, an advice block when there
 * is advice, and the record's comment thread. The comments come from a JSON array in reviewString,
 * which getView reads twice: once to map user ids to names, then to build comment objects and
 * display lines, with replies shown as "name 回复 repliedName". Tapping the comment icon or a
 * comment line broadcasts a "commentDo" or "commentDoHistory" intent carrying the record's ids
 * and, for a reply, the author being answered.
 */
package com.solmeza.healthe100.bloodlipid;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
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
import com.solmeza.healthe100.db.LocalBloodLipid;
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

public class BloodLipidHistoryAdapter extends BaseAdapter {

	/**
	 * Replaced by the constructor argument, which supplies inflation, resources, system services
	 * and the broadcasts.
	 */
	private Context context = HEApplication.getInstance();
	private List<LocalBloodLipid> list;
	/**
	 * Comments of the row currently being drawn; cleared at the start of every getView, so it
	 * never keeps another row's comments.
	 */
	List<CholRecordListAdapter.CholRecordComment> list2 = new ArrayList<CholRecordListAdapter.CholRecordComment>();
	/**
	 * Rebuilt per row; every element added is the same userId-to-name map, so any element resolves
	 * a reply target.
	 */
	List<Map<String, String>> list3;
	/**
	 * Kept as a field, so it holds the last resolved name between lookups; an id that matches no
	 * comment author yields null.
	 */
	String replyName = null;

	public BloodLipidHistoryAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Must be called before the list is shown, because getCount and getView read list without a
	 * null check.
	 */
	public void setData(List<LocalBloodLipid> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null here and id 0 below for every position; rows are read only through list
		// inside getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int index, View convertView, ViewGroup parent) { 
		final LocalBloodLipid record = list.get(index);
		final BloodLipidHistoryHolder holder;
		// View recycling: a new row inflates the layout and caches its child views in a holder
		// tag, while a recycled row reuses that holder, so every visibility below must be set
		// again on each call.
		if (convertView == null) {
			holder = new BloodLipidHistoryHolder();
			convertView = View.inflate(context.getApplicationContext(), R.layout.item_bloodlipid_history2, null);
			holder.tv_history_date = (TextView) convertView
					.findViewById(R.id.tv_history_date);
			holder.tv_zongdanguchun = (TextView) convertView
					.findViewById(R.id.tv_zongdanguchun);
			holder.tv_ganyousanzhi = (TextView) convertView
					.findViewById(R.id.tv_ganyousanzhi);
			holder.tv_gaomidu = (TextView) convertView
					.findViewById(R.id.tv_gaomidu);
			holder.tv_dimidu = (TextView) convertView
					.findViewById(R.id.tv_dimidu);
			holder.ll_propose = (LinearLayout) convertView
					.findViewById(R.id.ll_propose);
			//评论组件
			holder.commentImage = (ImageView) convertView
					.findViewById(R.id.ImageView02);
			holder.commentTV = (CollapsibleTextView) convertView
					.findViewById(R.id.commentText);
			holder.commentLinearLayout = (LinearLayout) convertView
					.findViewById(R.id.comment_listitem_layout);
			holder.commentLinearLayout_two = (LinearLayout) convertView
			         .findViewById(R.id.comment_listitem_layout_two);
			holder.commentSum = (TextView) convertView
			         .findViewById(R.id.comment_sum);
			convertView.setTag(holder);
		} else {
			holder = (BloodLipidHistoryHolder) convertView.getTag();
		}
		
		// Set again on every call so a recycled row's listener captures this row's record and
		// index.
		holder.commentImage
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                         Log.e("Tag", "Class="+getRunningActivityName());
                        Intent intent;
						// When BloodLipidHistoryActivity2 is the top activity the broadcast uses
						// the action commentDoHistory, otherwise commentDo.
						if (getRunningActivityName().equals("com.solmeza.healthe100.bloodlipid.BloodLipidHistoryActivity2")) {
							intent = new Intent("commentDoHistory");
						}else{
							intent = new Intent("commentDo");
						}
                        // No reply fields are sent, so this starts a top-level comment; string
                        // concatenation turns a null value into "null".
                        intent.putExtra("dataComment", "" + record.dataId);
                        intent.putExtra("position", index);
                        intent.putExtra("dataCommentBefore", ""+record.reviewString);
                        intent.putExtra("dataCommentMeauseTime", ""+record.getId());
                        context.sendBroadcast(intent);
                        InputMethodManager inputMethodManager=(InputMethodManager)  context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // toggleSoftInput flips the keyboard state, showing it when hidden so the
                        // user can type.
                        inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                });
		
		try { 
			
		  list2.clear();
		  if(StringHelper.isText(record.reviewString)){
			  
			  // Each element must be an object with string keys context, name, userId and replyId.
			  // A missing key or malformed JSON throws JSONException, which skips the rest of the
			  // comment handling for this row while the readings below are still drawn.
			  JSONArray reviewArray = new JSONArray(record.reviewString);			  
			  if (reviewArray.length() > 0) {
				holder.commentImage.setVisibility(View.VISIBLE); 
			  
			  String allCommonText = "";
			  Log.e("CholHistoryRecord2", "reviewSize=:"+reviewArray.length());
			  // userId -> name，用于查找被回复人的名字
			  Map<String, String> mMap = new HashMap<String, String>();
			  list3 = new ArrayList<Map<String, String>>();
			  // This first pass only collects authors, so a reply can name someone whose comment
			  // appears later in the array.
			  for (int i = 0; i < reviewArray.length(); i++) {			  
			  JSONObject obj = (JSONObject)reviewArray.get(i);
			    obj.getString("context");			    
			    String name = obj.getString("name");			    
			    String userId = obj.getString("userId");
			    mMap.put(userId, name);
			    list3.add(mMap);
			  }
			  for (int i = 0; i < reviewArray.length(); i++) {				  
				  JSONObject obj = (JSONObject)reviewArray.get(i); 
				  String context = obj.getString("context");				  
			      String name = obj.getString("name");			      
			      String replyId = obj.getString("replyId");
			      
			      CholRecordListAdapter.CholRecordComment commentMessage = new CholRecordListAdapter.CholRecordComment(); 
			      commentMessage.userId = obj.getString("userId");
			      commentMessage.dataId = record.dataId;
			      commentMessage.context = obj.getString("context");
			      commentMessage.name = obj.getString("name");
			      commentMessage.replyId = obj.getString("replyId");
			      list2.add(commentMessage);
			      // A non-empty replyId marks a reply: if user A answers user B, the line reads "A
			      // 回复 B: text"; when no comment in the array has userId equal to replyId, "null"
			      // takes B's place.
			      if(StringHelper.isText(replyId)){
			    	  
			    	  for (int j = 0; j < list3.size(); j++) {
			    		  replyName = list3.get(j).get(replyId);
					} 
			    	  Log.e("CholHistoryRecord2", "replyName=:"+replyName+"listSize=:"+list.size());
			    	// Names and text go through htmlEncode so characters such as < and & appear
			    	// literally instead of being read as tags in the coloured HTML string.
			    	allCommonText += "<font color=\"#0f4a68\">"+htmlText(name)+"</font>"+
			    			"<font color=\"#181818\">"+"回复"+"</font>"+"<font color=\"#0f4a68\">"+htmlText(replyName)+": "+"</font>" +
			    		"<font color=\"#181818\">"+htmlText(context)+"</font>"+"<br>"; 			    	  
			      } else {
			    	allCommonText += "<font color=\"#0f4a68\">" + htmlText(name)
							+ ": " + "</font>" + "<font color=\"#181818\">"
							+ htmlText(context) + "</font>" + "<br>";
	              }
			      
			      Log.e("CholHistoryRecord2", 
			    		  "context=:"+context+
			    		  "name=:"+name); 
			    }
			  
			  // The HTML summary is passed to the collapsible view with the comment count and then
			  // hidden; the plain-text line views built below are what the row displays.
			  holder.commentTV.setDesc(allCommonText,
	                  TextView.BufferType.NORMAL,reviewArray.length());
			  holder.commentTV.setVisibility(View.GONE); 
			  } else {
				  holder.commentTV.setVisibility(View.GONE); 
				  holder.commentImage.setVisibility(View.GONE);
			  }
		      // Recycled rows still hold the previous record's lines, so those are removed before
		      // this row's lines are added.
		      holder.commentLinearLayout.removeAllViewsInLayout();
		      for(int i = 0; i < list2.size(); i++){	      
			      TextView commentTextViewi = new TextView(context);
			      // Gives the lines ids 0 to n-1 within the container; the click handler only logs
			      // this id.
			      commentTextViewi.setId(i);		      
			      final int positon =  i;			     
			      Log.e("CholHistoryRecord2", "positon="+positon);
			      final String userId = list2.get(positon).userId;
	              final String name = list2.get(positon).name;
	              final String replyIdString = list2.get(i).replyId;
	              // Tapping a line replies to its author, but a line whose author name equals the
	              // logged-in user's name shows a toast instead; the match is by display name, not
	              // by user id.
	              commentTextViewi.setOnClickListener(new View.OnClickListener() {	      
					@Override
					public void onClick(View v) {
						Log.e("CholHistoryRecord2","replyName=:"+v.getId()+
							"context=:"+userId); 
						
						Log.e("Tag", "Class="+getRunningActivityName());
						if (name.equals(HEApplication.getInstance().getLoginRegistUserInfo().getUserName())) {
			                Utils.Toast(context,"不能回复自己");
	                    } else { 
	                    	Intent intent;
	                    	// Here the action is chosen from the adapter context's class name
	                    	// rather than from the running-task lookup the icon uses.
	                    	if(context.getClass().getName().equals("com.solmeza.healthe100.bloodlipid.BloodLipidHistoryActivity2")){
								intent = new Intent("commentDoHistory");
							}else{
								intent = new Intent("commentDo");
							}
							intent.putExtra("dataComment", ""+record.dataId);
	                        // datareplyId and dataName identify the comment author being answered.
	                        intent.putExtra("datareplyId", ""+userId);
	                        intent.putExtra("dataName", ""+name);
	                        intent.putExtra("dataCommentBefore", ""+record.reviewString);
	                        intent.putExtra("dataCommentMeauseTime", ""+record.getId()); 
	                        context.sendBroadcast(intent);
	                        InputMethodManager inputMethodManager=(InputMethodManager)  context.getSystemService(Context.INPUT_METHOD_SERVICE);
	                        inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);	                        
	                    }		
					}
				});	 
	
		           
		              if(StringHelper.isText(list2.get(i).replyId)){ 
		            	  
		            	  for (int j = 0; j < list3.size(); j++) {
				    		  replyName = list3.get(j).get(replyIdString);
						} 
		                  commentTextViewi.setText(list2.get(i).name+" 回复"+replyName+ ":"
					        +list2.get(i).context);
		              }else {
		            	  commentTextViewi.setText(list2.get(i).name+ ":"
					        +list2.get(i).context);
		              }
		                
	            holder.commentLinearLayout.addView(commentTextViewi);				
			  
			  // Hidden while the lines are built; the size check after the try sets the final
			  // visibility.
			  holder.commentLinearLayout.setVisibility(View.GONE);		
	        }	
		      
	            /**评论条数多于2条时显示总条数*/
		      if (list2.size() > 2) {
		    	  holder.commentSum.setText("共有"+list2.size()+"条");
			      holder.commentSum.setVisibility(View.VISIBLE); 
		      } else {
			      holder.commentSum.setVisibility(View.GONE); 
		      }
			  } else {
				  holder.commentTV.setVisibility(View.GONE);
				  holder.commentImage.setVisibility(View.GONE);
				  holder.commentLinearLayout.removeAllViewsInLayout();
				  holder.commentSum.setVisibility(View.GONE);
			  }
			
		  } catch (JSONException e1) {
			e1.printStackTrace();
		}
		 
	    /**评论条数一条也没有*/
		if (list2.size() == 0) {
			 // Any parsed comment makes the line container visible, overriding the GONE set while
			 // building.
			 holder.commentLinearLayout.setVisibility(View.GONE);			  
		 } else {
		    holder.commentLinearLayout.setVisibility(View.VISIBLE); 
		 }
		
		// A final copy lets the listener reach this row's views; each tap swaps which of the two
		// comment layouts is visible.
		final  BloodLipidHistoryHolder holderForSum = holder;
            /**点击评论条数时切换两个评论布局的显示*/
		 holder.commentSum.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
					if(holderForSum.commentLinearLayout.getVisibility() == View.GONE){
					holderForSum.commentLinearLayout.setVisibility(View.VISIBLE);
					holderForSum.commentLinearLayout_two.setVisibility(View.GONE);
				}
				else{
					holderForSum.commentLinearLayout.setVisibility(View.GONE);
					holderForSum.commentLinearLayout_two.setVisibility(View.VISIBLE);
				}
			}
		});
		
		
		@SuppressLint({ "SimpleDateFormat", "SimpleDateFormat" }) SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy年MM月dd日 HH:mm:ss");
		// record.time must be epoch milliseconds as a decimal string; a non-numeric value throws
		// NumberFormatException, which is not caught here.
		holder.tv_history_date.setText(sdf.format(new Date(Long
				.parseLong(record.time))));
		holder.tv_zongdanguchun.setText(record.getChol());
		// Values from 3.0 to 5.2 inclusive are green and others red, so 5.2 is green and 5.21 red;
		// a non-numeric string throws while parsing.
		if (Double.parseDouble(record.getChol()) > 5.2 || Double.parseDouble(record.getChol()) < 3.0) {
			holder.tv_zongdanguchun.setTextColor(context.getResources()
					.getColor(R.color.history_color_red));
		} else {
			holder.tv_zongdanguchun.setTextColor(context.getResources()
					.getColor(R.color.history_color_green));
		}
		holder.tv_ganyousanzhi.setText(record.getTrig());
		// The same rule with the green range 0.4 to 2.3, so 2.3 is green and 2.4 red.
		if (Double.parseDouble(record.getTrig()) > 2.3|| Double.parseDouble(record.getTrig()) < 0.4) {
			holder.tv_ganyousanzhi.setTextColor(context.getResources()
					.getColor(R.color.history_color_red));
		} else {
			holder.tv_ganyousanzhi.setTextColor(context.getResources()
					.getColor(R.color.history_color_green));
		}
		holder.tv_gaomidu.setText(record.getHdl());
		// Green range 0.9 to 1.91.
		if (Double.parseDouble(record.getHdl()) > 1.91 || Double.parseDouble(record.getHdl()) < 0.9) {
			holder.tv_gaomidu.setTextColor(context.getResources().getColor(
					R.color.history_color_red));
		} else {
			holder.tv_gaomidu.setTextColor(context.getResources().getColor(
					R.color.history_color_green));
		}
		holder.tv_dimidu.setText(record.getLdl());
		// Green range 2.08 to 4.14.
		if (Double.parseDouble(record.getLdl()) > 4.14 || Double.parseDouble(record.getLdl()) < 2.08) {
			holder.tv_dimidu.setTextColor(context.getResources().getColor(
					R.color.history_color_red));
		} else {
			holder.tv_dimidu.setTextColor(context.getResources().getColor(
					R.color.history_color_green));
		}
		// The advice block appears only when the record has propose text.
		if (StringHelper.isText(record.getPropose())) {
			holder.ll_propose.setVisibility(View.VISIBLE);
		} else {
			holder.ll_propose.setVisibility(View.GONE);
		}
		return convertView;
	}
	private static String htmlText(String text) {
		return TextUtils.htmlEncode(String.valueOf(text));
	}

	/**
	 * Returns the class name of the top activity in the most recent task; getRunningTasks(1)
	 * returns at most one entry, and get(0) requires that one exists.
	 */
	private String getRunningActivityName(){
		  ActivityManager am = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);  
		  List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);  
		  ActivityManager.RunningTaskInfo cinfo = runningTaskInfo.get(0);  
		  ComponentName component = cinfo.topActivity; 
		  String runningActivity = component.getClassName();
		return runningActivity;
		 }
}
