// Part of the stand-in for the maker's "mCloud" server (see MCloudServer): measurement readings.
// Every reading is kept in its account ("readings" of the account JsonObject) with the member's
// userSeq, its dataType (GlobalConstant's codes: 1 blood pressure, 2 blood oxygen, 3 blood sugar,
// 7 BMI, 8 cholesterol, 9 uric acid, 11 blood lipid, 12 WHR), its measurement time and the values
// the app sent; charts, history and comments are answered from that list (another's comment is
// pushed to the reading's owner as message type 9). The advice tables of
// GET_ALGORITHM / GET_ALGORITHM_HELP are provisioned data from seed-measure.json.
// Other areas store their own readings with store(...) and read them with readings(...).
package mcloud;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class MeasureServices {
	/** The value keys of a reading, as GET_HISTORY_DATA and GET_CHART_DATA send them. */
	static final String[] VALUES = { "high", "low", "pulse", "spo2", "pr", "sugar", "inputPeriod", "heartRate",
			"cholestero", "uric", "totalCholesterol", "triglycerides", "highDensity", "lowDensity", "bmi", "height",
			"weight", "waist", "hip", "whr" };

	static void register(final MCloudServer s) {
		final JsonObject seed;
		try {
			seed = MCloudServer.load("seed-measure.json");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		s.service("SEND_BLOOD_PRESS", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				store(s, "SEND_BLOOD_PRESS", info, "1", "high", "low", "pulse");
			}
		});
		s.service("SEND_BLOOD_SUGAR", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				store(s, "SEND_BLOOD_SUGAR", info, "3", "sugar", "inputPeriod");
			}
		});
		s.service("SEND_CHOLESTERO_CH", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				store(s, "SEND_CHOLESTERO_CH", info, "8", "cholestero");
			}
		});
		s.service("SEND_URIC_CH", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				store(s, "SEND_URIC_CH", info, "9", "uric");
			}
		});
		s.service("GET_ALGORITHM", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				reply.add("result", table(seed.getAsJsonObject("algorithm"), info, "GET_ALGORITHM", "frontInfo"));
			}
		});
		s.service("GET_ALGORITHM_HELP", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				reply.add("result", table(seed.getAsJsonObject("algorithmHelp"), info, "GET_ALGORITHM_HELP", "info"));
			}
		});
		s.service("GET_CHART_DATA", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				JsonObject account = AccountServices.account(s, info, "GET_CHART_DATA");
				long begin = time(MCloudServer.text(info, "beginDateTime"), false);
				long end = time(MCloudServer.text(info, "endDateTime"), true);
				JsonArray points = new JsonArray();
				for (JsonObject reading : readings(account, MCloudServer.text(info, "userSeq"), MCloudServer.text(info, "dataType"))) {
					long t = reading.get("time").getAsLong();
					if ((begin >= 0 && t < begin) || (end >= 0 && t > end)) {
						continue;
					}
					JsonObject kv = new JsonObject();
					kv.addProperty("id", MCloudServer.text(reading, "id"));
					kv.addProperty("measurementTime", encode(format(t)));
					for (String key : VALUES) {
						kv.addProperty(key, MCloudServer.text(reading, key));
					}
					kv.addProperty("ifException", MCloudServer.text(reading, "ifException"));
					kv.addProperty("diagnosis", encode(MCloudServer.text(reading, "diagnosis")));
					kv.addProperty("propose", encode(MCloudServer.text(reading, "propose")));
					kv.addProperty("reviewResult", encode(reading.get("reviews").toString()));
					JsonObject point = new JsonObject();
					point.addProperty("time", t);
					point.add("dataKV", kv);
					points.add(point);
				}
				reply.add("dataPoints", points);
			}
		});
		s.service("GET_HISTORY_DATA", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				JsonObject account = AccountServices.account(s, info, "GET_HISTORY_DATA");
				long since = time(MCloudServer.text(info, "date"), false);
				JsonArray result = new JsonArray();
				for (JsonObject reading : readings(account, MCloudServer.text(info, "userSeq"), MCloudServer.text(info, "dataType"))) {
					long t = reading.get("time").getAsLong();
					if (since >= 0 && t <= since) {
						continue;
					}
					JsonObject row = new JsonObject();
					row.addProperty("id", MCloudServer.text(reading, "id"));
					row.addProperty("userSeq", MCloudServer.text(reading, "userSeq"));
					row.addProperty("dateType", MCloudServer.text(reading, "dataType"));
					row.addProperty("ifException", MCloudServer.text(reading, "ifException"));
					for (String key : VALUES) {
						row.addProperty(key, MCloudServer.text(reading, key));
					}
					row.addProperty("heartData", "");
					row.addProperty("deviceType", MCloudServer.text(reading, "deviceType"));
					row.addProperty("sendDateTime", encode(format(reading.get("sendTime").getAsLong())));
					row.addProperty("measurementTime", encode(format(t)));
					row.addProperty("ifTranslation", "0");
					row.addProperty("diagnosis", encode(MCloudServer.text(reading, "diagnosis")));
					result.add(row);
				}
				reply.add("result", result);
			}
		});
		s.service("USER_FRIEND_DATAREVIEW", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				String dataId = MCloudServer.text(info, "dataId");
				String context = MCloudServer.text(info, "context");
				if (context.trim().length() == 0) {
					throw new MCloudServer.Refused("USER_FRIEND_DATAREVIEW", "context is empty!");
				}
				JsonObject reading = reading(s, dataId);
				if (reading == null) {
					throw new MCloudServer.Refused("USER_FRIEND_DATAREVIEW", "dataId is not found!");
				}
				String userId = MCloudServer.text(info, "userId");
				JsonObject comment = new JsonObject();
				comment.addProperty("id", MCloudServer.newId());
				comment.addProperty("name", userName(s, userId));
				comment.addProperty("replyId", MCloudServer.text(info, "replyId"));
				comment.addProperty("context", context);
				comment.addProperty("createTime", format(System.currentTimeMillis()));
				comment.addProperty("userId", userId);
				comment.addProperty("type", "1");
				reading.getAsJsonArray("reviews").add(comment);
				// the reading's owner hears of another's comment (message type 9)
				JsonObject owner = owner(s, reading);
				if (owner != null && !userId.equals(MCloudServer.text(owner, "id"))) {
					PeopleServices.push(s, MCloudServer.text(owner, "id"), "评论", context + "^9^" + dataId + "^"
							+ MCloudServer.text(comment, "createTime") + "^" + MCloudServer.text(reading, "dataType") + "^"
							+ MCloudServer.text(comment, "name") + "^" + MCloudServer.text(reading, "userSeq") + "^" + userId);
				}
			}
		});
	}

	/**
	 * Stores a reading of dataType for the member serviceNo + userSeq of info, with the given value
	 * keys, ifException, diagnosis (its %-escapes undone), deviceType and the measurementTime
	 * (epoch ms or a date; now when there is none). Refuses an unknown account or member.
	 */
	static JsonObject store(MCloudServer s, String service, JsonObject info, String dataType, String... keys)
			throws MCloudServer.Refused {
		JsonObject account = AccountServices.account(s, info, service);
		String userSeq = MCloudServer.text(info, "userSeq");
		if (AccountServices.memberOf(account, userSeq) == null) {
			throw new MCloudServer.Refused(service, "userSeq is not found!");
		}
		long now = System.currentTimeMillis();
		long time = time(MCloudServer.text(info, "measurementTime"), false);
		JsonObject reading = new JsonObject();
		reading.addProperty("id", MCloudServer.newId());
		reading.addProperty("userSeq", userSeq);
		reading.addProperty("dataType", dataType);
		reading.addProperty("time", time < 0 ? now : time);
		reading.addProperty("sendTime", now);
		for (String key : keys) {
			reading.addProperty(key, MCloudServer.text(info, key));
		}
		reading.addProperty("ifException", MCloudServer.text(info, "ifException"));
		reading.addProperty("diagnosis", unescape(MCloudServer.text(info, "diagnosis")));
		reading.addProperty("deviceType", MCloudServer.text(info, "deviceType"));
		reading.addProperty("propose", "");
		reading.add("reviews", new JsonArray());
		if (!account.has("readings")) {
			account.add("readings", new JsonArray());
		}
		account.getAsJsonArray("readings").add(reading);
		return reading;
	}

	/** The readings of an account, oldest first, of one member (all for "" or "0") and type (all for ""). */
	static List<JsonObject> readings(JsonObject account, String userSeq, String dataType) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		if (!account.has("readings")) {
			return list;
		}
		boolean everyone = userSeq.length() == 0 || "0".equals(userSeq);
		for (JsonObject reading : MCloudServer.list(account.getAsJsonArray("readings"))) {
			if ((everyone || userSeq.equals(MCloudServer.text(reading, "userSeq")))
					&& (dataType.length() == 0 || dataType.equals(MCloudServer.text(reading, "dataType")))) {
				int i = list.size();
				while (i > 0 && list.get(i - 1).get("time").getAsLong() > reading.get("time").getAsLong()) {
					i--;
				}
				list.add(i, reading);
			}
		}
		return list;
	}

	/** The reading with this id in any account, or null. */
	static JsonObject reading(MCloudServer s, String id) {
		for (JsonObject account : s.accounts.values()) {
			for (JsonObject reading : readings(account, "", "")) {
				if (id.length() > 0 && id.equals(MCloudServer.text(reading, "id"))) {
					return reading;
				}
			}
		}
		return null;
	}

	/** The member whose reading it is. */
	private static JsonObject owner(MCloudServer s, JsonObject reading) {
		for (JsonObject account : s.accounts.values()) {
			if (readings(account, "", "").contains(reading)) {
				return AccountServices.memberOf(account, MCloudServer.text(reading, "userSeq"));
			}
		}
		return null;
	}

	private static String userName(MCloudServer s, String userId) {
		for (JsonObject account : s.accounts.values()) {
			for (JsonObject member : MCloudServer.list(account.getAsJsonArray("members"))) {
				if (userId.equals(MCloudServer.text(member, "id"))) {
					return MCloudServer.text(member, "userName");
				}
			}
		}
		return "";
	}

	/** The seed rows of info's dataType, with the text field percent-encoded as the app decodes it. */
	private static JsonArray table(JsonObject tables, JsonObject info, String service, String textKey)
			throws MCloudServer.Refused {
		JsonElement rows = tables.get(MCloudServer.text(info, "dataType"));
		if (rows == null) {
			throw new MCloudServer.Refused(service, "dataType is not found!");
		}
		JsonArray result = new JsonArray();
		for (JsonObject row : MCloudServer.list(rows.getAsJsonArray())) {
			JsonObject copy = row.deepCopy();
			copy.addProperty(textKey, encode(MCloudServer.text(row, textKey)));
			result.add(copy);
		}
		return result;
	}

	/**
	 * A time the app sends: epoch milliseconds, "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" (the day's
	 * end when endOfDay); -1 for "" or what cannot be read (no bound).
	 */
	static long time(String text, boolean endOfDay) {
		text = text.trim();
		if (text.length() == 0) {
			return -1;
		}
		if (text.matches("\\d{9,}")) {
			return Long.parseLong(text);
		}
		try {
			if (text.length() <= 10) {
				long day = new SimpleDateFormat("yyyy-MM-dd").parse(text).getTime();
				return endOfDay ? day + 24L * 3600 * 1000 - 1 : day;
			}
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
		} catch (ParseException e) {
			return -1;
		}
	}

	static String format(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	/** Percent-encodes text as the app decodes it (UTF-8, a space as %20, never +). */
	static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Undoes the %-escapes the app writes into a diagnosis (e.g. % as %25); a + stays a +. */
	static String unescape(String text) {
		if (text.indexOf('%') < 0) {
			return text;
		}
		try {
			return java.net.URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}
}
