// Part of the stand-in for the maker's "mCloud" server (see MCloudServer): what the home screen
// asks for a member besides its readings (MeasureServices) and points (MoneyServices): the push
// messages that could not be delivered. A member keeps them in its own JsonObject: "outbox" (objects
// with "msgCreateDate" and "msgContent", the push format), which other areas add to.
package mcloud;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class HomeServices {

	static void register(final MCloudServer s) {
		s.service("GET_DOCTOR_FAILPUSH", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				JsonObject member = member(s, info, "GET_DOCTOR_FAILPUSH");
				String since = MCloudServer.text(info, "dateTime");
				JsonArray result = new JsonArray();
				if (member.has("outbox")) {
					for (JsonObject msg : MCloudServer.list(member.getAsJsonArray("outbox"))) {
						String date = MCloudServer.text(msg, "msgCreateDate");
						if (date.compareTo(since) > 0) {
							JsonObject row = new JsonObject();
							row.addProperty("msgCreateDate", encode(date));
							row.addProperty("msgContent", encode(MCloudServer.text(msg, "msgContent")));
							result.add(row);
						}
					}
				}
				reply.add("result", result);
			}
		});
	}

	/** The member serviceNo and userSeq name. */
	static JsonObject member(MCloudServer s, JsonObject info, String service) throws MCloudServer.Refused {
		JsonObject member = AccountServices.memberOf(AccountServices.account(s, info, service),
				MCloudServer.text(info, "userSeq"));
		if (member == null) {
			throw new MCloudServer.Refused(service, "userSeq is not found!");
		}
		return member;
	}

	/** Percent-encodes a text as the server does, a space as %20. */
	static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
