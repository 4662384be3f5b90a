/*
 * Reads one service organization's code and URL-decoded name from a response, returning null
 * unless the status equals SUCCESS_CODE.
 */
package com.solmeza.healthe100.familydoctor;

import com.solmeza.healthe100.parser.BaseParser;

import java.net.URLDecoder;

/**
 * 家庭指定医疗机构解析
 */
public class ServiceOrgParser extends BaseParser
{

	@Override
	public Object parser(String ret)
	{
		super.parser(ret);
		ServiceOrgRecord record = null;
		if (status == SUCCESS_CODE)
		{
			record = new ServiceOrgRecord();
			try
			{
				// If either read fails, the record is still returned, possibly with only the code
				// set.
				record.setServiceOrgCode(joObject.getString("serviceOrgCode"));
				record.setServiceOrgName(URLDecoder.decode(joObject.getString("serviceOrgName"), "utf-8"));
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return record;
	}

}
