// Part of the stand-in for the maker's "mCloud" server (see MCloudServer): people. Finding a user by
// phone, the personal centre (a member, the account's family, friends, family doctors and latest
// readings), friend requests and friendships (kept on the member JsonObjects: "friends" holds the
// friends' ids), chat one-to-one and in groups, and the member's disease history (the diseaseInfo
// USER_ALTER stores). A message the server keeps for a user (a friend request, a chat message) is
// queued as a JPush custom message in the layout serving/MessageReceiver reads; takePushes hands
// them to whoever delivers them (JPushInterface.deliver, as the push service would).
package mcloud;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class PeopleServices {
	/** Per server: "requests", "groups", "chats" and "pushes" (arrays of JsonObjects). */
	private static final Map<MCloudServer, JsonObject> DATA = new WeakHashMap<MCloudServer, JsonObject>();

	private static final String[] MEMBER_KEYS = { "userServiceNo", "userSeq", "userName", "sex", "year", "famillyTerm",
			"memo", "height", "weight", "mobiePhone", "birthDate", "haveBloodSugar", "haveBloodPress", "haveHeart",
			"haveCore", "status", "id", "picturePath" };
	private static final String[] DOCTOR_KEYS = { "id", "realName", "deptId", "orgId", "phone", "year", "sex", "rank",
			"evaluate", "evaluateRate", "reDesc" };
	private static final String[] DATA_KEYS = { "id", "bmi", "userId", "height", "weight", "dateType", "ifException",
			"high", "low", "pulse", "spo2", "pr", "sugar", "inputPeriod", "heartRate", "heartData", "deviceType",
			"sendDateTime", "cholestero", "uric", "measurementTime", "ifTranslation", "diagnosis", "triglycerides",
			"totalCholesterol", "highDensity", "lowDensity" };

	static void register(final MCloudServer s) throws IOException {
		final JsonArray doctors = MCloudServer.load("seed-doctor.json").getAsJsonArray("doctors");
		final JsonObject data = new JsonObject();
		for (String key : new String[] { "requests", "groups", "chats", "pushes" }) {
			data.add(key, new JsonArray());
		}
		DATA.put(s, data);
		s.service("GET_USERINFO", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) {
				String phone = MCloudServer.text(info, "phone");
				for (JsonObject member : members(s)) {
					if (phone.length() > 0 && phone.equals(MCloudServer.text(member, "mobiePhone"))
							&& "1".equals(MCloudServer.text(member, "status"))) {
						JsonObject result = new JsonObject();
						result.addProperty("id", MCloudServer.text(member, "id"));
						result.addProperty("realName", encode(MCloudServer.text(member, "userName")));
						result.addProperty("type", "1");
						result.addProperty("image", encode(MCloudServer.text(member, "picturePath")));
						reply.add("result", result);
						return;
					}
				}
				reply.addProperty("result", "null");
			}
		});
		s.service("USER_FRIEND_INFO", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				reply.add("familyResult", familyResult(s, doctors, subject(s, info, "USER_FRIEND_INFO"), true));
			}
		});
		s.service("USER_FRIEND_LIST", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				reply.add("familyResult", familyResult(s, doctors, subject(s, info, "USER_FRIEND_LIST"), false));
			}
		});
		s.service("USER_FRIEND_MESSAGE", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) {
				String userId = MCloudServer.text(info, "userId");
				JsonArray result = new JsonArray();
				for (JsonObject request : MCloudServer.list(data.getAsJsonArray("requests"))) {
					if (userId.equals(MCloudServer.text(request, "toId"))) {
						result.add(request.deepCopy());
					}
				}
				reply.add("result", result);
			}
		});
		s.service("USER_FRIEND_CHOOSE", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				String userId = MCloudServer.text(info, "userId");
				String toId = MCloudServer.text(info, "toId");
				String type = MCloudServer.text(info, "type");
				JsonObject me = existing(s, userId, "USER_FRIEND_CHOOSE");
				JsonObject other = existing(s, toId, "USER_FRIEND_CHOOSE");
				if ("1".equals(type)) {
					request(s, userId, toId, "");
					return;
				}
				// "2" accepts, "3" refuses the request toId sent to userId
				JsonObject request = null;
				for (JsonObject r : MCloudServer.list(data.getAsJsonArray("requests"))) {
					if (userId.equals(MCloudServer.text(r, "toId")) && toId.equals(MCloudServer.text(r, "fromId"))) {
						request = r;
					}
				}
				if (request == null || !("2".equals(type) || "3".equals(type))) {
					throw new MCloudServer.Refused("USER_FRIEND_CHOOSE", "request is not found!");
				}
				remove(data.getAsJsonArray("requests"), request);
				if ("2".equals(type)) {
					addFriend(me, toId);
					addFriend(other, userId);
				}
			}
		});
		s.service("USER_FRIEND_SEND", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				String sendId = MCloudServer.text(info, "sendId");
				String receiveId = MCloudServer.text(info, "receiveId");
				JsonObject sender = existing(s, sendId, "USER_FRIEND_SEND");
				JsonObject receiver = existing(s, receiveId, "USER_FRIEND_SEND");
				String context = MCloudServer.text(info, "context");
				if (context.length() == 0) {
					throw new MCloudServer.Refused("USER_FRIEND_SEND", "context is empty!");
				}
				JsonObject chat = chat(data, sender, receiveId, "", context);
				push(data, receiveId, MCloudServer.text(chat, "sendName"), context + "^6^1^^"
						+ MCloudServer.text(receiver, "userSeq") + "^" + sendId + "^" + receiveId + "^^"
						+ MCloudServer.text(chat, "sendTime"));
			}
		});
		s.service("USER_FRIEND_GROUPSEND", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				String userId = MCloudServer.text(info, "userId");
				JsonObject sender = existing(s, userId, "USER_FRIEND_GROUPSEND");
				JsonObject group = group(data, MCloudServer.text(info, "groupId"), "USER_FRIEND_GROUPSEND");
				if (!group.getAsJsonArray("members").contains(new JsonPrimitive(userId))) {
					throw new MCloudServer.Refused("USER_FRIEND_GROUPSEND", "userId is not in the group!");
				}
				String context = MCloudServer.text(info, "context");
				if (context.length() == 0) {
					throw new MCloudServer.Refused("USER_FRIEND_GROUPSEND", "context is empty!");
				}
				String groupId = MCloudServer.text(group, "id");
				JsonObject chat = chat(data, sender, "", groupId, context);
				for (JsonElement e : group.getAsJsonArray("members")) {
					String to = e.getAsString();
					JsonObject receiver = member(s, to);
					if (!to.equals(userId) && receiver != null) {
						push(data, to, MCloudServer.text(group, "title"), context + "^6^3^^"
								+ MCloudServer.text(receiver, "userSeq") + "^" + userId + "^" + to + "^" + groupId + "^"
								+ MCloudServer.text(chat, "sendTime"));
					}
				}
			}
		});
		s.service("USER_FRIEND_CHATHISTORY", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) {
				String userId = MCloudServer.text(info, "userId");
				String familyId = MCloudServer.text(info, "familyId");
				String groupId = MCloudServer.text(info, "groupId");
				String after = MCloudServer.text(info, "sendTime");
				JsonArray result = new JsonArray();
				for (JsonObject chat : MCloudServer.list(data.getAsJsonArray("chats"))) {
					String from = MCloudServer.text(chat, "sendId");
					String to = MCloudServer.text(chat, "receiveId");
					boolean ours = groupId.length() > 0 ? groupId.equals(MCloudServer.text(chat, "groupId"))
							: MCloudServer.text(chat, "groupId").length() == 0
									&& (from.equals(userId) && to.equals(familyId) || from.equals(familyId) && to.equals(userId));
					if (ours && MCloudServer.text(chat, "sendTime").compareTo(after) > 0) {
						JsonObject row = new JsonObject();
						for (String key : new String[] { "sendName", "context", "sendTime", "sendId", "picturePath" }) {
							row.addProperty(key, encode(MCloudServer.text(chat, key)));
						}
						result.add(row);
					}
				}
				reply.add("result", result);
			}
		});
		s.service("USER_FRIEND_GROUPMANAGER", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				String userId = MCloudServer.text(info, "userId");
				existing(s, userId, "USER_FRIEND_GROUPMANAGER");
				if ("4".equals(MCloudServer.text(info, "type"))) {
					JsonObject group = group(data, MCloudServer.text(info, "groupId"), "USER_FRIEND_GROUPMANAGER");
					if (!userId.equals(MCloudServer.text(group, "ownerId"))) {
						throw new MCloudServer.Refused("USER_FRIEND_GROUPMANAGER", "userId is not the owner!");
					}
					remove(data.getAsJsonArray("groups"), group);
					return;
				}
				String title = MCloudServer.text(info, "title");
				if (title.length() == 0) {
					throw new MCloudServer.Refused("USER_FRIEND_GROUPMANAGER", "title is empty!");
				}
				JsonObject group = new JsonObject();
				group.addProperty("id", MCloudServer.newId());
				group.addProperty("title", title);
				group.addProperty("ownerId", userId);
				JsonArray members = new JsonArray();
				members.add(userId);
				group.add("members", members);
				addMembers(s, group, MCloudServer.text(info, "groupMemberId"), "USER_FRIEND_GROUPMANAGER");
				data.getAsJsonArray("groups").add(group);
				reply.addProperty("groupId", MCloudServer.text(group, "id"));
			}
		});
		s.service("USER_FRIEND_GROUPMEMBER", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				JsonObject group = group(data, MCloudServer.text(info, "groupId"), "USER_FRIEND_GROUPMEMBER");
				String userId = MCloudServer.text(info, "userId");
				if (!group.getAsJsonArray("members").contains(new JsonPrimitive(userId))) {
					throw new MCloudServer.Refused("USER_FRIEND_GROUPMEMBER", "userId is not in the group!");
				}
				String ids = MCloudServer.text(info, "groupMemberId");
				if ("2".equals(MCloudServer.text(info, "type"))) {
					if (!userId.equals(MCloudServer.text(group, "ownerId"))) {
						throw new MCloudServer.Refused("USER_FRIEND_GROUPMEMBER", "userId is not the owner!");
					}
					for (String id : ids.split(",")) {
						group.getAsJsonArray("members").remove(new JsonPrimitive(id.split(":")[0].trim()));
					}
				} else {
					addMembers(s, group, ids, "USER_FRIEND_GROUPMEMBER");
				}
			}
		});
		s.service("USER_FRIEND_GROUPMEMBER_LIST", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				JsonObject group = group(data, MCloudServer.text(info, "groupId"), "USER_FRIEND_GROUPMEMBER_LIST");
				if (!group.getAsJsonArray("members").contains(new JsonPrimitive(MCloudServer.text(info, "userId")))) {
					throw new MCloudServer.Refused("USER_FRIEND_GROUPMEMBER_LIST", "userId is not in the group!");
				}
				JsonArray result = new JsonArray();
				for (JsonElement e : group.getAsJsonArray("members")) {
					JsonObject m = member(s, e.getAsString());
					if (m != null) {
						JsonObject row = new JsonObject();
						row.addProperty("id", e.getAsString());
						row.addProperty("userId", e.getAsString());
						row.addProperty("realName", encode(MCloudServer.text(m, "userName")));
						row.addProperty("images", encode(MCloudServer.text(m, "picturePath")));
						row.addProperty("sex", MCloudServer.text(m, "sex"));
						row.addProperty("year", MCloudServer.text(m, "year"));
						row.addProperty("type", "1");
						result.add(row);
					}
				}
				reply.add("result", result);
			}
		});
		s.service("USER_FRIEND_QUIT", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				JsonObject group = group(data, MCloudServer.text(info, "groupId"), "USER_FRIEND_QUIT");
				if (!group.getAsJsonArray("members").remove(new JsonPrimitive(MCloudServer.text(info, "userId")))) {
					throw new MCloudServer.Refused("USER_FRIEND_QUIT", "userId is not in the group!");
				}
			}
		});
		s.service("GET_DISEASE_HISTORY", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				JsonObject member = existing(s, MCloudServer.text(info, "userId"), "GET_DISEASE_HISTORY");
				JsonArray result = new JsonArray();
				for (String[] row : diseases(MCloudServer.text(member, "diseaseInfo"))) {
					JsonObject o = new JsonObject();
					o.addProperty("historyType", row[0]);
					o.addProperty("diseaseName", encode(row[1]));
					o.addProperty("diseaseCode", encode(row[1]));
					result.add(o);
				}
				reply.add("result", result);
			}
		});
	}

	/**
	 * A friend request from fromId to toId with a note, as a user of another phone sends it: kept
	 * until toId answers (USER_FRIEND_CHOOSE) and pushed to toId (message type 8). The app reads
	 * every field of that push up to the note, so a request without one carries a plain note.
	 */
	public static void requestFriend(MCloudServer s, String fromId, String toId, String note) {
		try {
			request(s, fromId, toId, note);
		} catch (MCloudServer.Refused e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	private static void request(MCloudServer s, String fromId, String toId, String note) throws MCloudServer.Refused {
		JsonObject data = DATA.get(s);
		JsonObject from = existing(s, fromId, "USER_FRIEND_CHOOSE");
		JsonObject to = existing(s, toId, "USER_FRIEND_CHOOSE");
		if (fromId.equals(toId) || from.has("friends") && from.getAsJsonArray("friends").contains(new JsonPrimitive(toId))) {
			throw new MCloudServer.Refused("USER_FRIEND_CHOOSE", "toId Is Friend!");
		}
		JsonObject request = new JsonObject();
		request.addProperty("id", MCloudServer.newId());
		request.addProperty("toId", toId);
		request.addProperty("fromId", fromId);
		request.addProperty("name", MCloudServer.text(from, "userName"));
		data.getAsJsonArray("requests").add(request);
		push(data, toId, "好友申请", MCloudServer.text(from, "userName") + "^8^" + MCloudServer.text(request, "id") + "^"
				+ MCloudServer.text(to, "userSeq") + "^" + fromId + "^" + toId + "^" + (note.isEmpty() ? "请求添加您为好友" : note) + "^"
				+ MCloudServer.text(from, "picturePath"));
	}

	/** Takes the pushes kept for a user: each {title, message}, oldest first. */
	public static List<String[]> takePushes(MCloudServer s, String userId) {
		List<String[]> taken = new ArrayList<String[]>();
		JsonArray pushes = DATA.get(s).getAsJsonArray("pushes");
		for (JsonObject push : MCloudServer.list(pushes)) {
			if (userId.equals(MCloudServer.text(push, "to"))) {
				taken.add(new String[] { MCloudServer.text(push, "title"), MCloudServer.text(push, "message") });
				remove(pushes, push);
			}
		}
		return taken;
	}

	/** The ids of a member's friends (by member id). */
	public static List<String> friendsOf(MCloudServer s, String userId) {
		List<String> ids = new ArrayList<String>();
		JsonObject member = member(s, userId);
		if (member != null && member.has("friends")) {
			for (JsonElement e : member.getAsJsonArray("friends")) {
				ids.add(e.getAsString());
			}
		}
		return ids;
	}

	/** Queues a push for the member to, as this area's services queue theirs. */
	static void push(MCloudServer s, String to, String title, String message) {
		push(DATA.get(s), to, title, message);
	}

	private static void push(JsonObject data, String to, String title, String message) {
		JsonObject push = new JsonObject();
		push.addProperty("to", to);
		push.addProperty("title", title);
		push.addProperty("message", message);
		data.getAsJsonArray("pushes").add(push);
	}

	private static JsonObject chat(JsonObject data, JsonObject sender, String receiveId, String groupId, String context) {
		// the app asks for what is newer than the last sendTime it holds (to the second): each
		// message gets a second of its own
		long time = System.currentTimeMillis() / 1000 * 1000;
		JsonArray chats = data.getAsJsonArray("chats");
		if (chats.size() > 0) {
			time = Math.max(time, chats.get(chats.size() - 1).getAsJsonObject().get("time").getAsLong() + 1000);
		}
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
		JsonObject chat = new JsonObject();
		chat.addProperty("time", time);
		chat.addProperty("sendId", MCloudServer.text(sender, "id"));
		chat.addProperty("sendName", MCloudServer.text(sender, "userName"));
		chat.addProperty("picturePath", MCloudServer.text(sender, "picturePath"));
		chat.addProperty("receiveId", receiveId);
		chat.addProperty("groupId", groupId);
		chat.addProperty("context", context);
		chat.addProperty("sendTime", now);
		data.getAsJsonArray("chats").add(chat);
		return chat;
	}

	/** Adds the members named "id:userType,id:userType" (or "id,id") who exist and are not in yet. */
	private static void addMembers(MCloudServer s, JsonObject group, String ids, String service) throws MCloudServer.Refused {
		JsonArray members = group.getAsJsonArray("members");
		for (String item : ids.split(",")) {
			String id = item.split(":")[0].trim();
			if (id.length() == 0) {
				continue;
			}
			existing(s, id, service);
			if (!members.contains(new JsonPrimitive(id))) {
				members.add(id);
			}
		}
	}

	private static JsonObject group(JsonObject data, String groupId, String service) throws MCloudServer.Refused {
		for (JsonObject group : MCloudServer.list(data.getAsJsonArray("groups"))) {
			if (groupId.equals(MCloudServer.text(group, "id"))) {
				return group;
			}
		}
		throw new MCloudServer.Refused(service, "groupId is not found!");
	}

	private static void addFriend(JsonObject member, String id) {
		if (!member.has("friends")) {
			member.add("friends", new JsonArray());
		}
		if (!member.getAsJsonArray("friends").contains(new JsonPrimitive(id))) {
			member.getAsJsonArray("friends").add(id);
		}
	}

	private static void remove(JsonArray array, JsonObject item) {
		for (int i = 0; i < array.size(); i++) {
			if (array.get(i) == item) {
				array.remove(i);
				return;
			}
		}
	}

	/** The member a personal-centre request names: by userId, or by serviceNo and userSeq. */
	private static JsonObject subject(MCloudServer s, JsonObject info, String service) throws MCloudServer.Refused {
		String userId = MCloudServer.text(info, "userId");
		if (userId.length() > 0) {
			return existing(s, userId, service);
		}
		JsonObject member = AccountServices.memberOf(AccountServices.account(s, info, service), MCloudServer.text(info, "userSeq"));
		if (member == null) {
			throw new MCloudServer.Refused(service, "userSeq is not found!");
		}
		return member;
	}

	private static JsonObject familyResult(MCloudServer s, JsonArray doctors, JsonObject member, boolean withData) {
		JsonObject r = new JsonObject();
		r.addProperty("id", MCloudServer.text(member, "id"));
		r.addProperty("realName", encode(MCloudServer.text(member, "userName")));
		r.addProperty("image", encode(MCloudServer.text(member, "picturePath")));
		r.addProperty("sex", MCloudServer.text(member, "sex"));
		r.addProperty("year", MCloudServer.text(member, "year"));
		r.addProperty("phone", MCloudServer.text(member, "mobiePhone"));
		r.addProperty("item3", "");
		JsonObject histories = new JsonObject();
		for (String key : new String[] { "ANAMNESIS", "ALLERGIC", "FAMILYHISTORY" }) {
			histories.add(key, new JsonArray());
		}
		for (String[] row : diseases(MCloudServer.text(member, "diseaseInfo"))) {
			if (histories.has(row[0])) {
				histories.getAsJsonArray(row[0]).add(encode(row[1]));
			}
		}
		r.add("anamnesis", histories.get("ANAMNESIS"));
		r.add("allergic", histories.get("ALLERGIC"));
		r.add("familyhistory", histories.get("FAMILYHISTORY"));
		JsonObject account = null;
		for (JsonObject a : s.accounts.values()) {
			if (MCloudServer.text(a, "serviceNo").equals(MCloudServer.text(member, "userServiceNo"))) {
				account = a;
			}
		}
		JsonArray family = new JsonArray();
		for (JsonObject m : MCloudServer.list(account.getAsJsonArray("members"))) {
			if ("1".equals(MCloudServer.text(m, "status"))) {
				JsonObject row = new JsonObject();
				for (String key : MEMBER_KEYS) {
					String value = MCloudServer.text(m, key);
					row.addProperty(key, "year".equals(key) && value.length() == 0 ? "0" : encode(value));
				}
				family.add(row);
			}
		}
		r.add("appUser", family);
		JsonArray friends = new JsonArray();
		for (String id : friendsOf(s, MCloudServer.text(member, "id"))) {
			JsonObject f = member(s, id);
			if (f != null) {
				JsonObject row = new JsonObject();
				row.addProperty("id", id);
				row.addProperty("realName", encode(MCloudServer.text(f, "userName")));
				row.addProperty("image", encode(MCloudServer.text(f, "picturePath")));
				row.addProperty("sex", MCloudServer.text(f, "sex"));
				row.addProperty("year", MCloudServer.text(f, "year"));
				row.addProperty("phone", MCloudServer.text(f, "mobiePhone"));
				friends.add(row);
			}
		}
		r.add("userFriend", friends);
		JsonArray bound = new JsonArray();
		for (JsonObject doctor : MCloudServer.list(doctors)) {
			if (member.has("familyDoctors") && member.getAsJsonArray("familyDoctors").contains(doctor.get("id"))) {
				JsonObject row = new JsonObject();
				for (String key : DOCTOR_KEYS) {
					row.addProperty(key, encode(MCloudServer.text(doctor, key)));
				}
				bound.add(row);
			}
		}
		r.add("familyDoctor", bound);
		// the chat groups the member is in
		JsonArray groups = new JsonArray();
		for (JsonObject group : MCloudServer.list(DATA.get(s).getAsJsonArray("groups"))) {
			if (group.getAsJsonArray("members").contains(new JsonPrimitive(MCloudServer.text(member, "id")))) {
				JsonObject row = new JsonObject();
				row.addProperty("id", MCloudServer.text(group, "id"));
				row.addProperty("title", encode(MCloudServer.text(group, "title")));
				row.addProperty("image", "");
				groups.add(row);
			}
		}
		r.add("groupVO", groups);
		if (withData) {
			// the latest reading of each type
			JsonObject latest = new JsonObject();
			for (JsonObject reading : MeasureServices.readings(account, MCloudServer.text(member, "userSeq"), "")) {
				latest.add(MCloudServer.text(reading, "dataType"), reading);
			}
			JsonArray dataVO = new JsonArray();
			for (Map.Entry<String, JsonElement> e : latest.entrySet()) {
				JsonObject reading = e.getValue().getAsJsonObject();
				JsonObject row = new JsonObject();
				for (String key : DATA_KEYS) {
					row.addProperty(key, encode(MCloudServer.text(reading, key)));
				}
				row.addProperty("userId", MCloudServer.text(member, "id"));
				row.addProperty("dateType", MCloudServer.text(reading, "dataType"));
				String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(reading.get("time").getAsLong()));
				row.addProperty("measurementTime", encode(time));
				dataVO.add(row);
			}
			r.add("dataVO", dataVO);
		}
		return r;
	}

	/** diseaseInfo "ANAMNESIS:a,b;FAMILYHISTORY:c;ALLERGIC:d" as rows {historyType, code}. */
	private static List<String[]> diseases(String diseaseInfo) {
		List<String[]> rows = new ArrayList<String[]>();
		for (String part : diseaseInfo.split(";")) {
			int colon = part.indexOf(':');
			if (colon < 0) {
				continue;
			}
			for (String code : part.substring(colon + 1).split(",")) {
				if (code.trim().length() > 0) {
					rows.add(new String[] { part.substring(0, colon).trim(), code.trim() });
				}
			}
		}
		return rows;
	}

	private static List<JsonObject> members(MCloudServer s) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject account : s.accounts.values()) {
			all.addAll(MCloudServer.list(account.getAsJsonArray("members")));
		}
		return all;
	}

	static JsonObject member(MCloudServer s, String id) {
		for (JsonObject member : members(s)) {
			if (id.length() > 0 && id.equals(MCloudServer.text(member, "id"))) {
				return member;
			}
		}
		return null;
	}

	private static JsonObject existing(MCloudServer s, String id, String service) throws MCloudServer.Refused {
		JsonObject member = member(s, id);
		if (member == null) {
			throw new MCloudServer.Refused(service, "userId is not found!");
		}
		return member;
	}

	/** Percent-encodes text as the app decodes it (UTF-8, a space as %20, never +). */
	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
