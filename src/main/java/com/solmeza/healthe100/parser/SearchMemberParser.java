/*
 * Builds a list of GroupMemberMod entries from a "result" array, taking either a local JSON string
 * or a server reply. Both branches read the same seven keys per element and fill the model the
 * same way. Only the server branch checks status and copies service, sessionId, errorCode and
 * errorMsg. The base parser's joObject is what both branches read from.
 */
package com.solmeza.healthe100.parser;

import android.net.Uri;

import com.solmeza.healthe100.mod.GroupMemberMod;
import com.solmeza.healthe100.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchMemberParser extends BaseParser {

    public List<GroupMemberMod> list;
    public  String service;
    public  String sessionId;
    public  String errorCode;
    public  String errorMsg;

    @Override
    public List<GroupMemberMod> parser(String ret,boolean isLocal) {
        list = new ArrayList<GroupMemberMod>();
        // The local branch has no status check, and it leaves service, sessionId, errorCode and
        // errorMsg unchanged from any earlier call.
        if (isLocal) {
            super.parser(ret,true);
            try {
                if(joObject.optString("result", "").isEmpty()){
                    return list;
                }
                // The whole object is logged at error level before the array is read, on every
                // non-empty result.
                LogUtils.e(joObject.toString());
                JSONArray memberArray = joObject.getJSONArray("result");
                for (int i = 0; i < memberArray.length(); i++) {
                    GroupMemberMod model = new GroupMemberMod();
                    JSONObject temp = memberArray.getJSONObject(i);
                    String id = Uri.decode(temp.getString("id"));
                    String realName = Uri.decode(temp.getString("realName"));
                    // The JSON key is "images", while the model's setter is setImage, so the
                    // server and local data must both use the plural key.
                    String image = Uri.decode(temp.getString("images"));
                    String sex = Uri.decode(temp.getString("sex"));
                    String year = Uri.decode(temp.getString("year"));
                    String userType = Uri.decode(temp.getString("type"));
                    String userId = Uri.decode(temp.getString("userId"));
                    model.setId(id);
                    model.setRealName(realName);
                    model.setImage(image);
                    model.setUserType(userType);
                    model.setUserId(userId);
                    // sex and year are written straight to the model's fields instead of through
                    // setters.
                    model.sex = sex;
                    model.year = year;
                    list.add(model);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            super.parser(ret);
            // Like the local branch, but entries are produced only when the base parser reported
            // SUCCESS_CODE; otherwise the list is returned empty.
            if (status == SUCCESS_CODE) {
                service = joObject.optString("service", "");
                sessionId = joObject.optString("sessionId", "");
                errorCode = joObject.optString("errorCode", "");
                errorMsg = joObject.optString("errorMsg", "");
                try {
                    if(joObject.optString("result", "").isEmpty()){
                        return list;
                    }
                    LogUtils.e(joObject.toString());
                    JSONArray memberArray = joObject.getJSONArray("result");
                    for (int i = 0; i < memberArray.length(); i++) {
                        GroupMemberMod model = new GroupMemberMod();
                        JSONObject temp = memberArray.getJSONObject(i);
                        String id = Uri.decode(temp.getString("id"));
                        String realName = Uri.decode(temp.getString("realName"));
                        String image = Uri.decode(temp.getString("images"));
                        String userType = Uri.decode(temp.getString("type"));
                        String sex = Uri.decode(temp.getString("sex"));
                        String year = Uri.decode(temp.getString("year"));
                        String userId = Uri.decode(temp.getString("userId"));
                        model.setId(id);
                        model.setRealName(realName);
                        model.setImage(image);
                        model.setUserType(userType);
                        model.setUserId(userId);
                        model.sex = sex;
                        model.year = year;
                        list.add(model);
                    }
                } catch (JSONException e) {
                    // A missing key in any member element ends parsing here, leaving earlier
                    // members in the list.
                    e.printStackTrace();
                }
            }
        }
        return list;
    }
}
