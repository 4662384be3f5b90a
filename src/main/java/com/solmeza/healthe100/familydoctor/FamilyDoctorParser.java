/*
 * Turns a response string into a list of ServiceDoctor records, reading the "result" array once
 * the base parser reports the success status. It always returns a list, never null, which may be
 * empty.
 */
package com.solmeza.healthe100.familydoctor;

import com.solmeza.healthe100.mod.ServiceDoctor;
import com.solmeza.healthe100.parser.BaseParser;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: FamilyDoctorParser
 * @Description: 家庭医生解析
 * 
 */
public class FamilyDoctorParser extends BaseParser {

	@Override
	public Object parser(String ret) {
		super.parser(ret);
		List<ServiceDoctor> list=new ArrayList<ServiceDoctor>();
		// If the status is not the success code, the empty list is returned.
		if (status == SUCCESS_CODE) {
			try {
				JSONArray array = joObject.getJSONArray("result");
				for (int i = 0; i < array.length(); i++) {
					JSONObject temp = array.getJSONObject(i);
					ServiceDoctor record = new ServiceDoctor();
					// Missing fields become empty strings rather than null.
					record.setDeptId(temp.optString("deptId", ""));
					record.setEvaluate(temp.optString("evaluate", ""));
					record.setEvaluateRate(temp.optString("evaluateRate", ""));
					record.setId(temp.optString("id", ""));
					record.setOrgId(temp.optString("orgId", ""));
					record.setPhone(temp.optString("phone", ""));					
					// Only rank, reDesc and realName are URL-decoded as UTF-8; the other fields
					// are stored as received.
					record.setRank(URLDecoder.decode(
							temp.optString("rank", ""), "utf-8"));
					record.setReDesc(URLDecoder.decode(
							temp.optString("reDesc", ""), "utf-8"));
					record.setRealName(URLDecoder.decode(
							temp.optString("realName", ""), "utf-8"));
					record.setSex(temp.optString("sex", ""));
					record.setYear(temp.optString("year", ""));
					
					list.add(record);
				}
				return list;
			} catch (Exception ex) {
				// After an exception, the records built before the failing element are still
				// returned.
				ex.printStackTrace();
			}
		}
		return list;
	}
}
