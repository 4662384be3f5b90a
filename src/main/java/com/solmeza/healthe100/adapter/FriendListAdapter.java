/*
 * Lists friend-request messages (HMessage) with a shortened sender text, an info line, a photo and
 * an accept button whose look follows each message's agreement state. Pressing the button posts a
 * USER_FRIEND_CHOOSE request of type "2" through AToolHttp; on a success status the callback marks
 * that message accepted in memory and in MessageTable and MessageCollectionTable, then refreshes
 * the list. Tapping the rest of the row opens FriendRequestActivity with the message serialized to
 * JSON. The argNum field carries the clicked row from the click handler to the callback created in
 * requestFriendMessage.
 */
package com.solmeza.healthe100.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.FriendRequestActivity;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.db.HMessage;
import com.solmeza.healthe100.db.MessageCollectionTable;
import com.solmeza.healthe100.db.MessageTable;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.loopj.android.image.EgretImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

public class FriendListAdapter extends BaseAdapter
{
    Calendar calendar = Calendar.getInstance();
    private List<HMessage> dataList;
    private Context context;
    private int argNum;
    protected static final String TAG = "FriendListAdapter";
    private String userIconPath;
    public FriendListAdapter(Context context, List<HMessage> dataList)
    {
        this.context = context;
        this.dataList = dataList;
    }
    
    public int getCount()
    {
        return dataList.size();
    }
    
    /**
     * getItem always returns null and getItemId always 0, so rows cannot be looked up through the
     * adapter; views read dataList directly.
     */
    public Object getItem(int position)
    {
        return null;
    }
    
