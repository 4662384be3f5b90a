/*
 * Parses a registration reply on its own, without the shared base parser, copying the status,
 * decoded error message, service, session, user id, service number and user sequence onto public
 * fields. Callers read those fields after the call, since the method returns its input string
 * unchanged. Any exception during parsing sets status to -1 and a fixed error message.
 */
package com.solmeza.healthe100.parser;

import android.net.Uri;
import android.util.Log;

import java.net.URLDecoder;

import org.json.JSONObject;

public class RegisterParser
{
    public static int SUCCESS_CODE = 1;
    public JSONObject joObject;
    public int status = -1;
    public String error = "";
    public String service;
    public String sessionId;
    public String userId;
    public String serviceNo;
    public String userSeq;

    public Object parser(String ret)
    {
        try
        {
            this.joObject = new JSONObject(ret);
            // The status is taken from the errorCode key, and an absent key leaves it at -1, so a
            // response without errorCode never matches SUCCESS_CODE.
            this.status = this.joObject.optInt("errorCode", -1);
            this.error = URLDecoder.decode(
                    this.joObject.optString("errorMsg", "解析出错"), "utf-8");
            this.service = this.joObject.optString("service", "");
            this.sessionId = this.joObject.optString("sessionId", "");
            // The message is decoded twice, first by URLDecoder above and then by Uri.decode, so a
            // doubly percent-encoded message comes out as plain text.
            this.error = Uri.decode(error);
            this.userId = this.joObject.optString("userId", "");
            this.serviceNo = this.joObject.optString("serviceNo", "");
            this.userSeq = this.joObject.optString("userSeq", "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Resetting here covers a failure part-way through, so fields assigned before the
            // exception keep their values while status and error mark the failure.
            this.status = -1;
            this.error = "服务器返回数据格式出错";
            Log.d("net", " error" + this.error);
        }

        // The raw response is returned as it came in; the parsed values are read from the fields.
        return ret;
    }
}
