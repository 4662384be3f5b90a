/*
 * Backs a list of heart-rate records. Each row shows the rate coloured by range, the measurement
 * time, whether a reading proposal exists, and a comment thread parsed from the record's JSON
 * review string. Tapping the comment icon or a single comment broadcasts an intent so the hosting
 * screen can open a comment or reply box. Tapping the row opens EcgGraphActivity with the ECG
 * waveform, taken from the row's own bytes, from the HeartRecordPoTable cache, or from a server
 * download that then fills that cache. The click handlers and the download callback share
 * clickPosition and heartRecordIdString, so both must be set before a download starts.
 */
package com.solmeza.healthe100.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.common.DataUtil;
import com.solmeza.ecg.core.EcgDataProFactory;
import com.solmeza.ecg.core.EcgGraphActivity;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.HomeActivity;
import com.solmeza.healthe100.db.HHreatRecordPo;
import com.solmeza.healthe100.db.HeartRecordPoTable;
import com.solmeza.healthe100.net.packets.HeartHistoryListData;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.DownloadHeartParser;
import com.solmeza.healthe100.product.core.Communicate;
import com.solmeza.healthe100.product.core.EcgFactory;
import com.solmeza.healthe100.request.BaseRequest;
import com.solmeza.healthe100.utils.Base64;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;
import com.solmeza.healthe100.view.CollapsibleTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context must be a FragmentActivity, because every path that opens the ECG screen casts it to
 * start the activity for a result.
 */
public class HeartRecordListAdapter extends BaseAdapter{
	/**
	 * Public and replaced as a whole by addList, so the adapter works on the caller's list rather
	 * than a copy.
	 */
	public List<HeartHistoryListData> list = new ArrayList<HeartHistoryListData>();
	private Context context;
	/**
	 * Index of the row last tapped. The download callback and LocalDownHeart read the proposal,
	 * rate, time and translation flag from this row when building the ECG bundle.
	 */
	private int clickPosition;
	
