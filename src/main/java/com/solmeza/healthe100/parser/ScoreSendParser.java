/*
 * Reads the reply to a score-gift request and returns the score from the response as text, logging
 * it. It returns "" when status is not SUCCESS_CODE or the score key is absent, so callers cannot
 * tell those two cases apart.
 */
package com.solmeza.healthe100.parser;

import android.util.Log;

public class ScoreSendParser extends BaseParser
{
	private static final String TAG = "PersonMHInfoParser";
	
	public String service;
	public String sessionId;
	public String errorCode;
	public String errorMsg;

	@Override
	public String parser(String ret)
	{
		super.parser(ret);
		String senderScore="";
		if (this.status == SUCCESS_CODE)
		{
			this.service = this.joObject.optString("service", "");
			this.sessionId = this.joObject.optString("sessionId", "");
			this.errorCode = this.joObject.optString("errorCode", "");
			this.errorMsg = this.joObject.optString("errorMsg", "");
			// optString turns a numeric score into its text form, so 120 comes back as "120".
			senderScore = this.joObject.optString("score", "");
			
			Log.e(TAG, "个人信息 赠送成功后积分:"+senderScore);
		}
	
		return senderScore;
	}
}
