/*
 * Receives JPush broadcasts and turns them into stored HMessage records, system notifications,
 * broadcasts and activity launches. For a custom message the payload is split on '^'. The second
 * field picks a branch, and each branch reads further fields at fixed positions. A branch may post
 * a notification or hand off to the chat, red-packet or measurement-history handlers. Afterwards
 * one HMessage is filled in, saved in MessageTable under a key derived from the addressed user,
 * and for most types shown through MessageHintActivity. A heart record (history type "0") triggers
 * an asynchronous server request, and the instance fields mContext, messageBody and heart* carry
 * state from onReceive into the ParseDownloadHeart callback, so they must be set before that
 * request is posted.
 */
package com.solmeza.healthe100.serving;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.common.DataUtil;
import com.solmeza.ecg.core.EcgDataProFactory;
import com.solmeza.ecg.core.EcgGraphActivity;
import com.solmeza.healthe100.BloodOxygenDisplayActivity;
import com.solmeza.healthe100.BloodPressDisplayActivity;
import com.solmeza.healthe100.BloodSugarDisplayActivity;
import com.solmeza.healthe100.CholDisplayActivity;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.HealthContactChat2Activity;
import com.solmeza.healthe100.HealthContactChatActivity;
import com.solmeza.healthe100.HomeActivity;
import com.solmeza.healthe100.MessageDetailActivity;
import com.solmeza.healthe100.MessageHintActivity;
import com.solmeza.healthe100.MessageListClassifyActivity;
import com.solmeza.healthe100.NewCommentActivity;
import com.solmeza.healthe100.OnlineConsultationDetailActivity;
import com.solmeza.healthe100.UricDisplayActivity;
import com.solmeza.healthe100.db.HMessage;
import com.solmeza.healthe100.db.LocalAppDataVO;
import com.solmeza.healthe100.db.LocalAppDataVOHistoryListTable;
import com.solmeza.healthe100.db.LocalHCJpushChatTable;
import com.solmeza.healthe100.db.LocalRedbagTable;
import com.solmeza.healthe100.db.MessageTable;
import com.solmeza.healthe100.mod.HLRedbag;
import com.solmeza.healthe100.mod.JpushChatObject;
import com.solmeza.healthe100.net.packets.RegistUserInfo;
import com.solmeza.healthe100.onlineexpert.OnlineExpertDetailActivity;
import com.solmeza.healthe100.onlineexpert.OnlineExpertHistoryRecord;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.DownloadHeartParser;
import com.solmeza.healthe100.product.core.Communicate;
import com.solmeza.healthe100.product.core.EcgFactory;
import com.solmeza.healthe100.redbag.RedbagPackedRBActivity;
import com.solmeza.healthe100.request.BaseRequest;
import com.solmeza.healthe100.utils.Base64;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.utils.LogUtils;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

public class MessageReceiver extends BroadcastReceiver {
	
	   String TAG = getClass().getSimpleName();
	   /**
	    * Set at the start of every onReceive and used by dealWithChat, dealRedbag and the
	    * asynchronous download callback, none of which take a context from onReceive directly.
	    */
	   Context mContext;
	   /**
	    * Overwritten with field 0 of each custom message; ParseDownloadHeart later reads whatever
	    * value it holds when the server answers.
	    */
	   String messageBody;
	   String data_id;
	   /**
	    * heartMeTime, heartDiagnosis, heartId and heartRate are filled only by the type "0" path
	    * of getHistoryId and read back in ParseDownloadHeart.
	    */
	   String heartMeTime;
	   String heartDiagnosis;
	   String heartId;
	   String heartRate;
	   String type;
	   /**
	    * Default read-state for stored custom messages; types 6 and 10 get 1 instead, and
	    * getNotificationMessage also uses 2.
	    */
	   byte messState=2;
	   
