// Part of the stand-in for the maker's "mCloud" server (see MCloudServer): a member's medications
// (GET_DRUG, ADD_DRUG, UPDATE_DRUG) and diet and sports entries (GENE_ADD_HEALTH, GENE_GET_HEALTH).
// Medications are kept in the account's "drugs", entries in its "widgets".
package mcloud;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class MedicationServices {

	static void register(final MCloudServer s) {
		s.service("GET_DRUG", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				JsonObject account = AccountServices.account(s, info, "GET_DRUG");
				String userSeq = MCloudServer.text(info, "userSeq");
				String state = MCloudServer.text(info, "dataState");
				JsonArray drugs = new JsonArray();
				for (JsonObject drug : MCloudServer.list(list(account, "drugs"))) {
					if (userSeq.equals(MCloudServer.text(drug, "userSeq"))
							&& (state.length() == 0 || state.equals(MCloudServer.text(drug, "dataState")))) {
						drugs.add(drug.deepCopy());
					}
				}
				reply.add("drugManage", drugs);
			}
		});
		s.service("ADD_DRUG", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				JsonObject account = AccountServices.account(s, info, "ADD_DRUG");
				String userSeq = MCloudServer.text(info, "userSeq");
				JsonObject member = AccountServices.memberOf(account, userSeq);
				if (member == null) {
					throw new MCloudServer.Refused("ADD_DRUG", "userSeq is not found!");
				}
				if (MCloudServer.text(info, "drugName").length() == 0) {
					throw new MCloudServer.Refused("ADD_DRUG", "drugName is empty!");
				}
				JsonObject drug = new JsonObject();
				String id = MCloudServer.newId();
				drug.addProperty("id", id);
				drug.addProperty("serviceNo", MCloudServer.text(account, "serviceNo"));
				drug.addProperty("userSeq", userSeq);
				drug.addProperty("familyId", MCloudServer.text(member, "id"));
				for (String key : new String[] { "dateServiceType", "drugName", "drugType", "drugPeriodUnit",
						"drugPeriodTime", "dataState", "item1", "item2", "item3", "unit", "drugPeriod",
						"periodCount", "memo" }) {
					drug.addProperty(key, MCloudServer.text(info, key));
				}
				if (MCloudServer.text(drug, "dataState").length() == 0) {
					drug.addProperty("dataState", "0");
				}
				drug.addProperty("showSysName", "");
				drug.add("startDay", day(MCloudServer.text(info, "startDay"), "ADD_DRUG"));
				drug.add("endDay", day(MCloudServer.text(info, "endDay"), "ADD_DRUG"));
				list(account, "drugs").add(drug);
				reply.addProperty("drugId", id);
			}
		});
		s.service("UPDATE_DRUG", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				String id = MCloudServer.text(info, "id");
				for (JsonObject account : s.accounts.values()) {
					for (JsonObject drug : MCloudServer.list(list(account, "drugs"))) {
						if (id.equals(MCloudServer.text(drug, "id"))) {
							JsonObject end = day(MCloudServer.text(info, "endDay"), "UPDATE_DRUG");
							if (end.has("time") && end.get("time").getAsLong()
									<= drug.getAsJsonObject("startDay").get("time").getAsLong()) {
								throw new MCloudServer.Refused("UPDATE_DRUG", "endDay is before startDay!");
							}
							drug.addProperty("dataState", MCloudServer.text(info, "dataState"));
							drug.addProperty("item1", MCloudServer.text(info, "item1"));
							drug.add("endDay", end);
							return;
						}
					}
				}
				throw new MCloudServer.Refused("UPDATE_DRUG", "id is not found!");
			}
		});
		s.service("GENE_ADD_HEALTH", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				JsonObject account = AccountServices.account(s, info, "GENE_ADD_HEALTH");
				String userSeq = MCloudServer.text(info, "userSeq");
				if (AccountServices.memberOf(account, userSeq) == null) {
					throw new MCloudServer.Refused("GENE_ADD_HEALTH", "userSeq is not found!");
				}
				String createDate = MCloudServer.text(info, "date");
				JsonArray widgets = list(account, "widgets");
				for (JsonObject entry : MCloudServer.list(widgets)) {
					if (userSeq.equals(MCloudServer.text(entry, "userSeq"))
							&& createDate.equals(MCloudServer.text(entry, "createDate"))) {
						return;
					}
				}
				JsonObject entry = new JsonObject();
				entry.addProperty("userSeq", userSeq);
				entry.addProperty("type", MCloudServer.text(info, "type"));
				entry.addProperty("item", MCloudServer.text(info, "item"));
				entry.addProperty("data", MCloudServer.text(info, "data"));
				entry.addProperty("dataUnit", MCloudServer.text(info, "dataUnit"));
				entry.addProperty("heat", MCloudServer.text(info, "heat"));
				entry.addProperty("heatUnit", MCloudServer.text(info, "heatUnit"));
				entry.addProperty("recordDate", MCloudServer.text(info, "recordtime"));
				entry.addProperty("createDate", createDate);
				widgets.add(entry);
			}
		});
		s.service("GENE_GET_HEALTH", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				JsonObject account = AccountServices.account(s, info, "GENE_GET_HEALTH");
				String userSeq = MCloudServer.text(info, "userSeq");
				String type = MCloudServer.text(info, "type");
				JsonArray result = new JsonArray();
				for (JsonObject entry : MCloudServer.list(list(account, "widgets"))) {
					if (userSeq.equals(MCloudServer.text(entry, "userSeq"))
							&& (type.length() == 0 || type.equals(MCloudServer.text(entry, "type")))) {
						JsonObject row = new JsonObject();
						row.addProperty("data", MCloudServer.text(entry, "data"));
						row.addProperty("heat", MCloudServer.text(entry, "heat"));
						row.addProperty("type", MCloudServer.text(entry, "type"));
						row.addProperty("recordDate", MoneyServices.encode(MCloudServer.text(entry, "recordDate")));
						row.addProperty("createDate", MoneyServices.encode(MCloudServer.text(entry, "createDate")));
						row.addProperty("item", MoneyServices.encode(MCloudServer.text(entry, "item")));
						result.add(row);
					}
				}
				reply.add("result", result);
			}
		});
	}

	private static JsonArray list(JsonObject account, String key) {
		if (!account.has(key)) {
			account.add(key, new JsonArray());
		}
		return account.getAsJsonArray(key);
	}

	/** A day as the app reads it: {time: epoch ms}; empty for no day. */
	private static JsonObject day(String text, String service) throws MCloudServer.Refused {
		JsonObject day = new JsonObject();
		if (text.length() == 0) {
			return day;
		}
		try {
			day.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime());
		} catch (ParseException e) {
			try {
				day.addProperty("time", new SimpleDateFormat("yyyy-MM-dd").parse(text).getTime());
			} catch (ParseException e2) {
				throw new MCloudServer.Refused(service, "date is error!");
			}
		}
		return day;
	}
}
