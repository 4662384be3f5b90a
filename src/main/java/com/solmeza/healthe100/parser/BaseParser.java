package com.solmeza.healthe100.parser;

import android.net.Uri;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the common reply envelope of the mCloud server: "errorCode" gives the status (SUCCESS_CODE
 * on success, -1 when missing or unparsable), "errorMsg" the error text. Subclasses read the rest of
 * the reply from joObject.
 */
public abstract class BaseParser {
	public static final int SUCCESS_CODE = 1;

	public int status = -1;
	public String error = "";
	public String result;
	public String sessionId;
	public String backScore;
	public JSONObject joObject;

	public Object parser(String ret) {
		try {
			joObject = new JSONObject(ret);
			status = joObject.optInt("errorCode", -1);
			error = joObject.optString("errorMsg", "解析出错");
			result = joObject.optString("result", "");
			result = Uri.decode(result);
			sessionId = joObject.optString("sessionId", "");
			backScore = joObject.optString("backScore", "");
			error = Uri.decode(error);
		} catch (JSONException e) {
			e.printStackTrace();
			status = -1;
			error = "服务器返回数据格式出错";
			Log.d("net", " error" + error);
		}
		return ret;
	}

	/**
	 * With local true, ret is data the app stored itself, not a server reply: it is only turned
	 * into joObject, and status and the other envelope fields are left as they are.
	 */
	public Object parser(String ret, boolean local) {
		if (!local) {
			return parser(ret);
		}
		try {
			joObject = new JSONObject(ret);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("net", "local data parser error");
		}
		return ret;
	}
}
