/*
 * Turns a response into a list of RegionObject, one per entry of the result array, each holding a
 * decoded region name and a map from organization code to that organization's ServiceDoctor list.
 * It relies on super.parser to set status and joObject, and copies envelope strings into public
 * fields before walking the array. On a non-success status, or after any exception, it returns the
 * records built so far, possibly none.
 */
package com.solmeza.healthe100.familydoctor;

import com.solmeza.healthe100.mod.ServiceDoctor;
import com.solmeza.healthe100.parser.BaseParser;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 根据地区获得服务机构
 */
public class RegionParser extends BaseParser
{

	/**
	 * Envelope values copied from the response, each the empty string when absent; set only on a
	 * success status.
	 */
	public String service;
	public String sessionId;
	public String errorCode;
	public String errorMsg;
	public String summary;

	@Override
	public Object parser(String ret)
	{
		super.parser(ret);
		List<RegionObject> list = new ArrayList<RegionObject>();
		if (status == SUCCESS_CODE)
		{
			service = joObject.optString("service", "");
			sessionId = joObject.optString("sessionId", "");
			errorCode = joObject.optString("errorCode", "");
			errorMsg = joObject.optString("errorMsg", "");
			summary = joObject.optString("summary", "");
			try
			{
				JSONArray result = joObject.getJSONArray("result");
				for (int i = 0; i < result.length(); i++)
				{
					RegionObject record = new RegionObject();
					JSONObject jo1 = result.getJSONObject(i);
					// Text fields are URL-decoded as UTF-8, so a plus sign becomes a space and
					// percent sequences become characters.
					record.setRegion(URLDecoder.decode(jo1.optString("region", ""), "utf-8"));

					// org arrives as a string holding JSON, hence the second parse; each of its
					// keys maps to an array of doctors.
					JSONObject org = new JSONObject(jo1.getString("org"));
					Iterator it = org.keys();
					Map<String, List<ServiceDoctor>> map = new HashMap<String, List<ServiceDoctor>>();
					while (it.hasNext())
					{
						String key = it.next().toString();
						JSONArray doctorArray = org.getJSONArray(key);
						List<ServiceDoctor> doctorList = new ArrayList<ServiceDoctor>();
						for (int j = 0; j < doctorArray.length(); j++)
						{
							JSONObject jo2 = doctorArray.getJSONObject(j);
							ServiceDoctor doctor = new ServiceDoctor();
							doctor.setDeptId(jo2.optString("deptId", ""));
							doctor.setEvaluate(jo2.optString("evaluate", ""));
							doctor.setEvaluateRate(jo2.optString("evaluateRate", ""));
							doctor.setId(jo2.optString("id", ""));
							doctor.setOrgId(jo2.optString("orgId", ""));
							doctor.setPhone(jo2.optString("phone", ""));
							doctor.setRank(URLDecoder.decode(jo2.optString("rank", ""), "utf-8"));
							doctor.setReDesc(URLDecoder.decode(jo2.optString("reDesc", ""), "utf-8"));
							doctor.setRealName(URLDecoder.decode(jo2.optString("realName", ""), "utf-8"));
							doctor.setSex(URLDecoder.decode(jo2.optString("sex", ""), "utf-8"));
							doctor.setYear(jo2.optString("year", ""));
							doctorList.add(doctor);
							// put runs once per doctor with the same list, so an organization
							// whose array is empty never enters the map.
							map.put(key, doctorList);
						}
						// Every call passes the same map object, so the record ends up holding all
						// organizations parsed.
						record.setOrg(map);
					}
					list.add(record);
				}
				return list;
			} catch (Exception e)
			{
				// A parse or decode failure keeps the records already added and drops the one in
				// progress.
				e.printStackTrace();
			}
		}
		return list;
	}

}