	@Override  
    public void onReceive(Context context, Intent intent) {  
        Bundle bundle = intent.getExtras();  
        // printBundle walks every extra key, so the log shows the full payload for any action.
        Log.e(TAG, "onReceive - " + intent.getAction() + ", extras: "+ printBundle(bundle));   
        mContext=context;
        // The action string selects the handling: registration ids are only logged, custom
        // messages are parsed and stored, notifications are stored or opened, and anything else is
        // logged as unhandled.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) 
        {        
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);            
            Log.e(TAG, "接收Registration Id : " + regId);       
        }
        else if(JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) 
        {           
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);            
            Log.d(TAG, "接收UnRegistration Id : " + regId);        
        }else if(JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()))
        { 
            Log.e(TAG, "接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));   
            // processCustomMessage has an empty body, so this call has no effect.
            processCustomMessage(context, bundle);
            // msg collects fields from whichever type branch runs below and is saved once after
            // the branches.
            HMessage msg = new HMessage();
			String time = DateTimeFormatter.formatAsSqlDateTime(System.currentTimeMillis());
			// Provisional subject; it is replaced further down by the notification title or the
			// raw title key.
			msg.setSubject(bundle.getString(JPushInterface.EXTRA_TITLE));	
			
			messageBody=bundle.getString(JPushInterface.EXTRA_MESSAGE);
			String userSeq = null;
			String messageType = null;
			// The caret is escaped because split takes a regex and a bare ^ is an anchor; trailing
			// empty fields are dropped by split. Example: "Reply text^3^12^abc" gives ["Reply
			// text","3","12","abc"], length 4, so the type "3" branch runs with userSeq "12" and
			// dataid "abc".
			String[] messageStr = messageBody.split("\\^");
			String friendId=null;
			String fromId=null;
			String fromInfo=null;
			String image=null;
			String name=null;
	        String chatType=null;
	        String groupId = null;
	        String chatTime =null;
			// Payloads with one or two fields skip type dispatch and fall to the else branch,
			// which always notifies with the message list.
			if (messageStr.length>2) {
		       for (int i=0;i<messageStr.length;i++) {
		    	   Log.i(TAG, "onReceive1" + messageStr[i]);
		       }
				messageBody=messageStr[0];
		        messageType=messageStr[1];	
				// Type 2 layout is [body, 2, dataId, measurementType, unused, userSeq], so at
				// least six fields are needed before index 5 is read.
				if (messageType.equals("2") && messageStr.length > 5) {
					//检测结果返回
				    String dataid =messageStr[2];
			        String type=messageStr[3];
			        userSeq=messageStr[5];
				    // A non-numeric userSeq yields null, which skips the history lookup; only
				    // messages for the current user open a measurement screen.
				    Integer userSeq2 =parseIntOrNull(userSeq);
				    if (userSeq2!=null && userSeq2.intValue()==HomeActivity.getUserSeq(context)) {
					   getHistoryId(context, dataid, type,messageBody,userSeq2);
					}
				    Log.e(TAG, "onReceive1=" + messageBody+dataid+" type="+type+" userSeq="+userSeq2); 		   	
				}else if ("3".equals(messageType) && messageStr.length > 3) {
					//问答消息返回
					userSeq=messageStr[2];
					// Type 3 layout is [body, 3, userSeq, dataId].
					String dataid =messageStr[3];
					msg.setUserSeq(userSeq);
					msg.setItemId(dataid);
					msg.setMessageType(messageType);							
					
					if (isUserSeq(userSeq, HomeActivity.getUserSeq(context))) {
						Intent intent2=new Intent(context, OnlineConsultationDetailActivity.class);
						intent2.putExtra("id", dataid);
						// Integer.parseInt cannot throw here because isUserSeq has just parsed the
						// same string successfully.
						intent2.putExtra("userSeq", Integer.parseInt(userSeq));
						intent2.putExtra("isNotification", true);
						NotificationIntent(intent2, context, messageBody);
					}
				}else if ("4".equals(messageType) && messageStr.length > 3) {
					//在线专家消息返回
					LogUtils.e(bundle.getString(JPushInterface.EXTRA_MESSAGE));	
					userSeq=messageStr[2];						
					// Type 4 uses the same layout as type 3: [body, 4, userSeq, dataId].
					String	dataid =messageStr[3];
					msg.setUserSeq(userSeq);
					msg.setItemId(dataid);
					msg.setMessageType(messageType);	
															
					if (isUserSeq(userSeq, HomeActivity.getUserSeq(context))) {
						OnlineExpertHistoryRecord record=new OnlineExpertHistoryRecord();
						// Only the id of the record is filled; the detail screen receives it as a
						// serialized extra.
						record.id=dataid;
						Intent intent2=new Intent(context, OnlineExpertDetailActivity.class);
						intent2.putExtra("record", record);
						// Unlike the type 3 branch, userSeq is passed as a String extra here.
						intent2.putExtra("userSeq", userSeq);
						intent2.putExtra("isNotification", true);
						NotificationIntent(intent2, context, messageBody);
						msg.setBody(messageBody);
						// The hint is shown inside this branch, only for a matching user, because
						// type 4 is excluded from the general sendMessageToAct call at the end.
						sendMessageToAct(mContext, msg);											
						HEApplication.getInstance().isMeasurement=true;
					}
				}else if (messageType.equals("1")) {				
				}else if (messageType.equals("8") && messageStr.length > 6) {
					//好友消息返回
					userSeq=messageStr[3];	
					// Type 8 layout is [body, 8, unused, userSeq, friendId, fromId, fromInfo,
					// optional image]; seven fields are required and the image only when an eighth
					// exists.
					friendId=messageStr[4];
					fromId=messageStr[5];
					fromInfo=messageStr[6];
					if (messageStr.length>7) {
				          image=messageStr[7];
					}
					// The message-list notification is posted without any user check.
					Intent intent2=new Intent(context, MessageListClassifyActivity.class);
					NotificationIntent(intent2, context, messageBody);												
				}
	         else if (messageType.equals("6") && messageStr.length > 8) {
					/*
					 * 健康互联聊天返回
					 */
	        	    chatType=messageStr[2];
					// Type 6 layout is [content, 6, chatType, unused, userSeq, senderId,
					// receiverId, groupId, time]; nine fields are required.
					userSeq=messageStr[4];	
					friendId=messageStr[5];
					fromId=messageStr[6];
					groupId=messageStr[7];		
					chatTime=messageStr[8];	
					JpushChatObject tempChatObject =new JpushChatObject();
					tempChatObject.setContent(messageStr[0]);
					tempChatObject.setType(chatType);
					// Field 5 becomes the sender and field 6 the receiver, which is how
					// dealWithChat compares them to the logged-in user.
					tempChatObject.setSendId(friendId);
					tempChatObject.setReceiveId(fromId);
					tempChatObject.setGroupId(messageStr[7]);
					// For group chat the sender id is replaced by the group id, so dealWithChat
					// uses the group as the contact and storage key.
					if (GlobalConstant.GROUP_CHAT.equals(chatType)) {
						tempChatObject.setSendId(messageStr[7]);
					}
					tempChatObject.setSendTime(chatTime);						
																											
				   dealWithChat(tempChatObject);
				}else if (messageType.equals("9") && messageStr.length > 7) {
					/*
					 * 用户之间对健康档案进行评论
					 */
					HEApplication.getInstance().isMeasurement=true;			
					// The "commentHomeActivity" broadcast goes out for every type 9 message,
					// before any user check.
					Intent mIntent = new Intent("commentHomeActivity");
					context.sendBroadcast(mIntent);						
					
					// Type 9 layout is [body, 9, unused, time, chatType, unused, userSeq,
					// friendId]; eight fields are required.
					userSeq=messageStr[6];	
					friendId=messageStr[7];	
					chatTime=messageStr[3];
					chatType=messageStr[4];	
					// Inverse of the other branches: a notification is posted only when userSeq is
					// numeric and is not the current user's sequence.
					if (parseIntOrNull(userSeq) != null && !isUserSeq(userSeq, HomeActivity.getUserSeq(context))) {
				      Intent intent2=new Intent(context, NewCommentActivity.class);
				      NotificationIntent(intent2, context, messageBody);
					}	
				}else if (messageType.equals("10") && messageStr.length > 10) {
					/*
					 * 红包模块
					 */									
					String money=messageStr[3];
					// Type 10 layout is [body, 10, id, money, text, date, senderUserId,
					// senderName, path, ownerId, ownerName]; eleven fields are required. status,
					// readStatus and bagType are fixed values, not read from the payload.
					String userId=messageStr[6];
					String name0=messageStr[7];
					String path=messageStr[8];
					String status="2";
					String date=messageStr[5];
					String context0 =messageStr[4];
					String id=messageStr[2];
					String readStatus="0";
					String ownerId = messageStr[9];
					String ownerName = messageStr[10];
					String bagType="1";						
					HLRedbag tempRedbag = new HLRedbag();
					tempRedbag.setMoney(money);
					tempRedbag.setUserId(userId); 
					tempRedbag.setName(name0);
					tempRedbag.setPath(path);
					tempRedbag.setStatus(status);
					tempRedbag.setDate(date);
					tempRedbag.setContext(context0);
					tempRedbag.setId(id);
					tempRedbag.setReadStatus(readStatus);
					tempRedbag.setOwnerId(ownerId);
					tempRedbag.setOwnerName(ownerName);
					tempRedbag.setBagType(bagType);
								
					// dealRedbag decides storage, broadcast and notification by comparing sender
					// and owner with the logged-in user.
					dealRedbag(tempRedbag);																						
				}else if (messageType.equals("5")) {									
					messageBody=messageStr[0];
					messageType=messageStr[1];		
					Intent mIn = null;			
					// Type 5 layout is [body, 5, userSeq]; only a matching user gets the
					// message-list notification.
					userSeq=messageStr[2];	
					if (isUserSeq(userSeq, HomeActivity.getUserSeq(context))){					
						mIn=new Intent(context, MessageListClassifyActivity.class);
						NotificationIntent(mIn, context, messageBody);	
						HEApplication.getInstance().isMeasurement=true;		
					}
				}							
			}else{	
				// Short payload example: "Hello" gives body "Hello" and a null messageType.
				// userSeq is then taken from the current user, so the message is stored under that
				// user's key.
				messageBody=messageStr[0];
				messageType=messageStr.length > 1 ? messageStr[1] : null;
				userSeq=HomeActivity.getUserSeq(context)+"";
				Intent mIn = null;
				mIn=new Intent(context, MessageListClassifyActivity.class);
				NotificationIntent(mIn, context, messageBody);	
				HEApplication.getInstance().isMeasurement=true;
			}
			Log.e(TAG, "onReceive11=" + messageBody+messageStr.length+" userSeq="+userSeq+" messageType="+messageType+"charType="+chatType);
			msg.setBody(messageBody);
			// A null or non-numeric messageType leaves the stored type unset.
			Integer messageTypeValue = parseIntOrNull(messageType);
			if (StringHelper.isText(messageType) && messageTypeValue != null) {
				msg.setType(messageTypeValue);
			}						
			msg.setTime(time);
			// The id is the current wall-clock millisecond, so it differs only between messages
			// received in different milliseconds.
			msg.setId(String.valueOf(System.currentTimeMillis()));	
			// Chat (6) and red-packet (10) messages are stored as read (1); every other type,
			// including an unparsed one, gets messState.
			if (messageTypeValue != null && (messageTypeValue.intValue()==6||messageTypeValue.intValue()==10)) {
				msg.setState((byte) 1);//已读
			}else {							
				msg.setState(messState);//未读
			}
			msg.setFriendId(friendId);
			msg.setFromId(fromId);
			msg.setFromInfo(fromInfo);
			msg.setImage(image);
			msg.setName(name);
			msg.setAgressis("0");
		    msg.setChatType(chatType);
			msg.setChatTime(chatTime);
			msg.setGroupId(groupId);
			// The notification title wins when it has text; otherwise the subject comes from the
			// literal "cn.jpush.android.TITLE" extra.
			String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			if (StringHelper.isText(title)) {
				msg.setSubject(title);
			}else{
				String title1 =bundle.getString("cn.jpush.android.TITLE");
				msg.setSubject(title1);
			}
			HEApplication app = HEApplication.getInstance();
			String LoginUserInfoPid = null;
			// The logged-in account's registered users are searched for the one whose id equals
			// fromId.
			List<RegistUserInfo> tmp= app.getLoginPacket().getRegistUserInfos();			
			if (StringHelper.isText(fromId)) {
		      for ( int i=0; i<tmp.size(); i++) {
		         if (tmp.get(i).getId().equals(fromId)) {
		        	 // Key format is serviceNo + "_0" + userSeq; for example service number "S1"
		        	 // and sequence 2 give "S1_02".
		        	 LoginUserInfoPid=tmp.get(i).getUserServiceNo()+"_0"+tmp.get(i).getUserSeq();
			         break;
		         }  
	           }
			}
			Log.e("Tag", "userSeq= "+userSeq+" LoginUserPid="+app.getLoginUserInfoPid()+" LoginUserPidMess="+app.getLoginUserInfoPidUserNum()+userSeq);
			LogUtils.e("msgType = " +msg.getType());
			LogUtils.e("chatType = " +msg.chatType);
			// The storage key is chosen in three ways. Without a userSeq, the login pid is used.
			// With a fromId, the key of the registered user matching fromId is used, or null if
			// none matches. Otherwise the key is getLoginUserInfoPidUserNum() concatenated with
			// userSeq.
			if (!StringHelper.isText(userSeq)) {
				MessageTable.getInstance().save(msg, app.getLoginUserInfoPid());
			}else {
			  if (StringHelper.isText(fromId)) {
		        for ( int i=0; i<tmp.size(); i++) {
			      if (tmp.get(i).getId().equals(fromId)) {
				     LoginUserInfoPid=tmp.get(i).getUserServiceNo()+"_0"+tmp.get(i).getUserSeq();					
				     Log.e("Tag", " LoginUserPidlist ="+LoginUserInfoPid);
				     break;
				  }
	            }
		          // LoginUserInfoPid is still null here when no registered user id equals fromId.
		          MessageTable.getInstance().save(msg, LoginUserInfoPid);
              } else {
		            MessageTable.getInstance().save(msg, app.getLoginUserInfoPidUserNum()+""+userSeq);
              }
			}
			System.out.println("------------------------------------");						
			// Types 6, 9, 10 and 4 skip the general hint; types 4 and 10 show their own hint
			// inside their branch or in dealRedbag.
			if (!"6".equals(messageType)&&!"9".equals(messageType)&&!"10".equals(messageType)&&!"4".equals(messageType)) {
				sendMessageToAct(context, msg);
			}
			
			              
        } 
        else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction()))
        { 
            Log.d(TAG, "接收到推送下来的通知"); 
			// A plain notification is built from its title and alert text, shown as a hint, and
			// stored under the login pid.
			HMessage msg= getNotificationMessage(bundle);
			System.out.println("------------------------------------------------");
			sendMessageToAct(context, msg);
			HEApplication app = HEApplication.getInstance();
			MessageTable.getInstance().save(msg, app.getLoginUserInfoPid());
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);            
            Log.d(TAG, "接收到推送下来的通知的ID: " + notifactionId);          
        } 
        else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) 
        {
            Log.d(TAG, "用户点击打开了通知");         
			// The message is rebuilt from the bundle, so its id and time are taken at tap time,
			// not from when it was received.
			HMessage msg= getNotificationMessage(bundle);						
        	Intent msgIntent = new Intent(context, MessageDetailActivity.class);
        	msgIntent.putExtra("HMessage", JSON.toJSONString(msg));
        	// NEW_TASK is required to start an activity from a receiver context, which is not an
        	// Activity.
        	msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	context.startActivity(msgIntent);
        } 
        else if(JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) 
        {
            Log.d(TAG, "用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));         
        }
        else {
        	Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }
    } 
    
    /**
     * Builds a message from the notification title and alert text. Its id and time are the current
     * millisecond, and its state is 2, the same default as messState.
     */
    public HMessage getNotificationMessage(Bundle bundle) {
    	HMessage msg = new HMessage();
		String time = DateTimeFormatter.formatAsSqlDateTime(System.currentTimeMillis());
		msg.setSubject(bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
		msg.setBody(bundle.getString(JPushInterface.EXTRA_ALERT));
		msg.setTime(time);
		msg.setId(String.valueOf(System.currentTimeMillis()));
		msg.setState((byte)2);	
    	return msg;
    }
    
    /**
     * The notification id is an int extra, so it is read with getInt; every other key is read with
     * getString, which yields null for any non-String value.
     */
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }
            else{
        	    sb.append("\nkey:" + key + ", value:" + bundle.getString(key));	
            }
         }
        return sb.toString();
    }
	
	/**
	 * Returns null instead of throwing. For example "12" gives 12, while "12a", " 12" (no
	 * trimming) and null all give null.
	 */
	private static Integer parseIntOrNull(String value) {
		if (value == null) {
			return null;
		}
		try {
			return Integer.valueOf(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}
	
	/**
	 * A string that cannot be parsed never matches, so malformed user fields suppress
	 * notifications instead of throwing.
	 */
	private static boolean isUserSeq(String value, int userSeq) {
		Integer parsed = parseIntOrNull(value);
		return parsed != null && parsed.intValue() == userSeq;
	}
	
	private void processCustomMessage(Context context, Bundle bundle) {
	}	
	
	/**
	 * The message is serialized to JSON with fastjson and passed as the "HMessage" extra of a
	 * new-task MessageHintActivity.
	 */
	private void sendMessageToAct(Context context, HMessage hMessage) {
		Intent mIm=new Intent(context, MessageHintActivity.class);	
		mIm.putExtra("HMessage", JSON.toJSONString(hMessage));
		mIm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(mIm);
	}	
	
	/**
	 * Looks up local history records by data id and uses only the first. An empty result or an
	 * unknown type does nothing. Types 1, 2, 3, 8 and 9 notify with their display screen, and type
	 * 0 starts the ECG download.
	 */
	private void getHistoryId(Context context,String id,String type,String messagebody,int userSeq) {
		List<LocalAppDataVO> luo = new ArrayList<LocalAppDataVO>();
		luo=LocalAppDataVOHistoryListTable.getInstance().readLocalAppDataVO(id);
		if (luo.size()>0) {
			if (type.equals("1")) {//血压
				Intent mIn=new Intent(context, BloodPressDisplayActivity.class);
				mIn.putExtra("hight",luo.get(0).high);
				mIn.putExtra("low",luo.get(0).low);	
				mIn.putExtra("heartRate",luo.get(0).heartRate);
				// "readtext" always carries the stored diagnosis; "propose" is added only when the
				// pushed text differs from it. For example, diagnosis "normal" with message
				// "retest tomorrow" sends both, while message "normal" sends only readtext.
				if (luo.get(0).diagnosis.equals(messagebody)) {
				  mIn.putExtra("readtext",luo.get(0).diagnosis);
				}else {
					mIn.putExtra("readtext",luo.get(0).diagnosis);
					mIn.putExtra("propose",messagebody);
				}
				mIn.putExtra("measurementTime",luo.get(0).measurementTime);	
				Log.e(TAG, "size="+luo.size()+" low="+luo.get(0).diagnosis);													
				NotificationIntent(mIn, context, messagebody);
				
			}else if (type.equals("2")) {
				//血氧
				Intent mIn=new Intent(context, BloodOxygenDisplayActivity.class);
				mIn.putExtra("sp02",luo.get(0).spo2);
				mIn.putExtra("pr",luo.get(0).pr);	
				if (luo.get(0).diagnosis.equals(messagebody)) {
				  mIn.putExtra("readtext",luo.get(0).diagnosis);
				}else {
					mIn.putExtra("readtext",luo.get(0).diagnosis);
					mIn.putExtra("propose",messagebody);
				}
				mIn.putExtra("measurementTime",luo.get(0).measurementTime);						
				NotificationIntent(mIn, context, messagebody);
			}else if (type.equals("3")) {
				//血糖
				Intent mIn=new Intent(context, BloodSugarDisplayActivity.class);
				mIn.putExtra("sugar",luo.get(0).sugar);
				if (luo.get(0).diagnosis.equals(messagebody)) {
				  mIn.putExtra("readtext",luo.get(0).diagnosis);
				}else {
					mIn.putExtra("readtext",luo.get(0).diagnosis);
					mIn.putExtra("propose",messagebody);
				}				
				mIn.putExtra("measurementTime",luo.get(0).measurementTime);
				// The sugar screen also gets the record's input period as "selectPosition".
				mIn.putExtra("selectPosition",luo.get(0).inputPeriod);									
				NotificationIntent(mIn, context, messagebody);
			}else if (type.equals("8")) {
				//胆固醇
				Intent mIn=new Intent(context, CholDisplayActivity.class);
				 mIn.putExtra("chol",luo.get(0).cholestero);
				 if (luo.get(0).diagnosis.equals(messagebody)) {
					  mIn.putExtra("readtext",luo.get(0).diagnosis);
					}else {
						mIn.putExtra("readtext",luo.get(0).diagnosis);
						mIn.putExtra("propose",messagebody);
					}		 
				 mIn.putExtra("measurementTime",luo.get(0).measurementTime);	
				 NotificationIntent(mIn, context, messagebody);
			}else if (type.equals("9")) {
				//尿酸
				Intent mIn=new Intent(context, UricDisplayActivity.class);
				mIn.putExtra("uric",luo.get(0).uric);
				if (luo.get(0).diagnosis.equals(messagebody)) {
					  mIn.putExtra("readtext",luo.get(0).diagnosis);
					}else {
						mIn.putExtra("readtext",luo.get(0).diagnosis);
						mIn.putExtra("propose",messagebody);
					}	
				mIn.putExtra("measurementTime",luo.get(0).measurementTime);	
				NotificationIntent(mIn, context, messagebody);
			}else if (type.equals("0")) {
				// Kept in fields because the ECG screen is built later in ParseDownloadHeart,
				// after the request returns.
				heartMeTime=luo.get(0).measurementTime;
				heartDiagnosis=luo.get(0).diagnosis;
				heartId=luo.get(0).id;
				heartRate=luo.get(0).heartRate;
				requestDownloadHeart(context, heartId, userSeq);
			}
		}						
	}
	
	/**
	 * Serializes a DownloadHeartModel with Gson as the request info under service "DOWLOAD_HEART"
	 * and posts it. The response is handled by ParseDownloadHeart.
	 */
	private void requestDownloadHeart(Context context, String heartRecordId,int userSeq) {
		DownloadHeartModel model = new DownloadHeartModel(context);
		String serviceNo = HomeActivity.getServiceNo(context);
		model.setServiceNo(serviceNo);
		model.setUserSeq(userSeq);
		model.SetHeartRecordId(heartRecordId);		
		Gson gson = new Gson();
		String string = gson.toJson(model, DownloadHeartModel.class);
		BaseParam param = new BaseParam();
		param.putService("DOWLOAD_HEART");
		param.putInfo(string);	
		Log.e(TAG, "String="+string);	
		// The post is asynchronous, so the callback may run after onReceive has returned.
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new ParseDownloadHeart());
	}
	
	/**
	 * Posts a notification that opens mIn. It plays the default sound only when the "sound"
	 * preference in "config" is "1"; a missing preference reads as "" and stays silent.
	 */
	private void NotificationIntent(Intent mIn,Context context,String messagebody) {
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
        builder.statusBarDrawable = R.drawable.ic_launcher;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;	
		NotificationManager mNm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher,"医百分消息", System.currentTimeMillis());
		String soundIs =context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("sound", "");
		Log.e(TAG, "soundIs="+soundIs);
		if (soundIs.equals("1")) {
			notification.defaults=Notification.DEFAULT_SOUND;							
		}	
		notification.audioStreamType=-1; 													
		// The pending intent uses request code 0 and no flags.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mIn, 0);		
		notification.flags=Notification.FLAG_AUTO_CANCEL;        
		notification.setLatestEventInfo(context, "医百分消息",messagebody, contentIntent);
		// The id is random in 0 to 499, and a new notification replaces any shown one with the
		// same id.
		int randomNo=(int) (Math.random()*500);
		mNm.notify(randomNo, notification);									
	}
	
	/**
	 * 处理群聊与单独聊天
	 * @param jpushChatObject
	 */
	private void dealWithChat(JpushChatObject jpushChatObject){
		// Routing depends on the screen in front and on whether the receiver is the logged-in
		// user. On the contacts screen the current user gets an unread broadcast. On the chat
		// screen the current user gets nothing for the open contact and a broadcast for others. On
		// any other screen the message is stored and the current user is notified. Messages for
		// other users are always only stored.
		String currentUserId = HEApplication.getInstance().getLoginRegistUserInfo().getId();
		// Compared against plain activity class names such as "HealthContactActivity".
		String currentActName = HEApplication.getInstance().getRunningActivityName();		
		String jpushRecId = jpushChatObject.getReceiveId();
		String jpushSendId = jpushChatObject.getSendId();
		String type = jpushChatObject.getType();		
		Log.e(TAG, type+"当前用户id:"+currentUserId+"  推送发送人Id:"+jpushSendId+"  推送指定接收人Id:"+jpushRecId+"  当前Activity:"+currentActName);					
			//当前Activity为 健康互联
			if ("HealthContactActivity".equals(currentActName)) {
				//为当前用户
				if (jpushChatObject.getReceiveId().equals(currentUserId)) {
					Log.e(TAG, "进入 健康互联 是当前用户 【不予存储 给予广播  不予提示】 ");
					// The broadcast carries sender, group and chat type so the receiving screen
					// can update its unread count.
					Intent unReadIntent = new Intent(GlobalConstant.UNREAD_NUM_ACTION);
					unReadIntent.putExtra("sendId", jpushChatObject.getSendId());
					unReadIntent.putExtra("groupId", jpushChatObject.getGroupId());
					unReadIntent.putExtra("type", jpushChatObject.getType());
					mContext.sendBroadcast(unReadIntent);
				} else {
					//为非当前用户
					Log.e(TAG, "进入 健康互联 非当前用户 【全部存储 不予广播  不予提示】 ");
					// Stored with receiver and sender ids as keys and the object's toString as the
					// content.
					LocalHCJpushChatTable.getInstance().save(jpushRecId,jpushSendId,jpushChatObject.toString());
				}
			} 
			//当前Activity为 会话界面
			else if ("HealthContactChatActivity".equals(currentActName)) {
				//为当前用户
				if (jpushChatObject.getReceiveId().equals(currentUserId)) {
					//为对应之会话页面
					if (jpushChatObject.getSendId().equals(GlobalConstant.toChatUserId)) {
						// Only logged; nothing is stored or broadcast when the open conversation
						// is with this sender.
						Log.e(TAG, "已经进入会话界面 是当前用户&聊天对象 【不作存储 不予广播  不予提示】是对应之会话页面");
					} else {
						//非对应之会话页面
						Log.e(TAG, "已经进入会话界面 是当前用户&非聊天对象 【不予存储 给予广播  不予提示】非对应之会话页面");
						Intent unReadIntent = new Intent(GlobalConstant.UNREAD_NUM_ACTION);
						unReadIntent.putExtra("sendId", jpushChatObject.getSendId());
						unReadIntent.putExtra("groupId", jpushChatObject.getGroupId());
						unReadIntent.putExtra("type", jpushChatObject.getType());
						mContext.sendBroadcast(unReadIntent);
					}
				} else {
					//为非当前用户
					Log.e(TAG, "已经进入会话界面 非当前用户 【全部存储 不予广播  不予提示】 ");
					LocalHCJpushChatTable.getInstance().save(jpushRecId,jpushSendId,jpushChatObject.toString());
				}
			} else {
				//当前Activity为其他页面
				//当前用户
				if (jpushChatObject.getReceiveId().equals(currentUserId)) {
					Log.e(TAG, "尚未进入 是当前用户 【全部存储 不予广播  给予提示】 " +
							"jpushRecId:" + jpushRecId
							+ "  jpushSendId:" + jpushSendId
							+ "  jpushType:" + jpushChatObject.getType());				
					//读写数据
					LocalHCJpushChatTable.getInstance().save(jpushRecId,jpushSendId,jpushChatObject.toString());
					//跳转会话
						Intent toChatIntent = new Intent();
						// The chat screen receives type 3 with isGroup true for group chat, or
						// type 1 with isGroup false for single chat.
						Bundle mBundle=new Bundle();
						mBundle.putString("userId", currentUserId);								
						mBundle.putString("contactId", jpushSendId);
						mBundle.putBoolean("isNotification", true);
						String messagebody;
						if (jpushChatObject.getType().equals(GlobalConstant.GROUP_CHAT)) {
							//group
							mBundle.putInt("type", 3);
							mBundle.putBoolean("isGroup", true);		
							Log.e(TAG, "此时为 群组聊天类型");
							messagebody = "交流群: "+jpushChatObject.getContent();
							toChatIntent.setClass(mContext, HealthContactChat2Activity.class);
						} else {
							//single		
							toChatIntent.setClass(mContext,HealthContactChatActivity.class);
							mBundle.putInt("type", 1);	
							mBundle.putBoolean("isGroup", false);
							messagebody = "说点什么: "+jpushChatObject.getContent();
						}
						toChatIntent.putExtras(mBundle);
						toChatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// The key is receiver id concatenated with sender id; sendNotification
						// records the notification id under it.
						sendNotification(toChatIntent,mContext,messagebody,jpushRecId+jpushSendId);								
				} else {
					//非当前用户
					Log.e(TAG, "尚未进入 非当前用户 【全部存储 不予广播  不予提示】 ");
					LocalHCJpushChatTable.getInstance().save(jpushRecId,jpushSendId,jpushChatObject.toString());
				}
			}
	}
	
	/**
	 * The sender is the HLRedbag userId and the receiver is its ownerId. Every path saves the
	 * packet with readStatus "0". Only a packet received by the current user is broadcast (when a
	 * red-packet screen is open) or notified and hinted (otherwise).
	 */
	private void dealRedbag(HLRedbag jpushRedbag){
		String flag = "Redbag";
		String currentUserId = HEApplication.getInstance().getLoginRegistUserInfo().getId();
		String currentActName = HEApplication.getInstance().getRunningActivityName();		
		String jpushRecId = jpushRedbag.getOwnerId();
		String jpushSendId = jpushRedbag.getUserId();
		Log.e(TAG, "当前用户id:"+currentUserId+"  推送发送人Id:"+jpushSendId+"  推送指定接收人Id:"+jpushRecId+"  当前Activity:"+currentActName);					
		LocalRedbagTable localRedbagTable = LocalRedbagTable.getInstance();
			if (jpushSendId.equals(currentUserId)) {
				Log.e(TAG, "是当前发送红包用户 【给予存储 未读 便于 家庭成员间切换 不予广播  不予提示】 ");
				jpushRedbag.setReadStatus("0");
				localRedbagTable.save(jpushRedbag);					
			} else {
				if(jpushRecId.equals(currentUserId)){
					//为当前接收用户
					if (currentActName.contains(flag)) {
						//已进入红包模块
						Log.e(TAG, "已经进入 红包模块 是当前发送红包接收用户 【给予存储 已读 给予广播  不予提示】 ");
						jpushRedbag.setReadStatus("0");
						localRedbagTable.save(jpushRedbag);
						// The broadcast carries the whole HLRedbag as the "redbag" extra.
						Intent unReadIntent = new Intent("com.hwyl.redbag.jpush");
						unReadIntent.putExtra("redbag", jpushRedbag);
						mContext.sendBroadcast(unReadIntent);
					} else {
						//不在红包模块
						Log.e(TAG, "没有进入 红包模块 是当前发送红包接收用户 【给予存储 已读 不予广播  给予提示】 ");
						jpushRedbag.setReadStatus("0");
						localRedbagTable.save(jpushRedbag);
						
						//跳转红包
						Intent toChatIntent = new Intent();
						toChatIntent.putExtra("redbag", jpushRedbag);						
						toChatIntent.setClass(mContext,RedbagPackedRBActivity.class);
						toChatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						sendNotification(toChatIntent,mContext,jpushRedbag.getName()+ "给你发送了一个红包...",jpushRecId+jpushSendId);
						// A bare message with only a body is shown as a hint alongside the
						// notification.
						HMessage msg = new HMessage();
						msg.setBody(jpushRedbag.getName()+ "给你发送了一个红包");
						sendMessageToAct(mContext,msg);	
					}	
					// Raised for every packet addressed to the current user, whichever screen is
					// open.
					HEApplication.getInstance().isMeasurement=true;		
					} else {
						Log.e(TAG, "非当前发送红包接收用户 【给予存储 已读 不予广播  不予提示】 ");
						jpushRedbag.setReadStatus("0");
						localRedbagTable.save(jpushRedbag);
					}
			}
	}
	
	/**
	 * 通用通知跳转
	 * @param mIn
	 * @param context
	 * @param messagebody
	 * @param idPre
	 */
	private void sendNotification(Intent mIn,Context context,String messagebody,String idPre) {												
		// Always plays the default sound. FLAG_UPDATE_CURRENT makes a reused pending intent take
		// the new extras.
		NotificationManager mNoManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher,"医百分消息", System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mIn, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context,"医百分消息", messagebody, pendingIntent);
		notification.defaults=Notification.DEFAULT_SOUND;// 系统默认声音
		notification.audioStreamType = -1;
		int randomNo=(int) (Math.random()*500);
		// The map keeps the latest random id for each key; a later notification with the same key
		// overwrites the entry.
		GlobalConstant.allNotificationMap.put(idPre,randomNo);
		mNoManager.notify(randomNo, notification);
	}
	
	 
	/**
	 * Request body for the heart download. Gson writes heartRecordId together with the fields
	 * inherited from BaseRequest.
	 */
	public class DownloadHeartModel  extends BaseRequest{
			String heartRecordId;
		 	public DownloadHeartModel(Context ctx) {
				super(ctx);
			}
			public String GetHeartRecordId(){
				return heartRecordId;
			}
			public void SetHeartRecordId(String heartRecordId){
				this.heartRecordId=heartRecordId;
			}   	 
	}
	
	public class DownloadDataModel  extends BaseRequest{
		String data_id;
		String type;
	 	public DownloadDataModel(Context ctx) {
			super(ctx);
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getData_id() {
			return data_id;
		}
		public void setData_id(String data_id) {
			this.data_id = data_id;
		}
	}
															
	
	/**
	 * Handles the heart-download response. It decodes the Base64 ECG payload, builds a processor
	 * describing the sample format, converts the bytes to samples and posts a notification that
	 * opens EcgGraphActivity. Any failed step shows a toast instead.
	 */
	private class ParseDownloadHeart extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			DownloadHeartParser parser = new DownloadHeartParser();
			// The parser returns the Base64 ECG text and sets its status field, which is checked
			// next.
			String ECG_base64 = (String) parser.parser(arg0);
			Log.i(TAG, "Heartarg0=" + arg0);
			boolean bRst = false;
			if (parser.status == BaseParser.SUCCESS_CODE) {
					// The do-while(false) lets each failed check break to the shared failure
					// toast; bRst becomes true only after the notification is posted.
					do {
						// Payloads shorter than 1000 characters are treated as missing data.
						if (ECG_base64 == null || ECG_base64.length() < 1000)							
							break;
						
						String deviceType = parser.getDeviceType();
						if (deviceType == null)
							break;
							
						EcgDataProFactory mEcgDataPro = null;
						// An empty device type falls back to the "E100" device's own data
						// processor. Otherwise the processor is deserialized from the parser's
						// drawing parameters JSON.
						if ("" == deviceType || deviceType.length() == 0 ){
							Communicate mEcgDevice = EcgFactory.getEcgInstance("E100");
							if (mEcgDevice == null)
								break;
							
							mEcgDataPro = (EcgDataProFactory) mEcgDevice.getDataPro();
						} else {
							Gson gson = new Gson();
							mEcgDataPro= gson.fromJson(parser.getHeartDrawPro(), EcgDataProFactory.class);
						}
						
						// The processor must pass checkAllIsValid before its byte width is
						// trusted.
						if (mEcgDataPro == null || !mEcgDataPro.checkAllIsValid())
							break;
						
						byte[] decode = null;
						try{
							// A decoding exception ends the attempt and shows the failure toast.
							decode = Base64.decode(ECG_base64);
						} catch (Exception e){
							break;
						}
						
						Intent serverIntent = new Intent();
						Bundle mBundle=new Bundle();
						
						// getDataBytes gives the sample width. Width 2 packs byte pairs into
						// shorts and width 4 packs byte quads into ints, passing the bytes of each
						// group highest-index first. Any other width hands the raw bytes to the
						// graph.
						switch (mEcgDataPro.getDataBytes()) {
						case 2: {
							short []  inputS16DataBuf = null;
							if(decode != null && 2 <= decode.length) {
								int len = decode.length/2;
								inputS16DataBuf = new short[len];
								for(int i = 0, index = 0; i < decode.length; i+=2) {
									inputS16DataBuf[index++] = (short) DataUtil.getU16Value(decode[i+1], decode[i+0]);
								}
							}
							// The extra key strings here must match the ones EcgGraphActivity
							// reads.
							mBundle.putShortArray("Requst.Draw.EcgGraph.Key.Ecg.Data", inputS16DataBuf);
							break;
						}
						case 4: {
							int []  inputS32DataBuf = null;
							if(decode != null && 4 <= decode.length) {
								int len = decode.length/4;
								inputS32DataBuf = new int[len];
								for(int i = 0, index = 0; i < decode.length; i+=4) {
									inputS32DataBuf[index++] = DataUtil.getU32Value(decode[i+3], decode[i+2], decode[i+1], decode[i+0]);
								}
							}
							mBundle.putIntArray("Requst.Draw.EcgGraph.Key.Ecg.Data", inputS32DataBuf);
							break;
						}
						default:
							mBundle.putByteArray("Requst.Draw.EcgGraph.Key.Ecg.Data", decode);
							break;
						}
						
						Gson gson = new Gson();
						// The processor is re-serialized so the graph screen can rebuild the same
						// sample format.
						String strEcgDataPro = gson.toJson(mEcgDataPro, EcgDataProFactory.class);
						mBundle.putString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro", strEcgDataPro);
						
						// Uses the messageBody field, which holds the body of the custom message
						// that triggered the download unless another message has since overwritten
						// it.
						mBundle.putString("diaproposedata", messageBody);		
						mBundle.putString("heartRate", heartRate);
						mBundle.putString("recordId", heartId);
						mBundle.putString("recordTime", heartMeTime);	
						mBundle.putString("ifTranslation", "1");
						serverIntent.putExtras(mBundle);								
						serverIntent.setClass(mContext, EcgGraphActivity.class);
						NotificationIntent(serverIntent, mContext, messageBody);							
						bRst = true;
					} while (false);

				// The toast covers every break inside the loop, including short data, a missing
				// device type and an invalid processor.
				if (!bRst) {
					Utils.Toast(mContext, "数据异常，无法显示");
				}
			} else {
				// A non-success parser status shows a shorter toast.
				Utils.Toast(mContext, "数据异常");
			}
		}

		@Override
		public void onFailure(Throwable error, int errorCode, String strMsg) {
			super.onFailure(error, errorCode, strMsg);
		}
	}										
	
									
}
