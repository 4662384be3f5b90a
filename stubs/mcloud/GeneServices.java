// Part of the stand-in for the maker's "mCloud" server (see MCloudServer): the gene-test service
// (checking a sample, the questionnaire, the answers) and the privacy settings. The guidance plans
// (GENE_DOWNLOAD_HEALTHGUIDE) are ReportServices'.
// The samples, their plans, the clinical indicators read from their lab sheets and the questionnaire
// are the lab's provisioned data (seed-gene.json); a checked sample is kept on the member, with the
// token issued for it and the answers sent. The indicator services' names are not in the app's code:
// GENE_GET_INDICATORS (the sheets, IndicatorsCategoryParser) and GENE_GET_INDICATORS_DETAIL (the
// values of one, IndicatorsDetailParser) are named after their siblings.
package mcloud;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class GeneServices {

	static void register(final MCloudServer s) throws IOException {
		final JsonObject seed = MCloudServer.load("seed-gene.json");
		/** token -> the member whose sample it was issued for */
		final Map<String, JsonObject> tokens = new HashMap<String, JsonObject>();
		s.service("GENE_GET_USERLOGIN", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				JsonObject member = DoctorServices.member(s, info, "GENE_GET_USERLOGIN");
				for (JsonObject sample : MCloudServer.list(seed.getAsJsonArray("samples"))) {
					if (MCloudServer.text(sample, "name").equals(MCloudServer.text(info, "name"))
							&& MCloudServer.text(sample, "password").equals(MCloudServer.text(info, "password"))
							&& MCloudServer.text(sample, "number").equals(MCloudServer.text(info, "number"))) {
						String token = MCloudServer.newId();
						tokens.put(token, member);
						member.add("geneSample", sample.deepCopy());
						JsonObject result = new JsonObject();
						result.addProperty("token", token);
						result.addProperty("state", MCloudServer.text(sample, "state"));
						result.addProperty("code", "1");
						result.addProperty("planpath", encode(MCloudServer.text(sample, "planpath")));
						reply.addProperty("result", result.toString());
						return;
					}
				}
				throw new MCloudServer.Refused("GENE_GET_USERLOGIN", "sample is not found!");
			}
		});
		s.service("GENE_GET_QUESTIONNAIRE", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				token(tokens, info, "GENE_GET_QUESTIONNAIRE");
				// the texts URL-encoded, the array in Base64, the Base64 URL-encoded
				JsonArray questions = seed.getAsJsonArray("questionnaire").deepCopy();
				for (JsonObject question : MCloudServer.list(questions)) {
					question.addProperty("context", encode(MCloudServer.text(question, "context")));
					for (JsonObject answer : MCloudServer.list(question.getAsJsonArray("answers"))) {
						answer.addProperty("context", encode(MCloudServer.text(answer, "context")));
					}
				}
				try {
					String base64 = java.util.Base64.getEncoder().encodeToString(questions.toString().getBytes("UTF-8"));
					reply.addProperty("questionByBase64", encode(base64));
				} catch (IOException e) {
					throw new MCloudServer.Refused("GENE_GET_QUESTIONNAIRE", e.toString());
				}
			}
		});
		s.service("GENE_ADD_QUESTION", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				JsonObject result = new JsonObject();
				JsonObject member = tokens.get(MCloudServer.text(info, "token"));
				String answer = MCloudServer.text(info, "answer");
				if (member == null || answer.length() == 0) {
					result.addProperty("resultCode", "0");
					result.addProperty("result", encode(member == null ? "验证信息已失效，请重新验证" : "问卷答案为空"));
				} else {
					String text;
					try {
						text = new String(java.util.Base64.getMimeDecoder().decode(answer), "UTF-8");
					} catch (IOException e) {
						throw new MCloudServer.Refused("GENE_ADD_QUESTION", e.toString());
					}
					DoctorServices.array(member, "geneAnswers").add(text);
					result.addProperty("resultCode", "1");
					result.addProperty("result", "");
				}
				reply.addProperty("result", result.toString());
			}
		});
		s.service("GENE_GET_INDICATORS", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				JsonArray result = new JsonArray();
				for (JsonObject sheet : indicators(DoctorServices.member(s, info, "GENE_GET_INDICATORS"))) {
					JsonObject row = new JsonObject();
					for (String key : new String[] { "id", "dateType", "isProcess" }) {
						row.addProperty(key, MCloudServer.text(sheet, key));
					}
					for (String key : new String[] { "creatTime", "remark", "path", "filePath" }) {
						row.addProperty(key, encode(MCloudServer.text(sheet, key)));
					}
					result.add(row);
				}
				reply.add("result", result);
			}
		});
		s.service("GENE_GET_INDICATORS_DETAIL", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				for (JsonObject sheet : indicators(DoctorServices.member(s, info, "GENE_GET_INDICATORS_DETAIL"))) {
					if (MCloudServer.text(sheet, "id").equals(MCloudServer.text(info, "id"))) {
						JsonArray result = new JsonArray();
						for (JsonObject item : MCloudServer.list(sheet.getAsJsonArray("items"))) {
							JsonObject row = new JsonObject();
							row.addProperty("id", MCloudServer.text(item, "id"));
							row.addProperty("unit", MCloudServer.text(item, "unit"));
							for (String key : new String[] { "name", "unitcn", "group", "value" }) {
								row.addProperty(key, encode(MCloudServer.text(item, key)));
							}
							result.add(row);
						}
						reply.add("result", result);
						return;
					}
				}
				throw new MCloudServer.Refused("GENE_GET_INDICATORS_DETAIL", "id is not found!");
			}
		});
		s.service("USER_UPDATE_PRIVACY", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				String userId = MCloudServer.text(info, "userId");
				for (JsonObject account : s.accounts.values()) {
					for (JsonObject member : MCloudServer.list(account.getAsJsonArray("members"))) {
						if (userId.equals(MCloudServer.text(member, "id"))) {
							member.addProperty("privacy", MCloudServer.text(info, "privacy"));
							return;
						}
					}
				}
				throw new MCloudServer.Refused("USER_UPDATE_PRIVACY", "userId is not found!");
			}
		});
		// The password change of the settings (UpdatePasswordActivity): {serviceNo, oldPwd, newPwd}.
		s.service("USER_UPDATE_PASSWORD", new MCloudServer.Service() {
			@Override
			public void answer(JsonObject info, JsonObject reply) throws MCloudServer.Refused {
				JsonObject account = AccountServices.account(s, info, "USER_UPDATE_PASSWORD");
				if (!MCloudServer.text(account, "pwd").equals(MCloudServer.text(info, "oldPwd"))) {
					throw new MCloudServer.Refused("USER_UPDATE_PASSWORD", "pwd is error!");
				}
				String newPwd = MCloudServer.text(info, "newPwd");
				if (newPwd.length() < 6) {
					throw new MCloudServer.Refused("USER_UPDATE_PASSWORD", "newPwd is too short!");
				}
				account.addProperty("pwd", newPwd);
			}
		});
	}

	/** What the server holds on a member (its privacy, gene sample and answers), for a test to look at. */
	public static JsonObject member(MCloudServer s, String serviceNo, int userSeq) {
		return AccountServices.memberOf(s.accounts.get(serviceNo), String.valueOf(userSeq));
	}

	/** The lab sheets of the member's checked gene sample; none before a sample is checked. */
	private static java.util.List<JsonObject> indicators(JsonObject member) {
		JsonObject sample = member.getAsJsonObject("geneSample");
		return MCloudServer.list(sample == null || !sample.has("indicators") ? new JsonArray() : sample.getAsJsonArray("indicators"));
	}

	private static JsonObject token(Map<String, JsonObject> tokens, JsonObject info, String service) throws MCloudServer.Refused {
		JsonObject member = tokens.get(MCloudServer.text(info, "token"));
		if (member == null) {
			throw new MCloudServer.Refused(service, "token is error!");
		}
		return member;
	}

	/** URL-encodes a text value, a space as %20. */
	static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