    public long getItemId(int position)
    {
        return 0;
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	// Final so both click listeners below capture this row's message object rather than a
    	// position that may change.
    	final HMessage info = dataList.get(position);

		FimalyMemberHolder holder;
		if (convertView == null) {

			holder = new FimalyMemberHolder();
			convertView = View.inflate(context,
					R.layout.item_friend_member, null);
			holder.tv_user_photo = (EgretImageView) convertView.findViewById(R.id.iv_user_photo);
			holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.tv_user_info = (TextView) convertView.findViewById(R.id.tv_user_info);
			holder.tv_user_is=(Button)convertView.findViewById(R.id.buttonIs);
			// The button's text, background and text colours are saved from the freshly inflated
			// layout before any binding changes them, so a recycled button can be put back to its
			// original look.
			holder.defaultText = holder.tv_user_is.getText();
			holder.defaultBackground = holder.tv_user_is.getBackground();
			holder.defaultTextColors = holder.tv_user_is.getTextColors();
			holder.relativeList=(RelativeLayout)convertView.findViewById(R.id.RelativeLayoutList);
			convertView.setTag(holder);
		} else {
			holder = (FimalyMemberHolder) convertView.getTag();
		}
		String body = info.getBody();
		// Text over five characters keeps the first five plus "..", e.g. a seven-character body
		// shows five characters and two dots.
		if (body.length() > 5) {
			StringBuilder sb=new StringBuilder();
			holder.tv_user_name.setText(sb.append(body.substring(0, 5)).append("..").toString());
		} else {
			holder.tv_user_name.setText(body);
		}
		holder.tv_user_info.setText(info.getFromInfo());
		holder.tv_user_photo.setImageUrl(info.getImage()
				,Integer.valueOf(R.drawable.person_default)
				,Integer.valueOf(R.drawable.person_default)
				);
		// argNum is a single field shared by all rows and ends up holding whichever position was
		// bound last; the click handler sets it to the clicked row before sending the request.
		argNum=position;
		holder.tv_user_is.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// indexOf returns the first element equal to info: the clicked row unless an
				// earlier element compares equal, and -1 if the message is no longer in the list.
				argNum = dataList.indexOf(info);
				Log.e(TAG, "agress"+info.getAgressis()+argNum);
				// Sends the acceptance as type "2" addressed to the message's friendId.
				requestFriendMessage(info.friendId, "2");
			}
		});
		// States "2" (accepted) and "3" (refused) disable the button. Any other state restores the
		// button's original text, enabled state and colours; a null state throws.
		if (info.getAgressis().equals("2")) {
			holder.tv_user_is.setText("已同意");
			holder.tv_user_is.setEnabled(false);
			holder.tv_user_is.setBackgroundColor(Color.WHITE);
			holder.tv_user_is.setTextColor(Color.GRAY);

		} else if (info.getAgressis().equals("3")) {
			holder.tv_user_is.setText("已拒绝");
			holder.tv_user_is.setEnabled(false);
			holder.tv_user_is.setBackgroundColor(Color.WHITE);
			holder.tv_user_is.setTextColor(Color.GRAY);
		} else {
			holder.tv_user_is.setText(holder.defaultText);
			holder.tv_user_is.setEnabled(true);
			holder.tv_user_is.setBackgroundDrawable(holder.defaultBackground);
			holder.tv_user_is.setTextColor(holder.defaultTextColors);
		}
		// The cast requires the adapter's context to be a FragmentActivity; 101 is the request
		// code that activity's onActivityResult receives.
		holder.relativeList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent mIntent=new Intent(context, FriendRequestActivity.class);
				mIntent.putExtra("HMessage", JSON.toJSONString(info));
				((FragmentActivity) context).startActivityForResult(mIntent, 101);
			}
		});
		return convertView;
    }

	/**
	 * Row views plus the button's original appearance, created once per inflated row and kept as
	 * its tag.
	 */
	private class FimalyMemberHolder {
		public EgretImageView tv_user_photo;
		public TextView tv_user_name;
		public TextView tv_user_info;
		public Button tv_user_is;
		public RelativeLayout relativeList;
		public CharSequence defaultText;
		public Drawable defaultBackground;
		public ColorStateList defaultTextColors;
	}
    /**
     * 同意添加好友
     */
    public void requestFriendMessage(String toId,String type)
	{
    	// Builds the request body from the logged-in user's id, the target id and the type,
    	// serialized to JSON by Gson and sent as the info of a USER_FRIEND_CHOOSE service call.
    	FriendMessageModel model=new FriendMessageModel();
    	String userId=HEApplication.getInstance().getLoginRegistUserInfo().getId();
    	model.setUserId(userId);
    	model.setToId(toId);
    	model.setType(type);
		Gson gson = new Gson();
		String string = gson.toJson(model, FriendMessageModel.class);
		
		BaseParam param = new BaseParam();
		param.putService("USER_FRIEND_CHOOSE");
		param.putInfo(string);
		Log.e(TAG, "String="+string);
		AToolHttp aToolHttp = new AToolHttp();
		aToolHttp.post("http://203.0.113.10:29203/api/mCloud?", param, new CallBack());
	}
    public class FriendMessageModel {
		public String toId;
		public String type;
		public String userId;
		public String getToId() {
			return toId;
		}
		public void setToId(String toId) {
			this.toId = toId;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getUserId() {
			return userId;
		}
		public void setUserId(String userId) {
			this.userId = userId;
		}
		
	}
    private class CallBack extends AjaxCallBack<String> {
		/**
		 * Copied from argNum when the callback is constructed inside requestFriendMessage, so rows
		 * bound while the request is in flight cannot change which message gets updated.
		 */
		private final int index = argNum;

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			
			try {
				// The URL-decoded response is only logged; a decoding failure prints a stack trace
				// and processing continues with the raw text.
				Log.e("XXX", URLDecoder.decode(t, "utf-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			// The anonymous subclass is used only to call parser(t) and then read status; any
			// status other than SUCCESS_CODE leaves the list untouched.
			BaseParser parser = new BaseParser() {
			};
			parser.parser(t);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				Toast.makeText(context, "同意添加好友!",Toast.LENGTH_SHORT).show();
				HEApplication instance = HEApplication.getInstance();
				// The updated item is the row that was clicked when this request was sent.
				HMessage info=dataList.get(index);
				// State 1 and agreement "2" make the next bind show the disabled accepted button;
				// both tables are updated under the login user's pid, then notifyDataSetChanged
				// redraws the rows.
				info.setState((byte) 1);
				info.setAgressis("2");
				MessageTable.getInstance().upadteState(info, instance.getLoginUserInfoPid());
				MessageCollectionTable.getInstance().upadteState(info, instance.getLoginUserInfoPid());
				notifyDataSetChanged();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
		}
	}
    
}
