/*
 * Reads a constitution-update reply into public fields: status from errorCode, a URL-decoded error
 * message, diagResult, propose, serviceNo and userSeq. The class is abstract, so only subclasses
 * are instantiated, and they inherit this parse that returns the input string unchanged.
 */
package com.solmeza.healthe100.parser;

import android.net.Uri;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpdateConstitutionParser {
    public static int SUCCESS_CODE = 1;

    public int status = -1;
    public String error = "";
    public String service;
    public String sessionId;
    public String diagResult;
    public String propose;
    public int userSeq;
    public String serviceNo;


    public JSONObject joObject;


    public Object parser(String ret) {

        try {

            joObject = new JSONObject(ret);
            status = joObject.optInt("errorCode", -1);
            error = joObject.optString("errorMsg", "解析出错");
            service = joObject.optString("service", "");
            sessionId = joObject.optString("sessionId", "");
            diagResult = joObject.optString("diagResult", "");
            propose = joObject.optString("propose", "");
            serviceNo = joObject.optString("serviceNo", "");
            // optInt gives 0 when userSeq is missing or not numeric, so 0 cannot be told apart
            // from an absent value.
            userSeq = joObject.optInt("userSeq");
            error = Uri.decode(error);

        } catch (JSONException e) {
            // On malformed input only status and error are reset; diagResult, propose and the
            // other fields keep values from any earlier call.
            e.printStackTrace();
            status = -1;
            error = "服务器返回数据格式出错";
            Log.d("net", "xml parser eror");
        }
        return ret;
    }
}
