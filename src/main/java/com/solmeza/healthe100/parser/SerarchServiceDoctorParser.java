/*
 * Turns the "result" array of a reply into ServiceDoctor entries, each with eleven URL-decoded
 * string fields such as deptId, evaluateRate, rank, realName and year. It relies on the base
 * parser for status and joObject. It copies the envelope fields on success and returns the list,
 * also stored in the public list field.
 */
package com.solmeza.healthe100.parser;

import android.net.Uri;

import com.solmeza.healthe100.mod.ServiceDoctor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SerarchServiceDoctorParser extends BaseParser {
    public List<ServiceDoctor> list;
     public  String service;
     public  String sessionId;
     public  String errorCode;
     public  String errorMsg;

    @Override
    public Object parser(String ret) {
        super.parser(ret);
        list = new ArrayList<ServiceDoctor>();
        if (status == SUCCESS_CODE) {
            service = joObject.optString("service", "");
            sessionId = joObject.optString("sessionId", "");
            errorCode = joObject.optString("errorCode", "");
            errorMsg = joObject.optString("errorMsg", "");
            try {
                // The array is fetched before anything else, so a missing or non-array "result"
                // throws here and the catch returns the empty list.
                JSONArray doctorArray = joObject.getJSONArray("result");
                if(joObject.optString("result").isEmpty()){
                    return list;
                }
                for (int i = 0; i < doctorArray.length(); i++) {
                    ServiceDoctor model = new ServiceDoctor();
                    JSONObject temp = doctorArray.getJSONObject(i);
                    String deptId =  Uri.decode(temp.getString("deptId"));
                    String evaluate =  Uri.decode(temp.getString("evaluate"));
                    // The JSON key is "evaluateRate"; it is passed to setEvaluateRate.
                    String eRate =  Uri.decode(temp.getString("evaluateRate"));
                    String id =  Uri.decode(temp.getString("id"));
                    String orgId =  Uri.decode(temp.getString("orgId"));
                    String phone =  Uri.decode(temp.getString("phone"));
                    String rank =  Uri.decode(temp.getString("rank"));
                    String reDesc =  Uri.decode(temp.getString("reDesc"));
                    String realName =  Uri.decode(temp.getString("realName"));
                    String sex =  Uri.decode(temp.getString("sex"));
                    String year =  Uri.decode(temp.getString("year"));
                    model.setDeptId(deptId);
                    model.setEvaluate(evaluate);
                    model.setEvaluateRate(eRate);
                    model.setId(id);
                    model.setOrgId(orgId);
                    model.setPhone(phone);
                    model.setRank(rank);
                    model.setReDesc(reDesc);
                    model.setRealName(realName);
                    model.setSex(sex);
                    model.setYear(year);
                    list.add(model);
                }
            } catch (JSONException e) {
                // Any element missing one of the eleven keys ends the loop, and doctors already
                // added stay in the list.
                e.printStackTrace();
            }
        }
        return list;
    }
}
