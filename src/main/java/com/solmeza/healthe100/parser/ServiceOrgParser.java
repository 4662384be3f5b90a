/*
 * Parses a standalone JSON reply, without BaseParser, into a status taken from errorCode, a
 * URL-decoded error message and the service organization's name and code. Malformed JSON sets
 * status to -1 and a fixed error text, and the input string is returned unchanged either way.
 */
package com.solmeza.healthe100.parser;

import android.net.Uri;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceOrgParser {
    public static int SUCCESS_CODE = 1;

    public int status = -1;
    public String error = "";
    public String serviceOrgName;
    public String serviceOrgCode;
    public String service;
    public String sessionId;


    public JSONObject joObject;


    public Object parser(String ret) {

        try {

            joObject = new JSONObject(ret);
            // A missing or non-numeric errorCode gives -1, which never equals SUCCESS_CODE (1).
            status = joObject.optInt("errorCode", -1);
            error = joObject.optString("errorMsg", "解析出错");
            serviceOrgName = joObject.optString("serviceOrgName", "");
            serviceOrgCode = joObject.optString("serviceOrgCode", "");
            service = joObject.optString("service", "");
            sessionId = joObject.optString("sessionId", "");
            error = Uri.decode(error);

        } catch (JSONException e) {
            // When the constructor throws, joObject and the other fields keep whatever an earlier
            // call on this instance left in them.
            e.printStackTrace();
            status = -1;
            error = "服务器返回数据格式出错";
            Log.d("net", "xml parser eror");
        }
        return ret;
    }

}
