// Part of the stand-in for the maker's "mCloud" server (see MCloudServer): red bags (balance, send,
// open, records, points to money; a bag sent is pushed to its receiver) and points (total, products, buying, giving, ledger). A member's
// red-bag balance is its "redBalance", its point total its "scoreNum", its point ledger its
// "scoreRecords". The product catalogue, the points-to-money rate and the points a measurement
// earns come from seed-money.json. No payment is ever made here: money only comes into a balance
// by credit(), which stands for a settled payment and is called only by a test.
package mcloud;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class MoneyServices {

	static void register(final MCloudServer s) throws IOException {
		final JsonObject seed = MCloudServer.load("seed-money.json");
		/** Every red bag sent: id, sender userId/name, receiver ownerId/ownerName, money, context, date, openDate, status. */
		final JsonArray bags = new JsonArray();
		s.service("USER_RED_INFO", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				reply.addProperty("result", money(balance(member(s, info, "USER_RED_INFO"))));
			}
		});
		s.service("USER_RED_RECORD", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				String userId = MCloudServer.text(member(s, info, "USER_RED_RECORD"), "id");
				boolean received = !"2".equals(MCloudServer.text(info, "type"));
				int page = Math.max(1, number(MCloudServer.text(info, "page"), 1));
				int size = Math.max(1, number(MCloudServer.text(info, "pageSize"), 1000));
				JsonArray result = new JsonArray();
				int n = 0;
				for (JsonObject bag : MCloudServer.list(bags)) {
					if (!userId.equals(MCloudServer.text(bag, received ? "ownerId" : "userId"))) {
						continue;
					}
					if (n++ < (page - 1) * size || result.size() >= size) {
						continue;
					}
					JsonObject row = new JsonObject();
					row.addProperty("id", MCloudServer.text(bag, "id"));
					row.addProperty("money", MCloudServer.text(bag, "money"));
					row.addProperty("userId", MCloudServer.text(bag, received ? "userId" : "ownerId"));
					row.addProperty("name", encode(MCloudServer.text(bag, received ? "name" : "ownerName")));
					row.addProperty("path", "");
					row.addProperty("status", MCloudServer.text(bag, "status"));
					row.addProperty("date", encode(MCloudServer.text(bag, "date")));
					row.addProperty("openDate", encode(MCloudServer.text(bag, "openDate")));
					row.addProperty("context", encode(MCloudServer.text(bag, "context")));
					result.add(row);
				}
				reply.add("result", result);
			}
		});
		s.service("USER_RED_SEND", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				JsonObject sender = member(s, info, "USER_RED_SEND");
				BigDecimal each = amount(MCloudServer.text(info, "money"), "USER_RED_SEND");
				if (each.compareTo(BigDecimal.ONE) < 0) {
					throw new MCloudServer.Refused("USER_RED_SEND", "money is too little!");
				}
				String[] ids = MCloudServer.text(info, "reviceInfo").split(",");
				JsonObject[] receivers = new JsonObject[ids.length];
				for (int i = 0; i < ids.length; i++) {
					receivers[i] = memberById(s, ids[i].trim());
					if (receivers[i] == null) {
						throw new MCloudServer.Refused("USER_RED_SEND", "reviceInfo is not found!");
					}
				}
				BigDecimal total = each.multiply(new BigDecimal(ids.length));
				BigDecimal left = balance(sender).subtract(total);
				if (left.signum() < 0) {
					throw new MCloudServer.Refused("USER_RED_SEND", "balance is not enough!");
				}
				sender.addProperty("redBalance", money(left));
				StringBuilder newIds = new StringBuilder();
				for (JsonObject receiver : receivers) {
					JsonObject bag = new JsonObject();
					String id = MCloudServer.newId();
					bag.addProperty("id", id);
					bag.addProperty("userId", MCloudServer.text(sender, "id"));
					bag.addProperty("name", MCloudServer.text(sender, "userName"));
					bag.addProperty("ownerId", MCloudServer.text(receiver, "id"));
					bag.addProperty("ownerName", MCloudServer.text(receiver, "userName"));
					bag.addProperty("money", money(each));
					bag.addProperty("context", MCloudServer.text(info, "context"));
					bag.addProperty("date", now());
					bag.addProperty("openDate", "");
					bag.addProperty("status", "2");
					bags.add(bag);
					newIds.append(newIds.length() == 0 ? "" : ",").append(id);
					// the receiver is told (message type 10)
					PeopleServices.push(s, MCloudServer.text(receiver, "id"), "红包", MCloudServer.text(bag, "context") + "^10^" + id
							+ "^" + MCloudServer.text(bag, "money") + "^" + MCloudServer.text(bag, "context") + "^"
							+ MCloudServer.text(bag, "date") + "^" + MCloudServer.text(sender, "id") + "^"
							+ MCloudServer.text(sender, "userName") + "^^" + MCloudServer.text(receiver, "id") + "^"
							+ MCloudServer.text(receiver, "userName"));
				}
				reply.addProperty("result", money(left));
				reply.addProperty("ids", newIds.toString());
			}
		});
		s.service("USER_RED_OPEN", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				JsonObject owner = member(s, info, "USER_RED_OPEN");
				String id = MCloudServer.text(info, "id");
				for (JsonObject bag : MCloudServer.list(bags)) {
					if (id.equals(MCloudServer.text(bag, "id"))) {
						if (!MCloudServer.text(owner, "id").equals(MCloudServer.text(bag, "ownerId"))) {
							throw new MCloudServer.Refused("USER_RED_OPEN", "id is not yours!");
						}
						if ("1".equals(MCloudServer.text(bag, "status"))) {
							throw new MCloudServer.Refused("USER_RED_OPEN", "id is opened!");
						}
						bag.addProperty("status", "1");
						bag.addProperty("openDate", now());
						owner.addProperty("redBalance", money(balance(owner).add(new BigDecimal(MCloudServer.text(bag, "money")))));
						reply.addProperty("result", MCloudServer.text(owner, "redBalance"));
						return;
					}
				}
				throw new MCloudServer.Refused("USER_RED_OPEN", "id is not found!");
			}
		});
		s.service("USER_RED_SCORE", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				JsonObject member = member(s, info, "USER_RED_SCORE");
				int points = number(MCloudServer.text(info, "score"), -1);
				int rate = seed.get("scorePerYuan").getAsInt();
				if (points < rate) {
					throw new MCloudServer.Refused("USER_RED_SCORE", "score is too little!");
				}
				if (points > score(member)) {
					throw new MCloudServer.Refused("USER_RED_SCORE", "score is not enough!");
				}
				BigDecimal money = new BigDecimal(points).divide(new BigDecimal(rate), 2, BigDecimal.ROUND_DOWN);
				addScore(member, -points, "EX", "红包", "积分兑换红包" + money(money) + "元", "");
				member.addProperty("redBalance", money(balance(member).add(money)));
				reply.addProperty("score", String.valueOf(score(member)));
				reply.addProperty("red", MCloudServer.text(member, "redBalance"));
			}
		});
		s.service("USER_SCORE_INFO", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				reply.add("result", scoreInfo(member(s, info, "USER_SCORE_INFO")));
			}
		});
		s.service("USER_SCORE_PRODUCT", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) {
				JsonArray result = new JsonArray();
				for (JsonObject p : MCloudServer.list(seed.getAsJsonArray("products"))) {
					JsonObject row = new JsonObject();
					row.addProperty("productId", MCloudServer.text(p, "productId"));
					row.addProperty("productName", encode(MCloudServer.text(p, "productName")));
					row.addProperty("productDesc", encode(MCloudServer.text(p, "productDesc")));
					row.addProperty("score", MCloudServer.text(p, "score"));
					result.add(row);
				}
				reply.add("result", result);
			}
		});
		s.service("USER_SCORE_BUY", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				JsonObject member = member(s, info, "USER_SCORE_BUY");
				String productId = MCloudServer.text(info, "productId");
				int count = number(MCloudServer.text(info, "count"), 0);
				if (count < 1) {
					throw new MCloudServer.Refused("USER_SCORE_BUY", "count is error!");
				}
				for (JsonObject p : MCloudServer.list(seed.getAsJsonArray("products"))) {
					if (productId.equals(MCloudServer.text(p, "productId"))) {
						int cost = p.get("score").getAsInt() * count;
						if (cost > score(member)) {
							throw new MCloudServer.Refused("USER_SCORE_BUY", "score is not enough!");
						}
						addScore(member, -cost, "EX", MCloudServer.text(p, "productName"),
								MCloudServer.text(p, "productDesc") + " x" + count, "");
						reply.add("result", scoreInfo(member));
						return;
					}
				}
				throw new MCloudServer.Refused("USER_SCORE_BUY", "productId is not found!");
			}
		});
		s.service("USER_SCORE_HANDSEL", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				JsonObject from = member(s, info, "USER_SCORE_HANDSEL");
				JsonObject to = memberById(s, MCloudServer.text(info, "toUserId"));
				if (to == null) {
					throw new MCloudServer.Refused("USER_SCORE_HANDSEL", "toUserId is not found!");
				}
				int points = number(MCloudServer.text(info, "score"), 0);
				if (points < 1) {
					throw new MCloudServer.Refused("USER_SCORE_HANDSEL", "score is error!");
				}
				if (points > score(from)) {
					throw new MCloudServer.Refused("USER_SCORE_HANDSEL", "score is not enough!");
				}
				addScore(from, -points, "SEND", MCloudServer.text(to, "userName"), "赠送积分", "");
				addScore(to, points, "REC", MCloudServer.text(from, "userName"), "收到积分", "");
				reply.add("result", scoreInfo(from));
			}
		});
		s.service("USER_SCORE_RECORD", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				JsonObject member = member(s, info, "USER_SCORE_RECORD");
				JsonArray result = new JsonArray();
				if (member.has("scoreRecords")) {
					for (JsonObject r : MCloudServer.list(member.getAsJsonArray("scoreRecords"))) {
						JsonObject row = new JsonObject();
						row.addProperty("productName", encode(MCloudServer.text(r, "productName")));
						row.addProperty("productDesc", encode(MCloudServer.text(r, "productDesc")));
						row.addProperty("score", MCloudServer.text(r, "score"));
						row.addProperty("type", MCloudServer.text(r, "type"));
						row.addProperty("time", encode(MCloudServer.text(r, "time")));
						row.addProperty("dataType", MCloudServer.text(r, "dataType"));
						result.add(row);
					}
				}
				reply.add("result", result);
			}
		});
	}

	/**
	 * A settled payment: adds money to the red-bag balance of the member with this id. No service
	 * of the server calls it; only a test does, standing for the payment provider.
	 */
	public static void credit(MCloudServer s, String userId, String money) {
		synchronized (s) {
			JsonObject member = memberById(s, userId);
			member.addProperty("redBalance", money(balance(member).add(new BigDecimal(money))));
		}
	}

	/**
	 * A measurement of this data type uploaded by the member with this id: earns the points the
	 * seed rule gives (a MEASURE ledger row) and returns the new total, the upload's backScore.
	 */
	public static String earn(MCloudServer s, String userId, String dataType) throws IOException {
		JsonObject seed = MCloudServer.load("seed-money.json");
		synchronized (s) {
			JsonObject member = memberById(s, userId);
			addScore(member, seed.get("scorePerMeasurement").getAsInt(), "MEASURE", "", "测量", dataType);
			return String.valueOf(score(member));
		}
	}

	private static JsonObject member(MCloudServer s, JsonObject info, String service) throws MCloudServer.Refused {
		JsonObject member = null;
		if (MCloudServer.text(info, "serviceNo").length() > 0) {
			member = AccountServices.memberOf(AccountServices.account(s, info, service), MCloudServer.text(info, "userSeq"));
		} else if (MCloudServer.text(info, "userId").length() > 0) {
			member = memberById(s, MCloudServer.text(info, "userId"));
		}
		if (member == null) {
			throw new MCloudServer.Refused(service, "user is not found!");
		}
		return member;
	}

	static JsonObject memberById(MCloudServer s, String id) {
		for (JsonObject account : s.accounts.values()) {
			for (JsonObject m : MCloudServer.list(account.getAsJsonArray("members"))) {
				if (id.equals(MCloudServer.text(m, "id"))) {
					return m;
				}
			}
		}
		return null;
	}

	private static JsonArray scoreInfo(JsonObject member) {
		JsonArray result = new JsonArray();
		JsonObject row = new JsonObject();
		row.addProperty("scoreNum", String.valueOf(score(member)));
		row.addProperty("serviceNo", MCloudServer.text(member, "userServiceNo"));
		row.addProperty("userSeq", MCloudServer.text(member, "userSeq"));
		result.add(row);
		return result;
	}

	private static int score(JsonObject member) {
		return member.has("scoreNum") ? member.get("scoreNum").getAsInt() : 0;
	}

	private static void addScore(JsonObject member, int points, String type, String productName, String productDesc,
			String dataType) {
		member.addProperty("scoreNum", score(member) + points);
		if (!member.has("scoreRecords")) {
			member.add("scoreRecords", new JsonArray());
		}
		JsonObject r = new JsonObject();
		r.addProperty("type", type);
		r.addProperty("score", String.valueOf(Math.abs(points)));
		r.addProperty("time", now());
		r.addProperty("productName", productName);
		r.addProperty("productDesc", productDesc);
		r.addProperty("dataType", dataType);
		member.getAsJsonArray("scoreRecords").add(r);
	}

	private static BigDecimal balance(JsonObject member) {
		return new BigDecimal(member.has("redBalance") ? MCloudServer.text(member, "redBalance") : "0");
	}

	private static BigDecimal amount(String text, String service) throws MCloudServer.Refused {
		try {
			return new BigDecimal(text);
		} catch (NumberFormatException e) {
			throw new MCloudServer.Refused(service, "money is error!");
		}
	}

	private static String money(BigDecimal value) {
		return value.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	private static int number(String text, int otherwise) {
		try {
			return (int) Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Free text as the server sent it: percent-encoded UTF-8, a space as %20. */
	static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
