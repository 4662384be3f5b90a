// Part of the stand-in for the maker's "mCloud" server (see MCloudServer): the blood lipid and blood
// oxygen uploads. The readings are kept as MeasureServices keeps every reading (dataType 11 blood
// lipid, 2 blood oxygen), so that its charts, history and comments answer them too. An upload of the
// lipid or oximeter screens (the _CH services) earns the member the points a measurement earns
// (MoneyServices.earn); the new total is the reply's backScore.
package mcloud;

import java.io.IOException;

import com.google.gson.JsonObject;

class LipidOxygenServices {

	static void register(final MCloudServer s) {
		s.service("SEND_LIPIDS_CH", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				number(info, "SEND_LIPIDS_CH", "totalCholesterol", "triglycerides", "highDensity", "lowDensity");
				JsonObject reading = MeasureServices.store(s, "SEND_LIPIDS_CH", info, "11", "totalCholesterol",
						"triglycerides", "highDensity", "lowDensity", "sendWay");
				reply.addProperty("backScore", award(s, info, reading));
			}
		});
		s.service("SEND_BLOOD_OXY_CH", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				number(info, "SEND_BLOOD_OXY_CH", "spo2", "pr");
				JsonObject reading = MeasureServices.store(s, "SEND_BLOOD_OXY_CH", info, "2", "spo2", "pr", "sendWay");
				reply.addProperty("backScore", award(s, info, reading));
			}
		});
		s.service("SEND_BLOOD_OXY", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				number(info, "SEND_BLOOD_OXY", "spo2", "pr");
				MeasureServices.store(s, "SEND_BLOOD_OXY", info, "2", "spo2", "pr", "sendWay");
			}
		});
	}

	/** Refuses a reading whose values are missing or not numbers. */
	private static void number(JsonObject info, String service, String... keys) throws MCloudServer.Refused {
		for (String key : keys) {
			try {
				Double.parseDouble(MCloudServer.text(info, key));
			} catch (NumberFormatException e) {
				throw new MCloudServer.Refused(service, key + " is not a number!");
			}
		}
	}

	/** The points the reading earns its member; returns the member's new total. */
	private static String award(MCloudServer s, JsonObject info, JsonObject reading) throws MCloudServer.Refused {
		JsonObject member = AccountServices.memberOf(AccountServices.account(s, info, "SCORE"),
				MCloudServer.text(reading, "userSeq"));
		try {
			return MoneyServices.earn(s, MCloudServer.text(member, "id"), MCloudServer.text(reading, "dataType"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
