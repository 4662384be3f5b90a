/*
 * Shows a user's red packet records (HLRedbag), either sent or received depending on sendFlag.
 * getView fills a holder-cached row with an avatar, a coloured "to/from" label, the amount, the
 * message, a relative time and a status. It also attaches a click listener that opens the matching
 * detail screen. The shared format and df fields turn raw time and money strings into display
 * text, with doWithTime handling time strings that are missing or cannot be parsed.
 */
package com.solmeza.healthe100.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.mod.HLRedbag;
import com.solmeza.healthe100.redbag.RedbagPackedRBActivity;
import com.solmeza.healthe100.redbag.RedbagRecDetailsActivity;
import com.solmeza.healthe100.redbag.RedbagSendDetailsActivity;
import com.solmeza.healthe100.utils.RelativeDateFormat;
import com.solmeza.healthe100.utils.StringHelper;
import com.loopj.android.image.EgretImageView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RedbagReceAdapter extends BaseAdapter{

	private Context mContext;
	
	private List<HLRedbag> redbagList ;
	
	/**
	 * True when the list holds packets the user sent. This flag drives the label wording, the
	 * status colour for unopened packets, whether the amount is hidden, and which activity a click
	 * opens.
	 */
	private boolean sendFlag = false;
	
	/**
	 * A single m or s in the pattern still parses two-digit minutes and seconds. doWithTime only
	 * tries strings of at least 19 characters, the length of a full yyyy-MM-dd HH:mm:ss value.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:m:s");
	/**
	 * Always two decimals: a money string "5" shows 5.00 and "3.456" shows 3.46. A non-numeric
	 * string makes Double.parseDouble throw.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	
	private static final String TAG  = "RedbagReceAdapter";
	
	public RedbagReceAdapter(){}
	
	public RedbagReceAdapter(Context context,
			List<HLRedbag> redbagList,boolean sendFlag) {
		super();
		this.mContext = context;
		this.redbagList = redbagList;
		this.sendFlag = sendFlag;
	}

	@Override
	public int getCount() {
		return redbagList.size();
	}

	@Override
	public Object getItem(int position) {
		return redbagList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Final so the click listener below captures the record of this position.
		final HLRedbag tempHlRedbag = redbagList.get(position);
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_redbags_records_item, null);
			holder = new ViewHolder();
			
			holder.icon = (EgretImageView) convertView.findViewById(R.id.ImageView01);
			holder.toWhom = (TextView) convertView.findViewById(R.id.TextView01);
			holder.worth = (TextView) convertView.findViewById(R.id.TextView02); 
			holder.message = (TextView) convertView.findViewById(R.id.TextView03);
			holder.redbagTime = (TextView) convertView.findViewById(R.id.TextView04);
			holder.status = (TextView) convertView.findViewById(R.id.TextView05);
			convertView.setTag(holder);
			
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// An empty path is passed as an empty URL; both drawable arguments are the oe_user2
		// avatar.
		if (StringHelper.isText(tempHlRedbag.getPath())) {
			holder.icon.setImageUrl(tempHlRedbag.getPath(), R.drawable.oe_user2,R.drawable.oe_user2);
		}else {
			holder.icon.setImageUrl("", R.drawable.oe_user2,R.drawable.oe_user2);
		}
		
		String tempName = "";
		
		// Html.fromHtml renders the font tags, giving a grey frame text around the name in black.
		if (sendFlag) {//发的红包  
			tempName = "<font color=\"#929292\">给 </font><font color=\"#000000\">" +
					tempHlRedbag.getName() + "</font><font color=\"#929292\"> 的红包</font>";
		}else {
			tempName = "<font color=\"#000000\">" +
					tempHlRedbag.getName() + "</font><font color=\"#929292\"> 发的红包</font>";
		}
		holder.toWhom.setText(Html.fromHtml(tempName));
		holder.worth.setText(df.format(Double.parseDouble(tempHlRedbag.getMoney())) + "元");
		// Reset on every bind because a recycled row may have been hidden by the unopened-received
		// case below.
		holder.worth.setVisibility(View.VISIBLE);
		
		holder.message.setText(tempHlRedbag.getContext());
		
		// The shown time is the open time when status is "1" and otherwise the creation date. Both
		// branches compute it the same way.
		if (sendFlag) {//发的红包 送给别人
			String tempTime = tempHlRedbag.getDate();
			if ("1".equals(tempHlRedbag.getStatus())) {//对方已领取
				tempTime = tempHlRedbag.getOpenDate();
			}
			tempTime = doWithTime(tempTime);
			holder.redbagTime.setText(tempTime);
		}else {//自己收的红包
			String tempTime = tempHlRedbag.getDate();
			if ("1".equals(tempHlRedbag.getStatus())) {//自己已领取
				tempTime = tempHlRedbag.getOpenDate();
			}
			tempTime = doWithTime(tempTime);
			holder.redbagTime.setText(tempTime);
		}
		
		
		// Status "0" shows 已过期, "2" shows 待拆开 and "1" shows 已领取. Any other code shows empty text
		// and keeps the colour the recycled row had.
		String tempStatus = "";
		
		if ("0".equals(tempHlRedbag.getStatus())) {
			tempStatus = "已过期";
			holder.status.setTextColor(mContext.getResources().getColor(R.color.redbag_time_color));
		}else if("2".equals(tempHlRedbag.getStatus())){
			tempStatus = "待拆开";
			
			if (sendFlag) {//发红包走到的此处
				holder.status.setTextColor(mContext.getResources().getColor(R.color.redbag_time_color));
			}else {//收到的红包 待拆开
				holder.status.setTextColor(mContext.getResources().getColor(R.color.redbag_packed_bg));
				// An unopened received packet hides its amount.
				holder.worth.setVisibility(View.GONE);
			}
			
		}else if("1".equals(tempHlRedbag.getStatus())){
			holder.status.setTextColor(mContext.getResources().getColor(R.color.redbag_time_color));
			tempStatus = "已领取";
		}
		
		holder.status.setText(tempStatus);
		
		// A new listener replaces the old one on each bind, so a recycled row opens the record it
		// currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent goIntent = new Intent();
				
				if (sendFlag) {//发的红包
					goIntent.setClass(mContext, RedbagSendDetailsActivity.class);
					
				}else {//收到的红包
					if ("2".equals(tempHlRedbag.getStatus())) {//收的红包  待拆开
						goIntent.setClass(mContext, RedbagPackedRBActivity.class);
					}else {//收到的红包 已过期 或已领取
						goIntent.setClass(mContext, RedbagRecDetailsActivity.class);
					}
				}
				// The record travels as the "redbag" extra, which putExtra accepts only because
				// HLRedbag is Serializable or Parcelable.
				goIntent.putExtra("redbag", tempHlRedbag);
				mContext.startActivity(goIntent);

			}
		});
		
		return convertView;
	}
	
	static class ViewHolder {
		EgretImageView icon;
		TextView toWhom,worth,message,redbagTime,status;
	}

	
	/**
	 * Returns an empty string for null input, for strings shorter than 19 characters, and for
	 * strings that fail to parse. Otherwise it returns RelativeDateFormat's text for the parsed
	 * date. parse reads from the start of the string and ignores trailing characters, so longer
	 * strings are still accepted.
	 */
	private String doWithTime(String tempTime){
		String arg3;
		if (null != tempTime && 19 <= tempTime.length() && !"".equals(tempTime)) {//格式是正确的
			Date date = null;
			try {
				date = format.parse(tempTime);
				arg3 = RelativeDateFormat.format(date);
				Log.e(TAG,tempTime+ "当前数据时间 正常解析后:"+arg3);
			} catch (ParseException e) {
				e.printStackTrace();
				Log.e(TAG,tempTime+ "当前数据时间 格式错误无法正常解析:"+tempTime);
				arg3 = "";
			}
		}
		else {
			Log.e(TAG,tempTime+ "当前数据时间 为无效数据");
			arg3 = "";
		}
		return arg3;
	}
	
}
