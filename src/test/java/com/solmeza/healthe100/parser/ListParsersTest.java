/*
 * Exercises parsers that read a list or a single record from a reply whose errorCode is "1": BMI
 * readings, service organisations, a person's profile and a drug reply. Each test writes its JSON
 * with single quotes through j, then checks values on the parsed objects or on the parser's own
 * fields.
 */
package com.solmeza.healthe100.parser;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListParsersTest {

	private static String j(String s) {
		return s.replace('\'', '"');
	}

	@Test
	public void bmiReadingsKeepTheServersOrder() {
		// The second reading has no height and is still kept, in second place.
		List<ConstituctionListParser.BMISendDataObject> list = new ConstituctionListParser().parser(j(
				"{'errorCode':'1','bmis':[{'bmi':'22.5','weight':'65','height':'170'},{'bmi':'23.1','weight':'67'}]}"));
		assertEquals(2, list.size());
		assertEquals("22.5", list.get(0).bmi);
		assertEquals("67", list.get(1).weight);
	}

	@Test
	public void organisationsComeAsSent() {
		BindServiceOrgListParser parser = new BindServiceOrgListParser();
		List<BindServiceOrgListParser.Organize> list = parser.parser(j(
				"{'errorCode':'1','serviceOrgList':[{'id':'1','orgCode':'A01','sysName':'%E5%8C%BB%E9%99%A2'}]}"));
		assertEquals("A01", list.get(0).getOrgCode());
		// sysName comes back still percent-encoded, so this parser does not URL-decode it.
		assertEquals("%E5%8C%BB%E9%99%A2", list.get(0).getSysName());
	}

	@Test
	public void personInfoSectionsFollowingANullOrAnUnreadableMemberAreKept() {
		PersonInfoParser parser = new PersonInfoParser();
		// anamnesis is null and sits before userFriend. The friend must still be read, so a null
		// section does not stop the sections after it.
		parser.parser(j("{'errorCode':'1','familyResult':{'id':'7','realName':'a','image':'','sex':'1','year':'1960',"
				+ "'phone':'1','item3':'','anamnesis':null,'allergic':[],'familyhistory':[],'appUser':[],"
				+ "'userFriend':[{'id':'9','realName':'b','image':'','sex':'1','year':'1970','phone':'2'}],"
				+ "'familyDoctor':[],'dataVO':[]}}"));
		assertEquals(1, parser.personInfoMod.getUseFriend().size());
		parser = new PersonInfoParser();
		// This reply has an appUser entry with an empty year and no userFriend, familyDoctor or
		// dataVO; realName must still be set afterwards.
		parser.parser(j("{'errorCode':'1','familyResult':{'id':'7','realName':'a','image':'','sex':'1','year':'1960',"
				+ "'phone':'1','item3':'','anamnesis':[],'allergic':[],'familyhistory':[],'appUser':[{'userServiceNo':'S1',"
				+ "'userSeq':'1','userName':'c','sex':'1','year':''}]}}"));
		assertEquals("a", parser.personInfoMod.getRealName());
	}

	@Test
	public void drugRepliesAreDecodedWhole() {
		// An empty anonymous subclass is enough to get an instance of BaseParserDrug.
		BaseParserDrug parser = new BaseParserDrug() {
		};
		// The whole reply is percent-encoded, not only its values; status and joObject hold the
		// decoded content.
		parser.parser("%7B%22errorCode%22%3A%221%22%2C%22drugId%22%3A%2212%22%7D");
		assertEquals(BaseParser.SUCCESS_CODE, parser.status);
		assertEquals("12", parser.joObject.optString("drugId"));
	}
}
