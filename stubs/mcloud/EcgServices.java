// Part of the stand-in for the maker's "mCloud" server (see MCloudServer): the ECG recordings a member
// uploads, kept as readings of dataType "0" (MeasureServices.store, which also answers the comments on
// them) with the waveform and its draw parameters; their list, their download, and the doctor's
// reading asked for with the ECG_ANALYSIS item of the member's service packages ("products", which
// only a test's own call adds: see DoctorServices.addProduct). The reading itself is a doctor's.
package mcloud;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class EcgServices {
	/** The readings' dataType of an ECG recording (GET_HEALTH_REPORT's and GET_HISTORY_DATA's "0"). */
	static final String ECG = "0";

	static void register(final MCloudServer s) {
		/** The packs of a chunked upload by user, group and time, until all have come. */
		final Map<String, String[]> packs = new HashMap<String, String[]>();
		MCloudServer.Service upload = new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				String service = MCloudServer.text(reply, "service");
				JsonObject account = account(s, info, service);
				String time = MCloudServer.text(info, "measurementTime");
				if (!time.matches("\\d+")) {
					throw new MCloudServer.Refused(service, "measurementTime is error!");
				}
				String heartData = MCloudServer.text(info, "heartData");
				int packNum = info.has("packNum") ? info.get("packNum").getAsInt() : 1;
				if (packNum > 1) {
					String key = MCloudServer.text(info, "serviceNo") + "_" + MCloudServer.text(info, "userSeq") + "_"
							+ MCloudServer.text(info, "groupNo") + "_" + time;
					String[] parts = packs.get(key);
					if (parts == null || parts.length != packNum) {
						parts = new String[packNum];
						packs.put(key, parts);
					}
					int seq = info.has("packSeq") ? info.get("packSeq").getAsInt() : 0;
					if (seq < 1 || seq > packNum) {
						throw new MCloudServer.Refused(service, "packSeq is error!");
					}
					parts[seq - 1] = heartData;
					StringBuilder whole = new StringBuilder();
					for (String part : parts) {
						if (part == null) {
							return;
						}
						whole.append(part);
					}
					packs.remove(key);
					heartData = whole.toString();
				}
				if (heartData.length() == 0) {
					throw new MCloudServer.Refused(service, "heartData is empty!");
				}
				JsonObject record = recordAt(account, MCloudServer.text(info, "userSeq"), Long.parseLong(time));
				if (record == null) {
					record = MeasureServices.store(s, service, info, ECG, "heartRate", "groupNo", "diagnoseInfo", "heartDrawPro");
					record.addProperty("ifTranslation", "0");
				}
				record.addProperty("heartData", heartData);
			}
		};
		s.service("SEND_ECG_DATA_CH", upload);
		s.service("SEND_ECG_DATA", upload);
		s.service("GET_HEARTLIST", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				JsonObject account = account(s, info, "GET_HEARTLIST");
				long begin = MeasureServices.time(MCloudServer.text(info, "beginDateTime"), false);
				long end = MeasureServices.time(MCloudServer.text(info, "endDateTime"), true);
				List<JsonObject> found = new ArrayList<JsonObject>();
				for (JsonObject record : MeasureServices.readings(account, MCloudServer.text(info, "userSeq"), ECG)) {
					long at = record.get("time").getAsLong();
					if ((begin < 0 || at >= begin) && (end < 0 || at <= end)) {
						found.add(record);
					}
				}
				Collections.reverse(found);
				int max = info.has("maxRecordPer") ? info.get("maxRecordPer").getAsInt() : -1;
				JsonArray list = new JsonArray();
				for (JsonObject record : found) {
					if (max > 0 && list.size() >= max) {
						break;
					}
					JsonObject item = new JsonObject();
					item.add("recordId", record.get("id"));
					item.add("recordSummary", record.get("diagnosis"));
					item.addProperty("serviceNo", MCloudServer.text(account, "serviceNo"));
					item.addProperty("userSeq", record.get("userSeq").getAsInt());
					item.addProperty("sendDateTime", MeasureServices.format(record.get("sendTime").getAsLong()));
					item.addProperty("measurementTime", MeasureServices.format(record.get("time").getAsLong()));
					item.addProperty("diaPropose", MeasureServices.encode(MCloudServer.text(record, "propose")));
					item.add("heartRate", record.get("heartRate"));
					item.add("ifTranslation", record.get("ifTranslation"));
					item.addProperty("reviewResult", MeasureServices.encode(record.get("reviews").toString()));
					list.add(item);
				}
				reply.add("heartList", list);
			}
		});
		s.service("DOWLOAD_HEART", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				JsonObject record = record(account(s, info, "DOWLOAD_HEART"), MCloudServer.text(info, "userSeq"),
						MCloudServer.text(info, "heartRecordId"), "DOWLOAD_HEART");
				reply.add("heartData", record.get("heartData"));
				reply.add("deviceType", record.get("deviceType"));
				try {
					reply.addProperty("heartDrawPro", URLEncoder.encode(MCloudServer.text(record, "heartDrawPro"), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
				reply.add("summary", record.get("diagnosis"));
			}
		});
		s.service("GET_DATASERVICE", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				JsonObject account = account(s, info, "GET_DATASERVICE");
				String time = MCloudServer.text(info, "measurementTime");
				JsonObject record = time.matches("\\d+") ? recordAt(account, MCloudServer.text(info, "userSeq"), Long.parseLong(time)) : null;
				reply.addProperty("isEixst", record == null ? "0" : "1");
				reply.addProperty("dataId", record == null ? "" : MCloudServer.text(record, "id"));
				reply.addProperty("ifTranslation", record == null ? "0" : MCloudServer.text(record, "ifTranslation"));
			}
		});
		s.service("APPLY_TRANSLATION", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				JsonObject member = DoctorServices.member(s, info, "APPLY_TRANSLATION");
				JsonObject record = record(account(s, info, "APPLY_TRANSLATION"), MCloudServer.text(info, "userSeq"),
						MCloudServer.text(info, "id"), "APPLY_TRANSLATION");
				if ("1".equals(MCloudServer.text(record, "ifTranslation"))) {
					throw new MCloudServer.Refused("APPLY_TRANSLATION", "translation is applied!");
				}
				String today = DoctorServices.now();
				for (JsonObject item : MCloudServer.list(DoctorServices.array(member, "products"))) {
					if ("ECG_ANALYSIS".equals(MCloudServer.text(item, "serviceItemCode"))
							&& today.compareTo(MCloudServer.text(item, "serviceItemEndDate")) <= 0
							&& item.get("serviceItemRemain").getAsInt() > 0) {
						item.addProperty("serviceItemRemain", item.get("serviceItemRemain").getAsInt() - 1);
						record.addProperty("ifTranslation", "1");
						return;
					}
				}
				throw new MCloudServer.Refused("APPLY_TRANSLATION", "ECG_ANALYSIS is over!");
			}
		});
	}

	/** The ECG recordings of a member as the server holds them, oldest first. */
	public static List<JsonObject> records(MCloudServer s, String serviceNo, int userSeq) {
		return MeasureServices.readings(s.accounts.get(serviceNo), String.valueOf(userSeq), ECG);
	}

	private static JsonObject account(MCloudServer s, JsonObject info, String service) throws MCloudServer.Refused {
		return DoctorServices.member(s, info, service) == null ? null : AccountServices.account(s, info, service);
	}

	private static JsonObject recordAt(JsonObject account, String userSeq, long measurementTime) {
		for (JsonObject record : MeasureServices.readings(account, userSeq, ECG)) {
			if (record.get("time").getAsLong() == measurementTime) {
				return record;
			}
		}
		return null;
	}

	private static JsonObject record(JsonObject account, String userSeq, String recordId, String service)
			throws MCloudServer.Refused {
		for (JsonObject record : MeasureServices.readings(account, userSeq, ECG)) {
			if (recordId.equals(MCloudServer.text(record, "id"))) {
				return record;
			}
		}
		throw new MCloudServer.Refused(service, "recordId is not found!");
	}
}
