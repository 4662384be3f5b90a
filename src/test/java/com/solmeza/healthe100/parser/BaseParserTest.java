/*
 * Checks how BaseParser reads the reply envelope: status, URL-decoded result and error, session id
 * and score. It uses an empty anonymous subclass, so only the base behaviour runs.
 */
package com.solmeza.healthe100.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseParserTest {

	private static String j(String s) {
		return s.replace('\'', '"');
	}

	@Test
	public void successReplyFillsStatusAndDecodedResult() {
		BaseParser parser = new BaseParser() {};
		// result is URL-decoded, "%20" to a space, while sessionId is kept as received and
		// backScore is copied as given.
		parser.parser(j("{'errorCode':'1','errorMsg':'','result':'12.50%20yuan','sessionId':'2015-01-02%2010:00:00','backScore':'35'}"));
		assertEquals(BaseParser.SUCCESS_CODE, parser.status);
		assertEquals("12.50 yuan", parser.result);
		assertEquals("2015-01-02%2010:00:00", parser.sessionId);
		assertEquals("35", parser.backScore);
	}

	@Test
	public void failureReplyKeepsCodeAndDecodesMessage() {
		BaseParser parser = new BaseParser() {};
		// A numeric errorCode 0 is read like the string form, and errorMsg is URL-decoded.
		parser.parser(j("{'errorCode':0,'errorMsg':'E%3AUSER_LOGIN%3Apwd%20is%20error!'}"));
		assertEquals(0, parser.status);
		assertEquals("E:USER_LOGIN:pwd is error!", parser.error);
	}

	@Test
	public void unreadableReplyGivesMinusOne() {
		BaseParser parser = new BaseParser() {};
		// Text that is not JSON gives status -1 and a fixed message saying the server data format
		// is wrong.
		parser.parser("<html>502</html>");
		assertEquals(-1, parser.status);
		assertEquals("服务器返回数据格式出错", parser.error);
	}

	@Test
	public void localDataIsOnlyTurnedIntoJson() {
		BaseParser parser = new BaseParser() {};
		// With the second argument true, the text is only turned into joObject: status stays -1
		// and result null, though errorCode is "1".
		parser.parser(j("{'errorCode':'1','appUser':[]}"), true);
		assertEquals(-1, parser.status);
		assertNull(parser.result);
		assertEquals("[]", parser.joObject.optString("appUser"));
	}
}
