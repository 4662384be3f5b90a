// Part of the stand-in for the maker's "mCloud" server (see MCloudServer): accounts, login, service
// cards, service organisations and family members.
package mcloud;

import java.util.Calendar;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class AccountServices {

	static void register(final MCloudServer s) {
		s.service("USER_CHECK_PHONENO", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) {
				reply.addProperty("result", accountOf(s, MCloudServer.text(info, "phoneNo")) == null ? "0" : "1");
			}
		});
		s.service("USER_REGISTER", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				String phone = MCloudServer.text(info, "phoneNo");
				if (accountOf(s, phone) != null) {
					throw new MCloudServer.Refused("USER_REGISTER", "phoneNo is Used!");
				}
				String idCard = MCloudServer.text(info, "idCard");
				if (idCard.length() > 0 && accountOf(s, idCard) != null) {
					throw new MCloudServer.Refused("USER_REGISTER", "idCard Is Used!");
				}
				JsonObject account = new JsonObject();
				String serviceNo = MCloudServer.newId();
				account.addProperty("serviceNo", serviceNo);
				account.addProperty("phoneNo", phone);
				account.addProperty("pwd", MCloudServer.text(info, "password"));
				account.addProperty("cardNo", "");
				account.addProperty("isBindService", "1");
				account.addProperty("serviceOrgCode", "");
				account.addProperty("serviceOrgName", "");
				account.add("members", new JsonArray());
				JsonObject member = new JsonObject();
				member.addProperty("userName", MCloudServer.text(info, "memberName"));
				member.addProperty("sex", MCloudServer.text(info, "sex"));
				member.addProperty("birthDate", MCloudServer.text(info, "birthDate"));
				member.addProperty("height", MCloudServer.text(info, "height"));
				member.addProperty("weight", MCloudServer.text(info, "weight"));
				member.addProperty("mobiePhone", phone);
				member.addProperty("telephone", MCloudServer.text(info, "telephone"));
				member.addProperty("idCard", idCard);
				member.addProperty("nation", MCloudServer.text(info, "nation"));
				member.addProperty("address", MCloudServer.text(info, "address"));
				member.addProperty("marriage", MCloudServer.text(info, "marriage"));
				member.addProperty("waist", MCloudServer.text(info, "waistline"));
				member.addProperty("smoking", MCloudServer.text(info, "smoking"));
				member.addProperty("wine", MCloudServer.text(info, "drinking"));
				member.addProperty("diseaseInfo", MCloudServer.text(info, "diseaseInfo"));
				JsonObject added = addMember(account, member);
				s.accounts.put(serviceNo, account);
				reply.addProperty("serviceNo", serviceNo);
				reply.addProperty("userSeq", added.get("userSeq").getAsString());
				reply.addProperty("userId", MCloudServer.text(added, "id"));
			}
		});
		s.service("USER_LOGIN", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				String registNo = MCloudServer.text(info, "registNo");
				JsonObject account = accountOf(s, registNo);
				if (account == null) {
					throw new MCloudServer.Refused("USER_LOGIN", "registNo is not found!");
				}
				// A scanned card (serviceWay "1") logs in without a password.
				boolean scanned = "1".equals(MCloudServer.text(info, "serviceWay"))
						&& registNo.equals(MCloudServer.text(account, "cardNo"));
				if (!scanned && !MCloudServer.text(account, "pwd").equals(MCloudServer.text(info, "pwd"))) {
					throw new MCloudServer.Refused("USER_LOGIN", "pwd is error!");
				}
				loginPacket(account, reply);
			}
		});
		s.service("USER_KEY_REGIST", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				String registNo = MCloudServer.text(info, "registNo");
				if (registNo.length() == 0) {
					throw new MCloudServer.Refused("USER_KEY_REGIST", "registNo is not found!");
				}
				if (accountOf(s, registNo) != null) {
					throw new MCloudServer.Refused("USER_KEY_REGIST", "registNo is Used!");
				}
				String cardNo = MCloudServer.text(info, "cardNo");
				JsonObject card = cardNo.length() == 0 ? null : freeCard(s, info, "USER_KEY_REGIST");
				JsonObject account = newAccount(s, registNo, MCloudServer.text(info, "pwd"));
				if (card != null) {
					bindCard(account, card);
				}
				reply.addProperty("serviceNo", MCloudServer.text(account, "serviceNo"));
			}
		});
		s.service("USER_SERVICE_REGIST", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				String cardNo = MCloudServer.text(info, "registNo");
				JsonObject card = s.cards.get(cardNo);
				if (card == null) {
					throw new MCloudServer.Refused("USER_SERVICE_REGIST", "registNo is not found!");
				}
				if (!"1".equals(MCloudServer.text(info, "registWay"))
						&& !MCloudServer.text(card, "cardPwd").equals(MCloudServer.text(info, "activeCode"))) {
					throw new MCloudServer.Refused("USER_SERVICE_REGIST", "cardPwd Is Error!");
				}
				JsonObject account = s.accounts.get(MCloudServer.text(card, "serviceNo"));
				if (account == null) {
					// The card opens an account of its own, logged in by the card and its password.
					account = newAccount(s, "", MCloudServer.text(card, "cardPwd"));
					bindCard(account, card);
				}
				loginPacket(account, reply);
			}
		});
		s.service("MEMBER_CARD", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				JsonObject account = account(s, info, "MEMBER_CARD");
				bindCard(account, freeCard(s, info, "MEMBER_CARD"));
			}
		});
		s.service("USER_ALTER", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				String userId = MCloudServer.text(info, "userId");
				JsonObject member = null;
				for (JsonObject account : s.accounts.values()) {
					for (JsonObject m : MCloudServer.list(account.getAsJsonArray("members"))) {
						if (userId.equals(MCloudServer.text(m, "id"))) {
							member = m;
						}
					}
				}
				if (member == null) {
					throw new MCloudServer.Refused("USER_ALTER", "userId is not found!");
				}
				String idCard = MCloudServer.text(info, "idCard");
				if (idCard.length() > 0 && !idCard.equals(MCloudServer.text(member, "idCard")) && accountOf(s, idCard) != null) {
					throw new MCloudServer.Refused("USER_ALTER", "idCard Is Used!");
				}
				String[][] fields = { { "idCard", "idCard" }, { "telephone", "telephone" }, { "nation", "nation" },
						{ "address", "address" }, { "marriage", "marriage" }, { "waistline", "waist" },
						{ "smoking", "smoking" }, { "drinking", "wine" }, { "sex", "sex" },
						{ "diseaseInfo", "diseaseInfo" } };
				for (String[] field : fields) {
					if (info.has(field[0])) {
						member.add(field[1], info.get(field[0]));
					}
				}
			}
		});
		s.service("QUERY_BINDCARD", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) {
				String cardNo = MCloudServer.text(info, "cardNo");
				JsonObject card = s.cards.get(cardNo);
				String result;
				if (card == null) {
					result = "0";
				} else if (card.has("serviceNo")) {
					result = "2";
				} else if (!"1".equals(MCloudServer.text(info, "serviceWay"))
						&& !MCloudServer.text(card, "cardPwd").equals(MCloudServer.text(info, "cardPwd"))) {
					result = "3";
				} else {
					result = "1";
				}
				reply.addProperty("result", result);
				reply.addProperty("cardNo", cardNo);
			}
		});
		s.service("GET_BINDED_SERVICEORG", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				JsonObject account = account(s, info, "GET_BINDED_SERVICEORG");
				reply.addProperty("serviceOrgCode", MCloudServer.text(account, "serviceOrgCode"));
				reply.addProperty("serviceOrgName", MCloudServer.text(account, "serviceOrgName"));
			}
		});
		s.service("QUERY_SERVICEORG", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) {
				String orgCode = MCloudServer.text(info, "orgCode");
				JsonArray orgs = new JsonArray();
				for (JsonObject org : MCloudServer.list(s.seed.getAsJsonArray("serviceOrgs"))) {
					if (orgCode.length() == 0 || orgCode.equals(MCloudServer.text(org, "orgCode"))) {
						orgs.add(org.deepCopy());
					}
				}
				reply.add("serviceOrgList", orgs);
			}
		});
		s.service("SERVICEORG_BIND", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				JsonObject account = account(s, info, "SERVICEORG_BIND");
				String code = MCloudServer.text(info, "serviceOrgCode");
				for (JsonObject org : MCloudServer.list(s.seed.getAsJsonArray("serviceOrgs"))) {
					if (code.equals(MCloudServer.text(org, "orgCode"))) {
						account.addProperty("serviceOrgCode", code);
						account.addProperty("serviceOrgName", MCloudServer.text(org, "sysName"));
						return;
					}
				}
				throw new MCloudServer.Refused("SERVICEORG_BIND", "serviceOrgCode is not found!");
			}
		});
		s.service("USERSIMPLE_SYNC", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				JsonObject account = account(s, info, "USERSIMPLE_SYNC");
				String action = MCloudServer.text(info, "action");
				JsonObject member = "2".equals(action) ? null : memberOf(account, MCloudServer.text(info, "userSeq"));
				if ("2".equals(action)) {
					if (activeMembers(account) >= s.seed.get("memberLimit").getAsInt()) {
						throw new MCloudServer.Refused("可创建家庭成员数量为0");
					}
					member = addMember(account, new JsonObject());
				} else if (member == null) {
					throw new MCloudServer.Refused("USERSIMPLE_SYNC", "userSeq is not found!");
				}
				if ("4".equals(action)) {
					member.addProperty("status", "0");
					return;
				}
				String[][] fields = { { "userName", "userName" }, { "userSex", "sex" }, { "birthDate", "birthDate" },
						{ "height", "height" }, { "weight", "weight" }, { "mobiePhone", "mobiePhone" },
						{ "haveBloodSugar", "haveBloodSugar" }, { "haveBloodPress", "haveBloodPress" },
						{ "haveHeart", "haveHeart" }, { "haveCore", "haveCore" }, { "memo", "memo" } };
				for (String[] field : fields) {
					if (info.has(field[0])) {
						member.add(field[1], info.get(field[0]));
					}
				}
				if (info.has("birthDate")) {
					member.addProperty("year", age(MCloudServer.text(member, "birthDate")));
				} else if (info.has("userYear")) {
					member.add("year", info.get("userYear"));
				}
			}
		});
	}

	/** The reply of a login: the account and its members. */
	static void loginPacket(JsonObject account, JsonObject reply) {
		reply.addProperty("serviceNo", MCloudServer.text(account, "serviceNo"));
		reply.addProperty("cardNo", MCloudServer.text(account, "cardNo"));
		reply.addProperty("isBindService", MCloudServer.text(account, "isBindService"));
		reply.add("registUserInfos", account.get("members").deepCopy());
	}

	/** A new account with no member yet, logged in by phoneNo (if any) and pwd. */
	private static JsonObject newAccount(MCloudServer s, String phoneNo, String pwd) {
		JsonObject account = new JsonObject();
		String serviceNo = MCloudServer.newId();
		account.addProperty("serviceNo", serviceNo);
		account.addProperty("phoneNo", phoneNo);
		account.addProperty("pwd", pwd);
		account.addProperty("cardNo", "");
		account.addProperty("isBindService", "0");
		account.addProperty("serviceOrgCode", "");
		account.addProperty("serviceOrgName", "");
		account.add("members", new JsonArray());
		s.accounts.put(serviceNo, account);
		return account;
	}

	/**
	 * The stock card info names by cardNo, if it is not yet bound and cardPwd is its password (a
	 * scanned card, serviceWay "1", comes without one).
	 */
	private static JsonObject freeCard(MCloudServer s, JsonObject info, String service) throws MCloudServer.Refused {
		JsonObject card = s.cards.get(MCloudServer.text(info, "cardNo"));
		if (card == null) {
			throw new MCloudServer.Refused(service, "cardNo Is Not Found!");
		}
		if (card.has("serviceNo")) {
			throw new MCloudServer.Refused(service, "cardNo Is Used!");
		}
		if (!"1".equals(MCloudServer.text(info, "serviceWay"))
				&& !MCloudServer.text(card, "cardPwd").equals(MCloudServer.text(info, "cardPwd"))) {
			throw new MCloudServer.Refused(service, "cardPwd Is Error!");
		}
		return card;
	}

	private static void bindCard(JsonObject account, JsonObject card) {
		card.addProperty("serviceNo", MCloudServer.text(account, "serviceNo"));
		account.addProperty("cardNo", MCloudServer.text(card, "cardNo"));
		account.addProperty("isBindService", "1");
	}

	/** The account whose phone, card or a member's ID card number is registNo, or null. */
	static JsonObject accountOf(MCloudServer s, String registNo) {
		if (registNo.length() == 0) {
			return null;
		}
		for (JsonObject account : s.accounts.values()) {
			if (registNo.equals(MCloudServer.text(account, "phoneNo")) || registNo.equals(MCloudServer.text(account, "cardNo"))) {
				return account;
			}
			for (JsonObject member : MCloudServer.list(account.getAsJsonArray("members"))) {
				if (registNo.equals(MCloudServer.text(member, "idCard"))) {
					return account;
				}
			}
		}
		return null;
	}

	static JsonObject account(MCloudServer s, JsonObject info, String service) throws MCloudServer.Refused {
		JsonObject account = s.accounts.get(MCloudServer.text(info, "serviceNo"));
		if (account == null) {
			throw new MCloudServer.Refused(service, "serviceNo is not found!");
		}
		return account;
	}

	static JsonObject memberOf(JsonObject account, String userSeq) {
		for (JsonObject member : MCloudServer.list(account.getAsJsonArray("members"))) {
			if (MCloudServer.text(member, "userSeq").equals(userSeq)) {
				return member;
			}
		}
		return null;
	}

	private static int activeMembers(JsonObject account) {
		int n = 0;
		for (JsonObject member : MCloudServer.list(account.getAsJsonArray("members"))) {
			if ("1".equals(MCloudServer.text(member, "status"))) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Adds a member with the account's next sequence number, an id, the status "1" and the health
	 * flags "0" where none was given.
	 */
	private static JsonObject addMember(JsonObject account, JsonObject member) {
		JsonArray members = account.getAsJsonArray("members");
		int seq = 0;
		for (JsonElement e : members) {
			seq = Math.max(seq, e.getAsJsonObject().get("userSeq").getAsInt());
		}
		for (String flag : new String[] { "haveBloodSugar", "haveBloodPress", "haveHeart", "haveCore" }) {
			if (!member.has(flag)) {
				member.addProperty(flag, "0");
			}
		}
		member.addProperty("id", MCloudServer.newId());
		member.addProperty("userServiceNo", MCloudServer.text(account, "serviceNo"));
		member.addProperty("userSeq", seq + 1);
		member.addProperty("status", "1");
		member.addProperty("year", age(MCloudServer.text(member, "birthDate")));
		members.add(member);
		return member;
	}

	/** Whole years from a yyyy-MM-dd birth date to today; 0 when there is no date. */
	static int age(String birthDate) {
		if (birthDate.length() < 10) {
			return 0;
		}
		Calendar now = Calendar.getInstance();
		int years = now.get(Calendar.YEAR) - Integer.parseInt(birthDate.substring(0, 4));
		int monthDay = (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
		if (monthDay < Integer.parseInt(birthDate.substring(5, 7)) * 100 + Integer.parseInt(birthDate.substring(8, 10))) {
			years--;
		}
		return years;
	}
}
