/*
 * Reads the reply to an added gene question into a GeneAddQuestionAnswerResult. The header fields
 * are copied first. The result value, a JSON object held as a string, is then parsed for
 * resultCode and a UTF-8 URL-decoded result. The model is returned whatever the outcome.
 */
package com.solmeza.healthe100.parser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneAddQuestionParser extends BaseParser {

	public String service;
	public String sessionId;
	public String errorCode;
	public String errorMsg;
	public String summary;

	@Override
	public Object parser(String ret) {
		super.parser(ret);

		
		GeneAddQuestionAnswerResult model = new GeneAddQuestionAnswerResult();

		// There is no status check, so header fields are copied even from a failed reply.
		service = joObject.optString("service", "");
		sessionId = joObject.optString("sessionId", "");
		errorCode = joObject.optString("errorCode", "");
		errorMsg = joObject.optString("errorMsg", "");
		summary = joObject.optString("summary", "");

		try {
			
			// A missing result gives "", which JSONObject rejects. The model is then still
			// returned, with null fields.
			JSONObject temp = new JSONObject( joObject.optString("result", ""));

			model.resultCode = temp.getString("resultCode");
			try {
				model.result = URLDecoder.decode(temp.getString("result"), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	

		return model;
	}

	public static class GeneAddQuestionAnswerResult {
		public String resultCode;
		public String result;
	}
}
