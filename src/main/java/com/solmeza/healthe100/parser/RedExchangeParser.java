/*
 * Reads the reply to a score-to-red-bag exchange and returns the URL-decoded score and red values
 * joined as "score/red". On a non-success status it logs and returns a fixed fallback string in
 * the same slash-separated form.
 */
package com.solmeza.healthe100.parser;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class RedExchangeParser extends BaseParser
{
	private static final String TAG = "RedBagsParser";
	
	
	public String service;
	public String sessionId;
	public String errorCode;
	public String errorMsg;
	public String summary;

	String score;
	String red;

	@Override
	public String parser(String ret)
	{
		super.parser(ret);
		
		String exRes = "";
		
		if (this.status == SUCCESS_CODE)
		{
			Log.e(TAG, "红包积分兑换请求正常返回...");
			this.service = this.joObject.optString("service", "");
			this.sessionId = this.joObject.optString("sessionId", "");
			this.errorCode = this.joObject.optString("errorCode", "");
			this.errorMsg = this.joObject.optString("errorMsg", "");
			this.summary = this.joObject.optString("summary", "");
			
			try
			{
				this.score = URLDecoder.decode(this.joObject.optString("score", ""), "utf-8");
				this.red = URLDecoder.decode(this.joObject.optString("red", ""), "utf-8");
				
				// For example, a score of 30 and a red of 5 give "30/5"; if both keys are absent
				// each decodes to "", so the result is just "/".
				exRes=this.score+"/"+this.red;
				
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			
			
			
			
		}
		else
		{
			Log.e(TAG, "红包记录请求失败返回...");
			// This fallback is returned only when status is not SUCCESS_CODE; on success with
			// absent fields the result is built from empty strings instead.
			exRes="150/2000";
		}
		return exRes;

		
		
	}
}
