/*
 * Parses GET_ALGORITHM rule replies with BloodPressReadListParser and GET_ALGORITHM_HELP advice
 * replies with BloodPressHelpListParser. Replies are written with single quotes and turned into
 * JSON by j. A failed errorCode empties both lists.
 */
package com.solmeza.healthe100.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The GET_ALGORITHM rule table and the GET_ALGORITHM_HELP advice table. */
@RunWith(RobolectricTestRunner.class)
public class AlgorithmParsersTest {

	/**
	 * Swaps every single quote for a double quote, so JSON fits in Java literals. An apostrophe
	 * inside the data would be swapped too.
	 */
	private static String j(String s) {
		return s.replace('\'', '"');
	}

	@Test
	public void rulesKeepTheirRangeAndDecodedTemplate() {
		BloodPressReadListParser parser = new BloodPressReadListParser();
		// frontInfo arrives URL-encoded and is decoded; "%25" becomes "%", so the template keeps
		// its %s and %% format markers.
		List<BloodPressReadListParser.Monitorinfo> rules = parser.parser(j("{'errorCode':'1','result':["
				+ "{'id':'7','largerThanHigh':'','lessThanHigh':'94','ifException':'1','dynamicInfo':'B1',"
				+ "'frontInfo':'%25s%EF%BC%9A%E8%A1%80%E6%B0%A7%25%25'}]}"));
		assertEquals(BaseParser.SUCCESS_CODE, parser.status);
		assertEquals(1, rules.size());
		BloodPressReadListParser.Monitorinfo rule = rules.get(0);
		assertEquals("7", rule.getId());
		// An empty field stays empty, and largerThanLow, absent from the reply, also reads as "".
		assertEquals("", rule.getLargerThanHigh());
		assertEquals("94", rule.getLessThanHigh());
		assertEquals("", rule.getLargerThanLow());
		assertEquals("1", rule.getIfException());
		assertEquals("B1", rule.getDynamicInfo());
		assertEquals("%s：血氧%%", rule.getFrontInfo());
	}

	@Test
	public void adviceIsReadByCode() {
		BloodPressHelpListParser parser = new BloodPressHelpListParser();
		List<BloodPressHelpListParser.MonitorInfoHelp> help = parser.parser(j("{'errorCode':'1','result':["
				+ "{'code':'B1','info':'%E5%A4%9A%E4%BC%91%E6%81%AF'}]}"));
		assertEquals("B1", help.get(0).code);
		assertEquals("多休息", help.get(0).info);
	}

	@Test
	public void failedReplyGivesEmptyLists() {
		String failed = j("{'errorCode':'0','errorMsg':'x','result':[{'code':'B1','info':'a'}]}");
		// errorCode "0" yields empty lists even though result carries a row.
		assertTrue(new BloodPressReadListParser().parser(failed).isEmpty());
		assertTrue(new BloodPressHelpListParser().parser(failed).isEmpty());
	}
}
