// Part of the stand-in for the maker's "mCloud" server (see MCloudServer): the system's settings and
// the crash reports the app uploads.
package mcloud;

import com.google.gson.JsonObject;

class SystemServices {

	static void register(final MCloudServer s) {
		s.service("GET_SYSTEM", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) {
				JsonObject system = new JsonObject();
				system.add("hotline", s.seed.get("hotline"));
				reply.add("result", system);
			}
		});
		s.service("UPLOAD_EXCEPTION", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) {
				s.crashReports.add(info);
			}
		});
	}
}
