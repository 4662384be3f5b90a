package com.solmeza.healthe100.parser;

import android.net.Uri;

import com.solmeza.healthe100.mod.ScoreInfoMod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a server reply into ScoreInfoMod entries, one per element of the "result" array, each
 * holding the URL-decoded scoreNum, serviceNo and userSeq strings. It follows the same order as
 * the other search parsers: the base parse, then the status check, then copying the envelope
 * fields, then walking the array.
 */
public class SearchIntegralParser extends BaseParser {
    public List<ScoreInfoMod> list;
    public  String service;
    public  String sessionId;
    public  String errorCode;
    public  String errorMsg;

    @Override
    public List<ScoreInfoMod> parser(String ret) {
        super.parser(ret);
        list = new ArrayList<ScoreInfoMod>();
        if (status == SUCCESS_CODE) {
            service = joObject.optString("service", "");
            sessionId = joObject.optString("sessionId", "");
            errorCode = joObject.optString("errorCode", "");
            errorMsg = joObject.optString("errorMsg", "");
            try {
                // Without a "result" key the method returns the empty list at once; userSeq stays
                // a string here and is never converted to a number.
                if(joObject.optString("result", "").isEmpty()){
                    return list;
                }
                JSONArray scoreArray = joObject.getJSONArray("result");
                for (int i = 0; i < scoreArray.length(); i++) {
                    ScoreInfoMod model = new ScoreInfoMod();
                    JSONObject temp = scoreArray.getJSONObject(i);
                    String scoreNum = Uri.decode(temp.getString("scoreNum"));
                    String serviceNo = Uri.decode(temp.getString("serviceNo"));
                    String userSeq = Uri.decode(temp.getString("userSeq"));
                    model.setScoreNum(scoreNum);
                    model.setServiceNo(serviceNo);
                    model.setUserSeq(userSeq);
                    list.add(model);
                }
            } catch (JSONException e) {
                // Any missing key in an element stops parsing, and the entries already added
                // remain in the returned list.
                e.printStackTrace();
            }
        }
        return list;
    }
}
