/*
 * Turns a JSON server reply into a list of GroupMod entries. Each element of the "result" array
 * supplies a URL-decoded id, title and image. super.parser must run first, because the status and
 * joObject fields read here are set by the base parser. The reply's service, sessionId, errorCode
 * and errorMsg are copied into public fields only when status equals SUCCESS_CODE.
 */
package com.solmeza.healthe100.parser;

import android.net.Uri;

import com.solmeza.healthe100.mod.GroupMod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchGroupParser extends BaseParser {

    /**
     * Replaced by a new list on every call, so a reference kept from an earlier call still holds
     * the earlier results.
     */
    public List<GroupMod> list;
     public  String service;
     public  String sessionId;
     public  String errorCode;
     public  String errorMsg;

    @Override
    public List<GroupMod> parser(String ret) {
        super.parser(ret);
        list = new ArrayList<GroupMod>();
        if (status == SUCCESS_CODE) {
            service = joObject.optString("service", "");
            sessionId = joObject.optString("sessionId", "");
            errorCode = joObject.optString("errorCode", "");
            errorMsg = joObject.optString("errorMsg", "");
            try {
                // A missing "result" key yields "" and an early empty list. An empty array prints
                // as "[]", so it passes this check and the loop runs zero times.
                if(joObject.optString("result", "").isEmpty()){
                    return list;
                }
                JSONArray groupArray = joObject.getJSONArray("result");
                for (int i = 0; i < groupArray.length(); i++) {
                    GroupMod model = new GroupMod();
                    JSONObject temp = groupArray.getJSONObject(i);
                    String id = Uri.decode(temp.getString("id"));
                    String title = Uri.decode(temp.getString("title"));
                    String image = Uri.decode(temp.getString("image"));
                    model.setId(id);
                    model.setTitle(title);
                    model.setImage(image);
                    list.add(model);
                }
            } catch (JSONException e) {
                // A missing id, title or image, or a non-object element, throws and ends the loop
                // here, so the returned list keeps only the groups parsed before that element.
                e.printStackTrace();
            }
        }
        return list;
    }
}
