/*
 * Reads a physical-exam report response into a list of PhyExamRepMod entries, each with a
 * URL-decoded path and date taken from one object of the result array. The header fields,
 * including summary, are copied onto public fields only when status equals SUCCESS_CODE.
 */
package com.solmeza.healthe100.parser;

import com.solmeza.healthe100.mod.PhyExamRepMod;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhyExamReportParser extends BaseParser
{

    public String           service;
    public String           sessionId;
    public String           errorCode;
    public String           errorMsg;
    public String           summary;

  

    @Override
    public Object parser(String ret)
    {
        super.parser(ret);
        List<PhyExamRepMod> list = new ArrayList<PhyExamRepMod>();
        if (this.status == SUCCESS_CODE)
        {
            this.service = this.joObject.optString("service", "");
            this.sessionId = this.joObject.optString("sessionId", "");
            this.errorCode = this.joObject.optString("errorCode", "");
            this.errorMsg = this.joObject.optString("errorMsg", "");
            this.summary = this.joObject.optString("summary", "");

            try
            {
                // A missing result array or a missing path or date key throws, and the catch below
                // ends parsing, so the method returns the entries built before the failure.
                JSONArray ja = this.joObject.getJSONArray("result");
                for (int i = 0; i < ja.length(); i++)
                {
                    PhyExamRepMod model = new PhyExamRepMod();
                    JSONObject temp = ja.getJSONObject(i);
                    // URLDecoder also turns '+' into a space, so an encoded space arrives as a
                    // plain space in the path and date.
                    model.setPath(URLDecoder.decode(temp.getString("path"),
                            "utf-8"));
                    model.setDate(URLDecoder.decode(temp.getString("date"),
                            "utf-8"));
                    list.add(model);
                }
                return list;
            }
            catch (Exception e)
            {
                // Both this branch and a non-success status fall through to return the same list,
                // which may be partly filled.
                e.printStackTrace();
            }
        }
        return list;

    }
}
