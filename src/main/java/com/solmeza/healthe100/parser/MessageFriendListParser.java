/*
 * Converts the result array of a successful reply into MessageObject entries. It takes id, toId,
 * fromId and name from each element as plain strings, with no URL decoding. The reply header
 * strings are stored in public fields, and a non-success status returns an empty list.
 */
package com.solmeza.healthe100.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFriendListParser extends BaseParser {

	public String service;
	public String sessionId;
	public String errorCode;
	public String errorMsg;
	public String summary;

	@Override
	public Object parser(String ret) {
		super.parser(ret);
		List<MessageObject> list = new ArrayList<MessageObject>();
		if (status == SUCCESS_CODE) {
			service = joObject.optString("service", "");
			sessionId = joObject.optString("sessionId", "");
			errorCode = joObject.optString("errorCode", "");
			errorMsg = joObject.optString("errorMsg", "");
			summary = joObject.optString("summary", "");

			try {
				JSONArray ja = joObject.getJSONArray("result");

				for (int i = 0; i < ja.length(); i++) {
					MessageObject model = new MessageObject();
					JSONObject temp = ja.getJSONObject(i);
					// getString requires all four keys. If one is missing it throws, and the catch
					// returns only the entries built before it.
					model.id = temp.getString("id");
					model.toId = temp.getString("toId");
					model.fromId = temp.getString("fromId");
					model.name = temp.getString("name");
					list.add(model);
				}

				return list;
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return list;
	}

	/**
	 * Serializable with a fixed serialVersionUID. The fields are public and can also be reached
	 * through the getters and setters.
	 */
	public static class MessageObject implements Serializable{
		private static final long serialVersionUID = 4127856082852186876L;
		public String id;
		public String toId;
		public String fromId;
		/**
		 * This parser does not set image, so it stays null unless setImage is called.
		 */
		public String image;
		public String name;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getToId() {
			return toId;
		}
		public void setToId(String toId) {
			this.toId = toId;
		}
		public String getFromId() {
			return fromId;
		}
		public void setFromId(String fromId) {
			this.fromId = fromId;
		}
		public String getImage() {
			return image;
		}
		public void setImage(String image) {
			this.image = image;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}

	}
}
