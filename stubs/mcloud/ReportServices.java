// Part of the stand-in for the maker's "mCloud" server (see MCloudServer): BMI and WHR readings,
// kept as readings of dataType "7" and "12" (MeasureServices.store, which also answers the comments
// on them), the doctors' reports on readings, the health-report and physical-exam documents, and the
// medical archives of the exam kiosks. A member's other data is kept in the account under
// "reportData" by userSeq.
// Reports and documents come from doctors and clinics: only a test's own call (addReport,
// addHealthReport, addExamReport) adds one, and the server serves the documents' files it keeps.
// The medical archives of an ID card number are provisioned data in seed-report.json.
package mcloud;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ReportServices {
	private static final String TIME = "yyyy-MM-dd HH:mm:ss";

	static void register(final MCloudServer s) {
		final JsonObject seed;
		try {
			seed = MCloudServer.load("seed-report.json");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		s.service("SEND_BMI", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				data(s, info, "SEND_BMI");
				double height = number(info, "height", 300, "SEND_BMI");
				double weight = number(info, "weight", 1000, "SEND_BMI");
				double bmi = Math.round(weight / (height / 100) / (height / 100) * 10) / 10.0;
				JsonObject reading = MeasureServices.store(s, "SEND_BMI", info, "7", "height", "weight", "sendWay");
				reading.addProperty("bmi", String.valueOf(bmi));
				JsonObject member = AccountServices.memberOf(AccountServices.account(s, info, "SEND_BMI"),
						MCloudServer.text(info, "userSeq"));
				member.addProperty("height", MCloudServer.text(info, "height"));
				member.addProperty("weight", MCloudServer.text(info, "weight"));
				reply.addProperty("id", MCloudServer.text(reading, "id"));
				reply.addProperty("bmi", MCloudServer.text(reading, "bmi"));
			}
		});
		s.service("GET_BMI", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				data(s, info, "GET_BMI");
				java.util.List<JsonObject> readings = MeasureServices.readings(AccountServices.account(s, info, "GET_BMI"),
						MCloudServer.text(info, "userSeq"), "7");
				java.util.Collections.reverse(readings);
				JsonArray bmis = new JsonArray();
				for (JsonObject reading : readings) {
					String time = MeasureServices.format(reading.get("time").getAsLong());
					if (inRange(time, info, "beginDateTime", "endDateTime")) {
						JsonObject sent = new JsonObject();
						for (String key : new String[] { "id", "bmi", "height", "weight", "propose", "sendWay" }) {
							sent.addProperty(key, MCloudServer.text(reading, key));
						}
						sent.addProperty("measurementTime", time);
						sent.addProperty("reviewResult", MeasureServices.encode(reading.get("reviews").toString()));
						bmis.add(sent);
					}
				}
				reply.add("bmis", bmis);
			}
		});
		// WHRActivity's upload of a reading; the app names no service for it: SEND_WHR is named after SEND_BMI.
		s.service("SEND_WHR", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				data(s, info, "SEND_WHR");
				double waist = number(info, "waist", 300, "SEND_WHR");
				double hip = number(info, "hip", 300, "SEND_WHR");
				JsonObject reading = MeasureServices.store(s, "SEND_WHR", info, "12", "waist", "hip", "sendWay");
				reading.addProperty("whr", String.valueOf(Math.round(waist / hip * 100) / 100.0));
				reply.addProperty("id", MCloudServer.text(reading, "id"));
				reply.addProperty("whr", MCloudServer.text(reading, "whr"));
				reply.addProperty("propose", MCloudServer.text(reading, "propose"));
			}
		});
		s.service("GET_HEALTH_REPORT", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				String dataType = MCloudServer.text(info, "dataType");
				JsonArray reports = new JsonArray();
				for (JsonObject report : newestFirst(data(s, info, "GET_HEALTH_REPORT").getAsJsonArray("reports"))) {
					if ((dataType.length() == 0 || dataType.equals(MCloudServer.text(report, "dataType")))
							&& inRange(MCloudServer.text(report, "sendDateTime"), info, "beginDateTime", "endDateTime")) {
						JsonObject sent = report.deepCopy();
						sent.addProperty("sendDateTime", encode(MCloudServer.text(report, "sendDateTime")));
						sent.addProperty("reportDateTime", encode(MCloudServer.text(report, "reportDateTime")));
						sent.addProperty("diagnosis", encode(MCloudServer.text(report, "diagnosis")));
						sent.addProperty("propose", encode(MCloudServer.text(report, "propose")));
						reports.add(sent);
					}
				}
				reply.add("reports", reports);
			}
		});
		s.service("GENE_DOWNLOAD_HEALTHGUIDE", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				JsonArray result = new JsonArray();
				for (JsonObject doc : newestFirst(data(s, info, "GENE_DOWNLOAD_HEALTHGUIDE").getAsJsonArray("healthReports"))) {
					if (MCloudServer.text(doc, "type").equals(MCloudServer.text(info, "type"))) {
						JsonObject sent = new JsonObject();
						sent.addProperty("id", MCloudServer.text(doc, "id"));
						sent.addProperty("path", encode(MCloudServer.text(doc, "path")));
						sent.addProperty("startTime", encode(MCloudServer.text(doc, "startTime")));
						sent.addProperty("endTime", encode(MCloudServer.text(doc, "endTime")));
						result.add(sent);
					}
				}
				if (result.size() > 0) {
					reply.addProperty("downUrl", MCloudServer.text(result.get(0).getAsJsonObject(), "path"));
				}
				reply.add("result", result);
			}
		});
		s.service("GET_HEALTHREPORT_HISTORY", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				int max = MCloudServer.text(info, "maxNumber").matches("\\d+") ? Integer.parseInt(MCloudServer.text(info, "maxNumber")) : 50;
				JsonArray result = new JsonArray();
				for (JsonObject doc : newestFirst(data(s, info, "GET_HEALTHREPORT_HISTORY").getAsJsonArray("examReports"))) {
					if (result.size() < max) {
						JsonObject sent = new JsonObject();
						sent.addProperty("path", encode(MCloudServer.text(doc, "path")));
						sent.addProperty("date", encode(MCloudServer.text(doc, "date")));
						result.add(sent);
					}
				}
				reply.add("result", result);
			}
		});
		s.service("GET_PERSON_HISTORY", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				String idCard = MCloudServer.text(info, "idCard");
				if (idCard.length() == 0) {
					throw new MCloudServer.Refused("GET_PERSON_HISTORY", "idCard is null!");
				}
				JsonArray result = new JsonArray();
				JsonElement archives = seed.getAsJsonObject("archives").get(idCard);
				if (archives != null) {
					for (JsonObject entry : MCloudServer.list(archives.getAsJsonArray())) {
						JsonObject sent = new JsonObject();
						sent.addProperty("id", MCloudServer.text(entry, "id"));
						sent.addProperty("jugeResult", encode(MCloudServer.text(entry, "jugeResult")));
						sent.addProperty("doctor", entry.get("doctor").toString());
						sent.addProperty("dataURL", MCloudServer.text(entry, "dataURL"));
						sent.addProperty("date", MCloudServer.text(entry, "date"));
						sent.addProperty("address", encode(MCloudServer.text(entry, "address")));
						sent.addProperty("dataDes", encode(entry.get("dataDes").toString()));
						sent.addProperty("showSysName", MCloudServer.text(entry, "showSysName"));
						sent.addProperty("detailPageURL", MCloudServer.text(entry, "detailPageURL"));
						result.add(sent);
					}
				}
				reply.add("result", result);
			}
		});
		// The newest comments (USER_FRIEND_DATAREVIEW) on a member's readings, each with its reading,
		// as NewCommentActivity's MessageCommentListParser reads them. The app names no service for
		// this list: the name is the stand-in's own.
		s.service("USER_DATAREVIEW_LIST", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				data(s, info, "USER_DATAREVIEW_LIST");
				JsonObject account = AccountServices.account(s, info, "USER_DATAREVIEW_LIST");
				JsonArray result = new JsonArray();
				for (JsonObject reading : MeasureServices.readings(account, MCloudServer.text(info, "userSeq"), "")) {
					for (JsonObject review : MCloudServer.list(reading.getAsJsonArray("reviews"))) {
						JsonObject row = new JsonObject();
						row.addProperty("image", "");
						row.addProperty("userName", encode(MCloudServer.text(review, "name")));
						row.addProperty("context", encode(MCloudServer.text(review, "context")));
						row.addProperty("deviewTime", encode(MCloudServer.text(review, "createTime")));
						row.addProperty("dateType", MCloudServer.text(reading, "dataType"));
						for (String key : MeasureServices.VALUES) {
							row.addProperty(key, MCloudServer.text(reading, key));
						}
						row.addProperty("hips", MCloudServer.text(reading, "hip"));
						result.add(row);
					}
				}
				reply.add("result", result);
			}
		});
	}

	/** A doctor's report on a member's reading, as the doctors' side of the server would add it. */
	public static synchronized void addReport(MCloudServer s, String serviceNo, String userSeq, String dataType,
			String sendDateTime, String diagnosis, String propose) throws Exception {
		JsonObject report = new JsonObject();
		report.addProperty("reportId", MCloudServer.newId());
		report.addProperty("resType", "0");
		report.addProperty("dataType", dataType);
		report.addProperty("sendDateTime", sendDateTime);
		report.addProperty("reportDateTime", new SimpleDateFormat(TIME, Locale.CHINA).format(new Date()));
		report.addProperty("diagnosis", diagnosis);
		report.addProperty("propose", propose);
		synchronized (s) {
			data(s, member(serviceNo, userSeq), "addReport").getAsJsonArray("reports").add(report);
		}
	}

	/** A health-report PDF (type "2") or gene plan (type "1") of a member, as a clinic uploads it. */
	public static synchronized void addHealthReport(MCloudServer s, String serviceNo, String userSeq, String type,
			String startTime, String endTime, byte[] pdf) throws Exception {
		JsonObject doc = new JsonObject();
		doc.addProperty("id", MCloudServer.newId());
		doc.addProperty("type", type);
		doc.addProperty("startTime", startTime);
		doc.addProperty("endTime", endTime);
		doc.addProperty("path", store(s, MCloudServer.text(doc, "id") + ".pdf", pdf));
		synchronized (s) {
			data(s, member(serviceNo, userSeq), "addHealthReport").getAsJsonArray("healthReports").add(doc);
		}
	}

	/** A physical-exam report image of a member, as a clinic uploads it. */
	public static synchronized void addExamReport(MCloudServer s, String serviceNo, String userSeq, String date,
			byte[] image) throws Exception {
		JsonObject doc = new JsonObject();
		doc.addProperty("date", date);
		doc.addProperty("path", store(s, MCloudServer.newId() + ".jpg", image));
		synchronized (s) {
			data(s, member(serviceNo, userSeq), "addExamReport").getAsJsonArray("examReports").add(doc);
		}
	}

	private static JsonObject member(String serviceNo, String userSeq) {
		JsonObject info = new JsonObject();
		info.addProperty("serviceNo", serviceNo);
		info.addProperty("userSeq", userSeq);
		return info;
	}

	/** The member's report data (created empty on first use); the member must exist. */
	private static JsonObject data(MCloudServer s, JsonObject info, String service) throws MCloudServer.Refused {
		JsonObject account = AccountServices.account(s, info, service);
		String userSeq = MCloudServer.text(info, "userSeq");
		if (AccountServices.memberOf(account, userSeq) == null) {
			throw new MCloudServer.Refused(service, "userSeq is not found!");
		}
		if (!account.has("reportData")) {
			account.add("reportData", new JsonObject());
		}
		JsonObject all = account.getAsJsonObject("reportData");
		if (!all.has(userSeq)) {
			JsonObject data = new JsonObject();
			for (String key : new String[] { "reports", "healthReports", "examReports" }) {
				data.add(key, new JsonArray());
			}
			all.add(userSeq, data);
		}
		return all.getAsJsonObject(userSeq);
	}

	private static double number(JsonObject info, String key, double below, String service) throws MCloudServer.Refused {
		double value;
		try {
			value = Double.parseDouble(MCloudServer.text(info, key));
		} catch (NumberFormatException e) {
			throw new MCloudServer.Refused(service, key + " is error!");
		}
		if (value <= 0 || value >= below) {
			throw new MCloudServer.Refused(service, key + " is error!");
		}
		return value;
	}

	/** The items in reverse order of adding: the newest first. */
	private static java.util.List<JsonObject> newestFirst(JsonArray array) {
		java.util.List<JsonObject> list = MCloudServer.list(array);
		java.util.Collections.reverse(list);
		return list;
	}

	/** Whether a yyyy-MM-dd HH:mm:ss time lies within the request's epoch-millisecond bounds (empty: open). */
	private static boolean inRange(String time, JsonObject info, String beginKey, String endKey) {
		long t;
		try {
			t = new SimpleDateFormat(TIME, Locale.CHINA).parse(time).getTime();
		} catch (ParseException e) {
			return false;
		}
		String begin = MCloudServer.text(info, beginKey);
		String end = MCloudServer.text(info, endKey);
		return (!begin.matches("\\d+") || t >= Long.parseLong(begin)) && (!end.matches("\\d+") || t < Long.parseLong(end));
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Keeps a file and returns the address it is served at. */
	private static String store(MCloudServer s, String name, byte[] content) {
		s.files.put("/files/" + name, content);
		return s.url() + "/files/" + name;
	}
}
