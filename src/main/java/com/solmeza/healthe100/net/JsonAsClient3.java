/*
 * Runs a JSON packet's request through HttpAsClient and turns the response into a parsed packet
 * for JSON listeners. The constructor copies the packet's task id, URL and send body into the base
 * client. After the exchange, processResult decodes the bytes and lets the packet parse them.
 */
package com.solmeza.healthe100.net;

import android.content.Context;
import android.util.Log;

/**
 * JSON 网络访问类
 * 
 */
public class JsonAsClient3 extends HttpAsClient {
	private String TAG = "JsonAsClient";
	private JSONPacket mJSONPacket;

	/**
	 * 服务器请求数据
	 */
	public JsonAsClient3(JSONPacket packet, Context mContext) {
		super(packet.getTaskId(), packet.getUrl(), mContext);
		mJSONPacket = packet;

		setSendListNameValuePair(mJSONPacket.getSendBody());

	}

	@Override
	public synchronized void processResult(byte[] bytes) {
		super.processResult(bytes);
		p("processResult().....");
		ResultListener resultListener = getResultListener();
		if (resultListener instanceof JsonResultListener) {
			JsonResultListener rl = (JsonResultListener) resultListener;
			// Success needs both non-null data and state SUCC; the bytes are decoded with the
			// platform default charset.
			if (bytes != null && mState== State.SUCC) {
				String body = new String(bytes, 0, bytes.length);
				Log.d(TAG, body);
				mJSONPacket.setType(Packet.Type.RESULT);
				mJSONPacket.parseJSONBody(body);

				rl.onResultSucc(mState, mJSONPacket);
			} else {
				// httpException can be null here, for example after NONET or a non-200 response.
				rl.onResultFail(mState, httpException);
			}

		}
		else if (resultListener instanceof DataResultListener) {
			try {

				DataResultListener rl = (DataResultListener) resultListener;
				if (bytes != null &&  mState== State.SUCC) {
					rl.onResultSucc(mState, getTaskId() , bytes);
				} else {
					rl.onResultFail(mState, getTaskId() , httpException);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
