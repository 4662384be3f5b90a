/*
 * Checks parsers that apply a rule of their own to a reply. Red bags take their owner from the
 * logged-in user kept by HEApplication, not from the reply. Group members can be read from local
 * data, which has no errorCode. Points records rename measurement entries by dataType. Chat
 * messages are sorted by send time. A device's heart data is only returned together with its
 * drawing settings.
 */
package com.solmeza.healthe100.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.mod.GroupMemberMod;
import com.solmeza.healthe100.mod.HLRedbag;
import com.solmeza.healthe100.mod.ScoreRecordObject;
import com.solmeza.healthe100.mod.ToChatObject;
import com.solmeza.healthe100.net.packets.RegistUserInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Parsers whose reading of a reply has a rule of its own beyond the envelope. */
@RunWith(RobolectricTestRunner.class)
public class ReplyParsersTest {

	private static String j(String s) {
		return s.replace('\'', '"');
	}

	@Test
	public void redBagsAreOwnedByTheLoggedInUser() {
		RegistUserInfo me = new RegistUserInfo();
		me.id = "u1";
		me.userName = "Li";
		// The owner is read from the application's logged-in user, so that user must be set before
		// parsing. The reply's own userId u2 and name never become the owner.
		HEApplication.getInstance().setLoginRegistUserInfo(me);
		List<HLRedbag> bags = new RedBagsParser().parser(j("{'errorCode':'1','result':[{'money':'1.00','userId':'u2',"
				+ "'name':'Wang','path':'','status':'2','date':'2015-01-02+10:00:00','openDate':'','context':'hi%21','id':'r1'}]}"));
		HLRedbag bag = bags.get(0);
		assertEquals("u1", bag.getOwnerId());
		assertEquals("Li", bag.getOwnerName());
		// The reply's status of '2' still gives a read status of "1".
		assertEquals("1", bag.getReadStatus());
		// Both fields are URL-decoded: '+' becomes a space and %21 becomes '!'.
		assertEquals("2015-01-02 10:00:00", bag.getDate());
		assertEquals("hi!", bag.getContext());
	}

	@Test
	public void groupMembersFromLocalDataNeedNoStatus() {
		String members = "'result':[{'id':'m1','realName':'Li','images':'p.jpg','sex':'0','year':'40','type':'2','userId':'u1'}]";
		SearchMemberParser parser = new SearchMemberParser();
		// With true, the text counts as local data, and no errorCode is needed. The images field
		// is what getImage returns.
		List<GroupMemberMod> local = parser.parser(j("{" + members + "}"), true);
		assertEquals("p.jpg", local.get(0).getImage());
		assertEquals("40", local.get(0).year);
		// With false, the same members under errorCode '0' give an empty list.
		assertTrue(new SearchMemberParser().parser(j("{'errorCode':'0'," + members + "}"), false).isEmpty());
	}

	@Test
	public void measurePointsAreNamedByDataType() {
		List<ScoreRecordObject> list = new SearchIntegralRecordParser().parser(j("{'errorCode':'1','result':["
				+ "{'productName':'x','productDesc':'','score':'5','type':'MEASURE','time':'t','dataType':'2'},"
				+ "{'productName':'Tea','productDesc':'','score':'9','type':'EX','time':'t','dataType':'2'}]}"));
		// A MEASURE entry's productName is replaced by a name chosen from dataType, so dataType
		// '2' gives "血氧". The EX entry keeps its own name although its dataType is the same.
		assertEquals("血氧", list.get(0).getProductName());
		assertEquals("Tea", list.get(1).getProductName());
	}

	@Test
	public void chatMessagesSortOldestFirst() {
		List<ToChatObject> list = new HealthContactParser().parser(j("{'errorCode':'1','result':["
				+ "{'sendName':'A','context':'b','sendTime':'2015-01-02+10:00:00','sendId':'1','picturePath':'%20'},"
				+ "{'sendName':'A','context':'a','sendTime':'2015-01-01+10:00:00','sendId':'1','picturePath':'x.jpg'}]}"));
		// The messages are returned in ascending sendTime order, so the one sent on the 1st comes
		// first. The '+' in sendTime is read as a space.
		assertEquals("a", list.get(0).getContext());
		// The message whose picturePath was '%20' is now second, and its path comes back empty.
		assertEquals("", list.get(1).getPicturePath());
	}

	@Test
	public void heartDataOfADeviceNeedsItsDrawing() {
		DownloadHeartParser parser = new DownloadHeartParser();
		// For device type B100, a reply without heartDrawPro returns an empty string even though
		// heartData is present.
		assertEquals("", parser.parser(j("{'errorCode':'1','heartData':'QUJD','deviceType':'B100'}")));
		// With heartDrawPro present, the heart data is returned unchanged, and the drawing
		// settings are URL-decoded and kept on the parser.
		assertEquals("QUJD", parser.parser(j("{'errorCode':'1','heartData':'QUJD','deviceType':'B100','heartDrawPro':'%7B%7D'}")));
		assertEquals("{}", parser.getHeartDrawPro());
	}
}
