/*
 * Reads the reply to a red-bag send request: on success it copies the header fields and stores
 * URL-decoded result and ids strings on public fields. The parsed values are held in those fields
 * rather than in the returned list, and a non-success status only logs and leaves them unset.
 */
package com.solmeza.healthe100.parser;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class RedBagSendParser extends BaseParser
{
	private static final String TAG = "RedBagsParser";
	
	
	public String service;
	public String sessionId;
	public String errorCode;
	public String errorMsg;
	public String summary;

	public String result;
	public String  ids;

	@Override
	public List<String> parser(String ret)
	{
		super.parser(ret);
		List<String> list = new ArrayList<String>();
		if (this.status == SUCCESS_CODE)
		{
			Log.e(TAG, "红包记录请求正常返回...");
			this.service = this.joObject.optString("service", "");
			this.sessionId = this.joObject.optString("sessionId", "");
			this.errorCode = this.joObject.optString("errorCode", "");
			this.errorMsg = this.joObject.optString("errorMsg", "");
			this.summary = this.joObject.optString("summary", "");
			
			this.summary = this.joObject.optString("summary", "");
			
			try
			{
				// optString gives "" for an absent key, and "" decodes to "", so a missing result
				// or ids becomes an empty string and never null on this path.
				this.result = URLDecoder.decode(this.joObject.optString("result", ""), "utf-8");
                this.ids = URLDecoder.decode(this.joObject.optString("ids", ""), "utf-8");
    		}
    		catch (UnsupportedEncodingException e)
    		{
    			e.printStackTrace();
    		}
			
		}
		else
		{
			Log.e(TAG, "红包记录请求失败返回...");
		}
		return list;

		
		
	}
}
