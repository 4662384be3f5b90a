/*
 * Turns a server reply into a list of questionnaire items, each with its own answer choices. After
 * super.parser fills the inherited status and joObject, the reply header strings are copied into
 * public fields. The questionByBase64 string is then URL-decoded, Base64-decoded and parsed as a
 * JSON array, and each element becomes a ThmQuestionnaire holding a list of
 * ThmQuestionnaireAnswer. On a non-success status or a JSON failure the caller gets an empty or
 * partial list, never null.
 */
package com.solmeza.healthe100.parser;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthQuestionParser extends BaseParser{
	public String service;
	public String sessionId;
	public String errorCode;
	public String errorMsg;
	public String summary;

	private byte[] decode;

	@Override
	public Object parser(String ret) {
		super.parser(ret);
		List<ThmQuestionnaire> list = new ArrayList<HealthQuestionParser.ThmQuestionnaire>();
		if (status == SUCCESS_CODE) {
			service = joObject.optString("service", "");
			sessionId = joObject.optString("sessionId", "");
			errorCode = joObject.optString("errorCode", "");
			errorMsg = joObject.optString("errorMsg", "");
			summary =  joObject.optString("summary", "");	

			// The questionnaire arrives as URL-encoded Base64 text holding a JSON array
			String question = joObject.optString("questionByBase64","");
			// If either decoding step throws, question keeps the value it had at that point, and
			// the JSON parsing below still runs on it. URLDecoder turns a bare '+' into a space,
			// so any '+' in the Base64 text must arrive percent-encoded.
			try {
				  question = URLDecoder.decode(question, "UTF-8");
				  question=new String(Base64.decode(question.getBytes(),Base64.DEFAULT));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				JSONArray ja = new JSONArray(question);

				for (int i = 0; i < ja.length(); i++) {
					ThmQuestionnaire model = new ThmQuestionnaire();
					JSONObject temp = ja.getJSONObject(i);
					// getString throws when a key is missing, which jumps to the outer catch.
					// Items added before the failing element stay in the returned list, and the
					// rest are dropped.
					model.code = temp.getString("code");
					model.radio = temp.getString("radio");
					model.order = temp.getString("order");
					try {
						model.context = URLDecoder.decode(temp.getString("context"), "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					JSONArray array = temp.getJSONArray("answers");
					List<ThmQuestionnaireAnswer> answers = new ArrayList<HealthQuestionParser.ThmQuestionnaireAnswer>();
					for(int j=0;j<array.length();j++){
						ThmQuestionnaireAnswer answer = new ThmQuestionnaireAnswer();
						JSONObject temp2 = array.getJSONObject(j);
						answer.code = temp2.getString("code");
						answer.open = temp2.getString("open");
						try {
							answer.context = URLDecoder.decode(temp2.getString("context"), "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						answers.add(answer);
					}
					model.answers = answers;
					list.add(model);
				}

				return list;
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return list;
	}

	public static class ThmQuestionnaire {
		public String code;
		public String context;
		public String radio;
		public String order;
		public List<ThmQuestionnaireAnswer> answers;
	}

	public static class ThmQuestionnaireAnswer {
		public String code;
		public String context;
		public String open;
	}
}
