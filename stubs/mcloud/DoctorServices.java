// Part of the stand-in for the maker's "mCloud" server (see MCloudServer): family doctors, regions
// and their organisations, call-back requests, online consultations and the user's service packages.
// The doctors and the follow-up limit are provisioned data (seed-doctor.json); the regions are those
// of the service organisations in seed.json. The server holds no service package: only a test's own
// call (addProduct) adds one, and only the maker's back office binds a family doctor (bindDoctor).
package mcloud;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class DoctorServices {
	private static final String DATE = "yyyy-MM-dd HH:mm:ss";

	static void register(final MCloudServer s) throws IOException {
		final JsonObject seed = MCloudServer.load("seed-doctor.json");
		final JsonArray doctors = seed.getAsJsonArray("doctors");
		s.service("GET_REGION_ORGANIZE", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) {
				// region -> orgCode -> the org's doctors; the app reads "org" as JSON object text
				Map<String, JsonObject> regions = new LinkedHashMap<String, JsonObject>();
				for (JsonObject org : MCloudServer.list(s.seed.getAsJsonArray("serviceOrgs"))) {
					String region = MCloudServer.text(org, "region");
					if (!regions.containsKey(region)) {
						regions.put(region, new JsonObject());
					}
					String code = MCloudServer.text(org, "orgCode");
					regions.get(region).add(code, doctorsOf(doctors, "orgId", code));
				}
				JsonArray result = new JsonArray();
				for (Map.Entry<String, JsonObject> region : regions.entrySet()) {
					JsonObject row = new JsonObject();
					row.addProperty("region", region.getKey());
					row.addProperty("org", region.getValue().toString());
					result.add(row);
				}
				reply.add("result", result);
			}
		});
		s.service("GET_RECOMMENDATION_DOCTOR", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				// the doctors of the bound organisation; all doctors while none is bound
				JsonObject account = AccountServices.account(s, info, "GET_RECOMMENDATION_DOCTOR");
				String org = MCloudServer.text(account, "serviceOrgCode");
				reply.add("result", org.length() == 0 ? doctors.deepCopy() : doctorsOf(doctors, "orgId", org));
			}
		});
		s.service("GET_BINDED_FAMILYDOCTOR", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				JsonObject member = member(s, info, "GET_BINDED_FAMILYDOCTOR");
				JsonArray bound = new JsonArray();
				if (member.has("familyDoctors")) {
					for (JsonObject doctor : MCloudServer.list(doctors)) {
						if (member.getAsJsonArray("familyDoctors").contains(doctor.get("id"))) {
							bound.add(doctor.deepCopy());
						}
					}
				}
				reply.add("result", bound);
			}
		});
		s.service("ONLINE_DOCTOR", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				JsonObject member = member(s, info, "ONLINE_DOCTOR");
				if (MCloudServer.text(info, "mobiePhone").length() == 0 || MCloudServer.text(info, "questionDesc").length() == 0) {
					throw new MCloudServer.Refused("ONLINE_DOCTOR", "mobiePhone or questionDesc is empty!");
				}
				JsonObject call = new JsonObject();
				call.add("mobiePhone", info.get("mobiePhone"));
				call.add("questionDesc", info.get("questionDesc"));
				call.addProperty("createDate", now());
				array(member, "doctorCalls").add(call);
			}
		});
		s.service("QUERY_MYSERVICE", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				JsonObject member = member(s, info, "QUERY_MYSERVICE");
				JsonArray items = new JsonArray();
				String today = now();
				for (JsonObject item : MCloudServer.list(array(member, "products"))) {
					if (today.compareTo(MCloudServer.text(item, "serviceItemEndDate")) <= 0) {
						items.add(item.deepCopy());
					}
				}
				reply.addProperty("serviceNo", MCloudServer.text(info, "serviceNo"));
				reply.add("userSProductRes", items);
			}
		});
		s.service("ONLINE_ADVISORY", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				JsonObject member = member(s, info, "ONLINE_ADVISORY");
				String context = MCloudServer.text(info, "context");
				if (context.length() == 0) {
					throw new MCloudServer.Refused("ONLINE_ADVISORY", "context is empty!");
				}
				String id = MCloudServer.text(info, "id");
				JsonObject advisory;
				if (id.length() == 0) {
					// a new consultation spends one of the package's ONLINE_SERVICE consultations
					JsonObject item = product(member, "ONLINE_SERVICE");
					if (item == null || item.get("serviceItemRemain").getAsInt() <= 0) {
						throw new MCloudServer.Refused("ONLINE_ADVISORY", "advisory count is over!");
					}
					item.addProperty("serviceItemRemain", item.get("serviceItemRemain").getAsInt() - 1);
					advisory = new JsonObject();
					advisory.addProperty("id", MCloudServer.newId());
					advisory.addProperty("username", MCloudServer.text(member, "userName"));
					advisory.addProperty("context", context);
					advisory.addProperty("createDate", now());
					advisory.addProperty("status", "0");
					advisory.addProperty("isReply", "0");
					advisory.addProperty("reviewContext", "");
					advisory.addProperty("replyContext", "");
					advisory.addProperty("replyDate", "");
					advisory.addProperty("star", "");
					advisory.addProperty("count", seed.get("followUpLimit").getAsInt());
					advisory.add("records", new JsonArray());
					array(member, "advisories").add(advisory);
				} else {
					advisory = advisory(member, id, "ONLINE_ADVISORY");
					int left = advisory.get("count").getAsInt();
					if ("1".equals(MCloudServer.text(advisory, "status")) || left <= 0) {
						throw new MCloudServer.Refused("ONLINE_ADVISORY", "ask count is over!");
					}
					advisory.addProperty("count", left - 1);
				}
				JsonObject record = new JsonObject();
				record.addProperty("role", "1");
				record.addProperty("roleName", MCloudServer.text(member, "userName"));
				record.addProperty("context", context);
				record.addProperty("createDate", now());
				record.addProperty("count", advisory.get("count").getAsString());
				advisory.getAsJsonArray("records").add(record);
				reply.addProperty("advisoryId", MCloudServer.text(advisory, "id"));
				reply.addProperty("count", advisory.get("count").getAsString());
			}
		});
		s.service("ONLINE_ADVISORY_HISTORY", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				JsonObject member = member(s, info, "ONLINE_ADVISORY_HISTORY");
				String begin = MCloudServer.text(info, "beginDateTime");
				JsonArray rows = new JsonArray();
				for (JsonObject advisory : MCloudServer.list(array(member, "advisories"))) {
					if (begin.compareTo(MCloudServer.text(advisory, "createDate")) <= 0) {
						JsonObject row = advisory.deepCopy();
						row.remove("records");
						row.addProperty("count", advisory.get("count").getAsString());
						rows.add(row);
					}
				}
				reply.add("advisoryInfos", rows);
			}
		});
		s.service("ONLINE_ADVISORY_RECORD", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				JsonObject member = member(s, info, "ONLINE_ADVISORY_RECORD");
				JsonObject advisory = advisory(member, MCloudServer.text(info, "id"), "ONLINE_ADVISORY_RECORD");
				reply.add("advisoryRecordInfos", advisory.getAsJsonArray("records").deepCopy());
			}
		});
		s.service("ONLINE_ADVISORY_CLOSE", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				JsonObject member = member(s, info, "ONLINE_ADVISORY_CLOSE");
				advisory(member, MCloudServer.text(info, "id"), "ONLINE_ADVISORY_CLOSE").addProperty("status", "1");
			}
		});
		s.service("ONLINE_ADVISORY_REVIEW", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				JsonObject member = member(s, info, "ONLINE_ADVISORY_REVIEW");
				JsonObject advisory = advisory(member, MCloudServer.text(info, "advisoryId"), "ONLINE_ADVISORY_REVIEW");
				advisory.addProperty("reviewContext", MCloudServer.text(info, "context"));
				advisory.addProperty("star", MCloudServer.text(info, "star"));
			}
		});
	}

	/** Adds a bought service package item to a member, as the maker's billing would. */
	public static void addProduct(MCloudServer s, String serviceNo, int userSeq, String code, String name, int total) {
		JsonObject member = AccountServices.memberOf(s.accounts.get(serviceNo), String.valueOf(userSeq));
		JsonObject item = new JsonObject();
		item.addProperty("id", MCloudServer.newId());
		item.addProperty("userSProductId", MCloudServer.newId());
		item.addProperty("userNo", String.valueOf(userSeq));
		item.addProperty("serviceNo", serviceNo);
		item.addProperty("serviceItemCode", code);
		item.addProperty("serviceItemName", name);
		item.addProperty("serviceItemBeginDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 00:00:00");
		item.addProperty("serviceItemEndDate", (Integer.parseInt(new SimpleDateFormat("yyyy").format(new Date())) + 1)
				+ new SimpleDateFormat("-MM-dd").format(new Date()) + " 23:59:59");
		item.addProperty("serviceItemTotal", total);
		item.addProperty("serviceItemRemain", total);
		array(member, "products").add(item);
	}

	/** Binds a family doctor to a member, as the maker's back office would. */
	public static void bindDoctor(MCloudServer s, String serviceNo, int userSeq, String doctorId) {
		array(AccountServices.memberOf(s.accounts.get(serviceNo), String.valueOf(userSeq)), "familyDoctors").add(doctorId);
	}

	/** A consultation of a member as the server holds it (with its "records"), or null. */
	public static JsonObject advisory(MCloudServer s, String serviceNo, int userSeq, int index) {
		JsonArray list = array(AccountServices.memberOf(s.accounts.get(serviceNo), String.valueOf(userSeq)), "advisories");
		return index < list.size() ? list.get(index).getAsJsonObject() : null;
	}

	/** The call-back requests a member sent (ONLINE_DOCTOR). */
	public static JsonArray doctorCalls(MCloudServer s, String serviceNo, int userSeq) {
		return array(AccountServices.memberOf(s.accounts.get(serviceNo), String.valueOf(userSeq)), "doctorCalls");
	}

	static JsonObject member(MCloudServer s, JsonObject info, String service) throws MCloudServer.Refused {
		JsonObject member = AccountServices.memberOf(AccountServices.account(s, info, service), MCloudServer.text(info, "userSeq"));
		if (member == null) {
			throw new MCloudServer.Refused(service, "userSeq is not found!");
		}
		return member;
	}

	private static JsonObject advisory(JsonObject member, String id, String service) throws MCloudServer.Refused {
		for (JsonObject advisory : MCloudServer.list(array(member, "advisories"))) {
			if (id.equals(MCloudServer.text(advisory, "id"))) {
				return advisory;
			}
		}
		throw new MCloudServer.Refused(service, "advisory is not found!");
	}

	private static JsonObject product(JsonObject member, String code) {
		String today = now();
		for (JsonObject item : MCloudServer.list(array(member, "products"))) {
			if (code.equals(MCloudServer.text(item, "serviceItemCode"))
					&& today.compareTo(MCloudServer.text(item, "serviceItemEndDate")) <= 0) {
				return item;
			}
		}
		return null;
	}

	private static JsonArray doctorsOf(JsonArray doctors, String key, String value) {
		JsonArray found = new JsonArray();
		for (JsonObject doctor : MCloudServer.list(doctors)) {
			if (value.equals(MCloudServer.text(doctor, key))) {
				found.add(doctor.deepCopy());
			}
		}
		return found;
	}

	static JsonArray array(JsonObject o, String key) {
		if (!o.has(key)) {
			o.add(key, new JsonArray());
		}
		return o.getAsJsonArray(key);
	}

	static String now() {
		return new SimpleDateFormat(DATE).format(new Date());
	}
}
