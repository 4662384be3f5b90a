// Part of the stand-in for the maker's "mCloud" server (see MCloudServer): what the home screen
// asks for a member besides its readings (MeasureServices) and points (MoneyServices): the push
// messages that could not be delivered. A member keeps them in its own JsonObject: "outbox" (objects
// with "msgCreateDate" and "msgContent", the push format), which other areas add to. A push that
// is still waiting for the member's phone (PeopleServices' queue) was not delivered: asking for the
// failed pushes moves it into the outbox, dated now.
package mcloud;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class HomeServices {

	static void register(final MCloudServer s) {
		s.service("GET_DOCTOR_FAILPUSH", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				JsonObject member = member(s, info, "GET_DOCTOR_FAILPUSH");
				String since = MCloudServer.text(info, "dateTime");
				keepUndelivered(s, member);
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

	/**
	 * Moves the pushes still queued for the member into its outbox. The app keeps a message by its
	 * date (to the second), so each gets a second of its own.
	 */
	private static void keepUndelivered(MCloudServer s, JsonObject member) {
		if (!member.has("outbox")) {
			member.add("outbox", new JsonArray());
		}
		JsonArray outbox = member.getAsJsonArray("outbox");
		long time = System.currentTimeMillis() / 1000 * 1000;
		for (JsonObject msg : MCloudServer.list(outbox)) {
			try {
				time = Math.max(time, DATE.parse(MCloudServer.text(msg, "msgCreateDate")).getTime() + 1000);
			} catch (ParseException e) {
				// not a date of this server: no bearing on the next one
			}
		}
		for (String[] push : PeopleServices.takePushes(s, MCloudServer.text(member, "id"))) {
			JsonObject msg = new JsonObject();
			msg.addProperty("msgCreateDate", DATE.format(new Date(time)));
			msg.addProperty("msgContent", push[1]);
			outbox.add(msg);
			time += 1000;
		}
	}

	private static final SimpleDateFormat DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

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