	public HeartRecordListAdapter(Context context){
		this.context = context;
	}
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
	 * ListView reuses views, so every part of the row is set again on each call, including
	 * visibility and click listeners, not only when the view is inflated.
	 */
	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		View view = convertView;
		
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.heart_history_item2, null);
		}
		
		if (view != null) {
			TextView NumberHeart = (TextView) view.findViewById(R.id.heartTextView06);
			TextView NumberMeasureTime = (TextView) view.findViewById(R.id.heartTextView04);
			RelativeLayout hearthistoryRelativeLayout = (RelativeLayout) view.findViewById(R.id.heartHistoryRelativeLayout);
			TextView heartHistoryPropose = (TextView) view.findViewById(R.id.heartHistoryPropose);
			LinearLayout heartHistoryProposeLinearLayout = (LinearLayout) view.findViewById(R.id.heartHistoryProposeLinearLayout);
			
			final ImageView commentImage = (ImageView) view.findViewById(R.id.ImageView02);
			final CollapsibleTextView commentTV=(CollapsibleTextView)view.findViewById(R.id.commentText);
			final LinearLayout commentLinearLayout =(LinearLayout)view.findViewById(R.id.comment_listitem_layout);
			final LinearLayout commentLinearLayout_two =(LinearLayout)view.findViewById(R.id.comment_listitem_layout_two);
			TextView commentSum=(TextView)view.findViewById(R.id.comment_sum);
			
			// Held as final so the listeners created below for this row keep pointing at this
			// record.
			final HeartHistoryListData item = (HeartHistoryListData)list.get(index);
			
			NumberHeart.setText(""+item.heartRate);
			// heartRate is a string; 60 to 100 inclusive is green and anything else red, so 59 and
			// 101 are red while 60 and 100 are green. A non-numeric rate makes Integer.valueOf
			// throw NumberFormatException, which is not caught here.
			if (Integer.valueOf(item.heartRate) <=100 && Integer.valueOf(item.heartRate) >=60) {
				NumberHeart.setTextColor(context.getResources().getColor(R.color.history_color_green));
			}else{
				NumberHeart.setTextColor(context.getResources().getColor(R.color.history_color_red));
			}
			
	        // Starts a new top-level comment on the record. The broadcast carries the row
	        // position, record id, current review JSON and measure time but no reply target, and
	        // the soft keyboard is then toggled.
	        commentImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent intent;
					// The action depends on the hosting activity, compared by fully qualified
					// class name: HeartHistoryRecord2 gets commentDoHistory and any other host
					// gets commentDo.
					if(context.getClass().getName().equals("com.solmeza.healthe100.HeartHistoryRecord2")){
						intent= new Intent("commentDoHistory");
					}else {
						intent= new Intent("commentDo");
					}
					intent.putExtra("position", index);
					intent.putExtra("dataComment", item.recordId+"");
					intent.putExtra("dataCommentBefore",item.reviewString+"");
					intent.putExtra("dataCommentMeauseTime", item.idTime+"");
					context.sendBroadcast(intent);
					InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});
	      	//评论解析
			try {
				// list2 is a shared field, so it is emptied first; otherwise comments from rows
				// bound earlier would pile up in this row.
				list2.clear();
				if(StringHelper.isText(item.reviewString)){
					JSONArray arr=new JSONArray(item.reviewString);

					String commont="";
					if (arr.length()>0) {
						commentImage.setVisibility(View.VISIBLE);
						Map<String,String> mMap = new HashMap<String, String>();
				        // One map is filled with userId to name for every comment and added to
				        // list3 once per comment, so every entry of list3 is the same map. Looking
				        // up a replyId in any entry gives the same name, or null if no comment in
				        // this record came from that user.
				        list3 = new ArrayList<Map<String,String>>();
				        for(int i=0;i<arr.length();i++){
						     JSONObject temp=(JSONObject) arr.get(i);
						     temp.getString("context");
						     String name = temp.getString("name");
						     String replyId = temp.getString("userId");
						     mMap.put(replyId , name);
						     list3.add(mMap);
				        }
					     // The second pass builds one comment model per entry plus an HTML string
					     // for the collapsible text. Entries with a non-empty replyId render as
					     // name, reply marker, replyName and text; the others render as name and
					     // text; each entry ends in a line break.
					     for(int i=0;i<arr.length();i++){
						       JSONObject temp=(JSONObject) arr.get(i);
						       // Inside this loop the local context is the comment text and
						       // shadows the adapter's Context field.
						       String context = temp.getString("context");
						       String name = temp.getString("name");
						       String replyId = temp.getString("replyId");
						       
						       CholRecordListAdapter.CholRecordComment model=new CholRecordListAdapter.CholRecordComment();
						       model.userId = temp.getString("userId");
						       model.dataId = item.recordId;
						       model.context = temp.getString("context");
						       model.name = temp.getString("name");
						       model.replyId = temp.getString("replyId");
						       list2.add(model);
						       if(StringHelper.isText(replyId))
						       {
						    	   for(int j=0;j<list3.size();j++)
						    	   {
						    		   replyName = list3.get(j).get(replyId);
						    	   }
						    	   Log.e("CholHistoryRecord2", "replyName=:"+replyName+"listSize=:"+list.size());
								   commont += "<font color=\"#0f4a68\">"+name+"</font>" +"<font color=\"#181818\">"+"回复"+"</font>" +"<font color=\"#0f4a68\">"+replyName+": "+"</font>" +"<font color=\"#181818\">"+context+"</font>"+"<br>";
						       }else{
							   commont += "<font color=\"#0f4a68\">"+name + ": "+"</font>"+"<font color=\"#181818\">"+context+"</font>"+"<br>";
						       }
					     }
					     // The collapsible view gets the full HTML and the comment count but stays
					     // hidden; the comments are actually shown through the per-comment
					     // TextViews added below.
					     commentTV.setDesc(commont,TextView.BufferType.NORMAL,arr.length());
					     commentTV.setVisibility(View.GONE);
					}else {
	                    commentTV.setVisibility(View.GONE);
	                    commentImage.setVisibility(View.GONE);	
					}
					// Removes TextViews left by the previous record bound to this recycled view
					// before the new ones are added.
					commentLinearLayout.removeAllViewsInLayout();
					for (int i = 0; i < list2.size(); i++) {
						 TextView commentTextView = new TextView(context);
						// The view id is the comment index, which the click handler reads back as
						// its position.
						commentTextView.setId(i);
						int positon = i ;
						Log.e("CholHistoryRecord2", "positon="+positon);
						final String userId = list2.get(positon).userId;
						final String name = list2.get(positon).name;
						final String replyIdString = list2.get(positon).replyId;

						commentTextView.setOnClickListener(new View.OnClickListener() {
						    public void onClick(View v) {		                             
						    	final int position = v.getId();
						    	Log.e("CholHistoryRecord2", "replyName=:"+position+"context=:"+userId);

								// If the comment's author name equals the logged-in user's name, a
								// toast is shown instead of a reply. Otherwise the broadcast
								// carries that author's userId and name as the reply target.
								if(name.equals(HEApplication.getInstance().getLoginRegistUserInfo().getUserName())){
									Utils.Toast(context, "不能回复自己");
								}else{
								   Intent intent;
								   if(context.getClass().getName().equals("com.solmeza.healthe100.HeartHistoryRecord2")){
								       intent= new Intent("commentDoHistory");
								   }else {
								       intent= new Intent("commentDo");
								   }
		 						   intent.putExtra("dataComment", item.recordId+"");
								   intent.putExtra("datareplyId", userId+"");
								   intent.putExtra("dataName", name+"");
								   intent.putExtra("dataCommentBefore",item.reviewString+"");
								   intent.putExtra("dataCommentMeauseTime", item.idTime+"");
								   context.sendBroadcast(intent);
								   InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
								   imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
								}									
						    }
						});
						// The same list3 lookup supplies the replied-to name for the plain-text
						// line, so an unknown replyId shows as null.
						if( StringHelper.isText(list2.get(i).replyId))
						{
						    for(int j=0;j<list3.size();j++)
						    {
		    		            replyName = list3.get(j).get(replyIdString);
		    	            }
							commentTextView.setText(list2.get(i).name + " 回复"+  replyName +":"+ list2.get(i).context);
						}else {
							commentTextView.setText(list2.get(i).name + ":" + list2.get(i).context);
						}

						commentLinearLayout.addView(commentTextView);
						commentLinearLayout.setVisibility(View.GONE);
					}
					// The count label appears only when there are more than two comments: three
					// comments show it, two leave it hidden.
					if(list2.size()>2)
					{
						commentSum.setText("共有" + list2.size() + "条");
						commentSum.setVisibility(View.VISIBLE);
					}else {
						commentSum.setVisibility(View.GONE);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Final visibility is decided here from list2, after the try block. This overrides the
			// GONE set inside the loop whenever at least one comment was parsed.
			if(list2.size()==0)
			{
				commentLinearLayout.setVisibility(View.GONE);
			}else {
				commentLinearLayout.setVisibility(View.VISIBLE);
			}
		    // Tapping the count swaps between the full comment list and the second layout, so
		    // exactly one of the two is visible after each tap.
		    commentSum.setOnClickListener(new View.OnClickListener() {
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
			//评论结束
			SimpleDateFormat sdfx = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
			// idTime is parsed with the dash pattern and reformatted with the pattern above. If
			// parsing fails, the time text is left empty.
			SimpleDateFormat sdfh = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String nowTime = "";
			try {
				nowTime = sdfx.format(sdfh.parse(item.getIdTime()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			NumberMeasureTime.setText(nowTime);
			hearthistoryRelativeLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Log.e("List", "time="+HeartRecordListAdapter.this.list.get(index).idTime+" rate="+HeartRecordListAdapter.this.list.get(index).heartRate
							+"ecg="+HeartRecordListAdapter.this.list.get(index).temp_ecg_total+"ecg="+HeartRecordListAdapter.this.list.get(index).strEcgDataPro +"recordId="+HeartRecordListAdapter.this.list.get(index).recordId);
				
    				// A row tap less than 1000 ms after the last accepted one is ignored. For
    				// example, taps at 0 ms and 400 ms open one screen, while a tap at 1000 ms
    				// opens another. fTime is shared by all rows.
    				if(System.currentTimeMillis() - fTime >= 1000){
    					fTime = System.currentTimeMillis();
    					// A row without temp_ecg_total has no waveform in memory, so it goes
    					// through requestDownloadHeart, which uses the local cache or the server.
    					if(HeartRecordListAdapter.this.list.get(index).getTemp_ecg_total()==null)
    					{ 
    						clickPosition = index;
    						requestDownloadHeart(HeartRecordListAdapter.this.list.get(index).recordId, HomeActivity.getServiceNo(context), HomeActivity.getUserSeq(context));
    					}
    					else 
    					{
    						clickPosition = index;
    						// Must be set here because lookHeart puts heartRecordIdString into the
    						// bundle as the record id.
    						heartRecordIdString = HeartRecordListAdapter.this.list.get(index).recordId;
    						lookHeart(HeartRecordListAdapter.this.list.get(index).temp_ecg_total,
									HeartRecordListAdapter.this.list.get(index).strEcgDataPro, 
    								HeartRecordListAdapter.this.list.get(index).dataBytes,
    								HeartRecordListAdapter.this.list.get(index).heartRate,
    								HeartRecordListAdapter.this.list.get(index).idTime);
    					}
    				}
				}
			});
			Log.e("List", "ifTranslation="+list.get(index).ifTranslation);
			// A non-empty propose marks the record as read. Otherwise the layout is made
			// INVISIBLE, which keeps its space in the row.
			if(StringHelper.isText(item.propose))
			{
				heartHistoryProposeLinearLayout.setVisibility(View.VISIBLE);
				heartHistoryPropose.setText("已判读");
			}else{
				heartHistoryProposeLinearLayout.setVisibility(View.INVISIBLE);
				heartHistoryPropose.setText("未判读");
			}
		}
		return view;
	}
	
    /**
     * Id of the record being opened. It is set before every launch or download and read by
     * lookHeart, LocalDownHeart and ParseDownloadHeart.
     */
    private String heartRecordIdString;
    
    /**
     * Builds the DOWLOAD_HEART request as JSON. If HeartRecordPoTable holds the record, it is
     * served from there; otherwise the request is posted and ParseDownloadHeart handles the reply
     * asynchronously.
     */
    private void requestDownloadHeart(String heartRecordId,String serviceNo,int userSeq)
	{
		DownloadHeartModel2 model = new DownloadHeartModel2(context);
		model.setServiceNo(serviceNo);
		model.setUserSeq(userSeq);
		model.SetHeartRecordId(heartRecordId);
		Gson gson = new Gson();
    	String string = gson.toJson(model, DownloadHeartModel2.class);
    	BaseParam param =new BaseParam();
    	param.putService("DOWLOAD_HEART");
    	param.putInfo(string);
    	// Set before the post so the callback can cache and label the reply under this id.
    	heartRecordIdString = heartRecordId;
    	Log.e("HeartrecordAdapter", "string="+string);
    	if(HeartRecordPoTable.getInstance().search(heartRecordIdString))
    	{
    		  List<HHreatRecordPo> hpo = new ArrayList<HHreatRecordPo>(); 
    		  // Only the first cached entry is used; its base64 ECG, stored raw reply and id are
    		  // copied and passed to LocalDownHeart. The ArrayList created above is simply
    		  // replaced by the read result.
    		  hpo = HeartRecordPoTable.getInstance().readHHreatRecord(heartRecordIdString);
    		  HHreatRecordPo hro = new HHreatRecordPo();
    		  hro.setArg(hpo.get(0).getArg());
    		  hro.setEcg64(hpo.get(0).getEcg64());
    		  hro.setHeartRecordId(hpo.get(0).getHeartRecordId());
    		  LocalDownHeart(hro.getEcg64(),hro.getHeartRecordId(),hro.getArg());
    	}else {
    		new AToolHttp().post("http://203.0.113.1:29203/api/mCloud?", param, new ParseDownloadHeart());
    	}  
	}
    /**
     * Replays a cached download. The stored raw reply is parsed again for device type and drawing
     * properties, and the stored base64 ECG is decoded and opened in EcgGraphActivity. Every
     * failure returns without a message.
     */
    private void LocalDownHeart(String localHeart,String localHeartId ,String localArg)
	{
		String ECG_base64 = localHeart;
		
		DownloadHeartParser parser = new DownloadHeartParser();
		parser.parser(localArg);
        
		{
			// Base64 text under 1000 characters is treated as no waveform, and nothing is opened.
			if (ECG_base64==null || ECG_base64.length() < 1000) {
			}else
			{
				
				String deviceType =parser.getDeviceType();
				// With a non-empty device type, the drawing properties come from the reply's JSON;
				// with an empty one, they come from the device EcgFactory returns for E100.
				if (deviceType != null)
				{
					// 绘图数据信息(json格式)
					EcgDataProFactory mEcgDataPro = null;
	    	        
	    	        if (""!=deviceType && 0!=deviceType.length()) {
	    	    	   Gson gson = new Gson();
	    	           mEcgDataPro = gson.fromJson(parser.getHeartDrawPro(), EcgDataProFactory.class);
					}else{
						Communicate mEcgDevice = EcgFactory.getEcgInstance("E100");
						if (mEcgDevice==null) {
							return;
						}
						
						mEcgDataPro = (EcgDataProFactory)mEcgDevice.getDataPro();
					}
					
					// Nothing opens unless the properties exist and pass checkAllIsValid.
					if (mEcgDataPro == null ||  !mEcgDataPro.checkAllIsValid()){	

					}else
					{
						// 绘图(有效波形)数据
						
						byte[] buf = null;
						try { 
							buf = Base64.decode(ECG_base64);
						} catch (Exception e) {
							return; 
						}		
						
						Intent serverIntent = new Intent();
						
						Bundle mBundle = new Bundle();
						
						//有符号1B / 有符号2B / 无符号2B / 有符号4B / 无符号4B
						switch (mEcgDataPro.getDataBytes()) {
						case 2: //有符号2B / 无符号2B
							short[] inputS16DataBuf = null;
							if (buf != null && 2 <= buf.length)
							{

								// getDataBytes sets the sample width. With 2, each pair of bytes
								// becomes one short, so a 2000-byte buffer gives 1000 samples;
								// with 4, each four bytes become one int, giving 500. Any other
								// width passes the bytes through unchanged. The buffer length is
								// expected to be a multiple of the width.
								inputS16DataBuf = new short[buf.length / 2];
								for ( int k = 0, i = 0; i < buf.length; i+=2)
								{
									//ECG数据小端排序
									inputS16DataBuf[k++] = (short)DataUtil.getU16Value(buf[i + 1], buf[i + 0]);													
								}
							}
							mBundle.putShortArray("Requst.Draw.EcgGraph.Key.Ecg.Data", inputS16DataBuf);	
							break;
						case 4: //有符号4B / 无符号4B
							int[] inputS32DataBuf = null;
							if (buf != null && 4 <= buf.length)
							{
								inputS32DataBuf = new int[buf.length / 4];
								for ( int k = 0, i = 0; i < buf.length; i+=4)
								{
									//ECG数据小端排序
									inputS32DataBuf[k++] = DataUtil.getU32Value(buf[i + 3], buf[i + 2], buf[i + 1], buf[i + 0]);													
								}
							}
							mBundle.putIntArray("Requst.Draw.EcgGraph.Key.Ecg.Data", inputS32DataBuf);	
							break;
						case 1: //有符号1B
						default:
							mBundle.putByteArray("Requst.Draw.EcgGraph.Key.Ecg.Data", buf);						
							break;
						}
						
						// 绘图数据信息(json格式)
						Gson gson = new Gson();
						String strEcgDataPro = gson.toJson(mEcgDataPro, EcgDataProFactory.class);
						mBundle.putString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro", strEcgDataPro);
						// Row details come from clickPosition while the record id comes from
						// heartRecordIdString; the row click that started this path set both.
						mBundle.putString("diaproposedata", list.get(clickPosition).getPropose());
						mBundle.putString("heartRate", list.get(clickPosition).getHeartRate());
						mBundle.putString("recordId", heartRecordIdString);
						mBundle.putString("recordTime", list.get(clickPosition).getIdTime());
						mBundle.putString("ifTranslation", list.get(clickPosition).getIfTranslation());
						// The translation flag is also stored on HEApplication, not only in the
						// bundle.
						HEApplication.getInstance().ifTranslation = list.get(clickPosition).getIfTranslation();
						 
						
						serverIntent.putExtras(mBundle);	

				    	// Request code 101 is what the host activity receives in onActivityResult
				    	// when EcgGraphActivity finishes.
				    	serverIntent.setClass(context, EcgGraphActivity.class);
				    	
				  		((FragmentActivity) context).startActivityForResult(serverIntent, 101);	
					}
				}
			}
		}
	}
    /**
     * Opens the ECG screen for a row whose waveform bytes are already in memory, using the same
     * width rules. A null buffer opens nothing.
     */
    private void lookHeart(byte[] temp_ecg_total,String strEcgDataPro,int dataBytes,String average,String time)
	{
		if(temp_ecg_total!=null)
		{
			Log.i("ECG"," temp_ecg_total1 = "+temp_ecg_total.length);
			Intent serverIntent = new Intent();
			
			Bundle mBundle = new Bundle();
			
				mBundle.putString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro", strEcgDataPro);
			
			// Here the width comes from the row's dataBytes, and the drawing properties are the
			// row's already serialized strEcgDataPro, so no reply is parsed.
			switch (dataBytes) {
			case 2: //有符号2B / 无符号2B
				short[] inputS16DataBuf = null;
				if (temp_ecg_total != null && 2 <= temp_ecg_total.length)
				{
					inputS16DataBuf = new short[temp_ecg_total.length / 2];
					for ( int k = 0, i = 0; i < temp_ecg_total.length; i+=2)
					{
						//ECG数据小端排序
						inputS16DataBuf[k++] = (short)DataUtil.getU16Value(temp_ecg_total[i + 1], temp_ecg_total[i + 0]);													
					}
				}
				Log.e("ECG"," temp_ecg_total = "+temp_ecg_total.length+"  inputS16DataBuf = "+inputS16DataBuf.length);
				mBundle.putShortArray("Requst.Draw.EcgGraph.Key.Ecg.Data", inputS16DataBuf);	
				break;
			case 4: //有符号4B / 无符号4B
				int[] inputS32DataBuf = null;
				if (temp_ecg_total != null && 4 <= temp_ecg_total.length)
				{
					inputS32DataBuf = new int[temp_ecg_total.length / 4];
					for ( int k = 0, i = 0; i < temp_ecg_total.length; i+=4)
					{
						//ECG数据小端排序
						inputS32DataBuf[k++] = DataUtil.getU32Value(temp_ecg_total[i + 3], temp_ecg_total[i + 2], temp_ecg_total[i + 1], temp_ecg_total[i + 0]);													
					}
				}
				mBundle.putIntArray("Requst.Draw.EcgGraph.Key.Ecg.Data", inputS32DataBuf);	
				break;
			case 1: //有符号1B
			default:
				mBundle.putByteArray("Requst.Draw.EcgGraph.Key.Ecg.Data", temp_ecg_total);						
				break;
			}
			
			// average carries the row's heartRate string.
			mBundle.putString("heartRate", average+"");
			mBundle.putString("recordTime", time);
			mBundle.putString("ifTranslation",list.get(clickPosition).getIfTranslation());
			HEApplication.getInstance().ifTranslation=list.get(clickPosition).getIfTranslation();
			
				mBundle.putString("diaproposedata", list.get(clickPosition).getPropose());
			 
			
			mBundle.putString("recordId", heartRecordIdString);
			serverIntent.putExtras(mBundle);	

	    	serverIntent.setClass(context, EcgGraphActivity.class);
	    	
	  		((FragmentActivity) context).startActivityForResult(serverIntent, 101);	
		}
	}
    /**
     * Handles the server reply to DOWLOAD_HEART. It works like LocalDownHeart, but first caches
     * the reply and shows a toast on every failure.
     */
    private class ParseDownloadHeart extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			
			String ECG_base64 = "";
			DownloadHeartParser parser = new DownloadHeartParser();
			ECG_base64=(String) parser.parser(content);
			
			boolean bRst = false;
			// The parser returns the base64 ECG and sets status, which decides between the two
			// toasts below.
			if (parser.status == BaseParser.SUCCESS_CODE) {
				
				if (ECG_base64==null || ECG_base64.length() < 1000) {
				}else{
					HHreatRecordPo msg = new HHreatRecordPo();
					msg.setEcg64(ECG_base64);
					msg.setArg(content);
					msg.setHeartRecordId(heartRecordIdString);
					// The base64 and the whole raw reply are saved under the record id before the
					// drawing properties are checked. A later open of the same record therefore
					// takes the local path even if this one could not be shown.
					HeartRecordPoTable.getInstance().save(msg,heartRecordIdString);
					String deviceType =parser.getDeviceType();
					if (deviceType != null){
						// 绘图数据信息(json格式)
						EcgDataProFactory mEcgDataPro = null;
		    	        
		    	        if (""!=deviceType && 0!=deviceType.length()) {
		    	    	   Gson gson = new Gson();
		    	           mEcgDataPro = gson.fromJson(parser.getHeartDrawPro(), EcgDataProFactory.class);
						}else{
							Communicate mEcgDevice = EcgFactory.getEcgInstance("E100");
							if (mEcgDevice==null) {
								Utils.Toast(context, "数据异常，无法显示");
								return;
							}
							
							mEcgDataPro = (EcgDataProFactory)mEcgDevice.getDataPro();
						}
						
						if (mEcgDataPro == null ||  !mEcgDataPro.checkAllIsValid()){	

						}else
						{
							// 绘图(有效波形)数据
							byte[] buf = null;
							try {
								buf = Base64.decode(ECG_base64);
							} catch (Exception e) {
								Utils.Toast(context, "数据异常，无法显示");
								return; 
							}		
							
							Intent serverIntent = new Intent();
							Bundle mBundle = new Bundle();
							switch (mEcgDataPro.getDataBytes()) {
							case 2: //有符号2B / 无符号2B
								short[] inputS16DataBuf = null;
								if (buf != null && 2 <= buf.length)
								{
									inputS16DataBuf = new short[buf.length / 2];
									for ( int k = 0, i = 0; i < buf.length; i+=2)
									{
										//ECG数据小端排序
										inputS16DataBuf[k++] = (short)DataUtil.getU16Value(buf[i + 1], buf[i + 0]);													
									}
								}
								mBundle.putShortArray("Requst.Draw.EcgGraph.Key.Ecg.Data", inputS16DataBuf);	
								break;
							case 4: //有符号4B / 无符号4B
								int[] inputS32DataBuf = null;
								if (buf != null && 4 <= buf.length)
								{
									inputS32DataBuf = new int[buf.length / 4];
									for ( int k = 0, i = 0; i < buf.length; i+=4)
									{
										//ECG数据小端排序
										inputS32DataBuf[k++] = DataUtil.getU32Value(buf[i + 3], buf[i + 2], buf[i + 1], buf[i + 0]);													
									}
								}
								mBundle.putIntArray("Requst.Draw.EcgGraph.Key.Ecg.Data", inputS32DataBuf);	
								break;
							case 1: //有符号1B
							default:
								mBundle.putByteArray("Requst.Draw.EcgGraph.Key.Ecg.Data", buf);						
								break;
							}
							
							// 绘图数据信息(json格式)
							Gson gson = new Gson();
							String strEcgDataPro = gson.toJson(mEcgDataPro, EcgDataProFactory.class);
							mBundle.putString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro", strEcgDataPro);
							mBundle.putString("diaproposedata", list.get(clickPosition).getPropose());
							mBundle.putString("heartRate", list.get(clickPosition).getHeartRate());
							mBundle.putString("recordId", heartRecordIdString);
							mBundle.putString("recordTime", list.get(clickPosition).getIdTime());
						    mBundle.putString("ifTranslation", list.get(clickPosition).getIfTranslation());
						    HEApplication.getInstance().ifTranslation=list.get(clickPosition).getIfTranslation();
							serverIntent.putExtras(mBundle);	

					    	serverIntent.setClass(context, EcgGraphActivity.class);
					    	// bRst is set only just before the launch, so every other path under a
					    	// success status ends in the generic toast below, except the ones that
					    	// already toasted and returned.
					    	bRst = true;
					  		((FragmentActivity) context).startActivityForResult(serverIntent, 101);	
						}
					}
				}
				
				if(!bRst){
					// 5.1.1	异常处理
					Utils.Toast(context, "数据异常，无法显示");
				}
			}else {
				// A non-success status gets a different, shorter toast.
				Utils.Toast(context, "数据异常");
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			// A failed request only reaches the superclass, and the user sees no message.
			super.onFailure(t, errorNo, strMsg);
		}
	}   	
    /**
     * Scratch fields shared by every getView call; list2 holds the parsed comments of the row
     * currently being bound.
     */
    List<CholRecordListAdapter.CholRecordComment> list2= new ArrayList<CholRecordListAdapter.CholRecordComment>();
    /**
     * Last reply-target name looked up; it keeps its value from one comment and row to the next.
     */
    String replyName = null;
	List<Map<String,String>> list3;

    /**
     * Request body for DOWLOAD_HEART; Gson serializes heartRecordId together with the fields
     * BaseRequest holds.
     */
    public class DownloadHeartModel2 extends BaseRequest{
		String heartRecordId;
    	
        public DownloadHeartModel2(Context ctx) {
			super(ctx);
		}

		public String GetHeartRecordId() {
			return heartRecordId;
		}

		public void SetHeartRecordId(String heartRecordId) {
			this.heartRecordId = heartRecordId;
		}
	}
    
    /**
     * Stores the given list itself, so later changes by the caller and removeList act on the same
     * list.
     */
    public void addList(List<HeartHistoryListData> list) {
		this.list= list;
	}
    /**
     * Clears the list in place, which also empties the list that was passed to addList.
     */
    public void removeList(){
		this.list.clear();
	}
    
	/**
	 * Time of the last accepted row tap in milliseconds; it starts at 0, so the first tap always
	 * passes.
	 */
	private long fTime =0;
}
