/*
 * Converts a reply's "result" array into ScoreProMod entries, each with a URL-decoded productId,
 * productName, productDesc and score. The envelope fields are captured only on a successful
 * status. The returned list is also kept in the public list field.
 */
package com.solmeza.healthe100.parser;

import android.net.Uri;

import com.solmeza.healthe100.mod.ScoreProMod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchProductParser extends BaseParser {
    public List<ScoreProMod> list;
     public  String service;
     public  String sessionId;
     public  String errorCode;
     public  String errorMsg;

    @Override
    public List<ScoreProMod> parser(String ret) {
        super.parser(ret);
        list = new ArrayList<ScoreProMod>();
        if (status == SUCCESS_CODE) {
            service = joObject.optString("service", "");
            sessionId = joObject.optString("sessionId", "");
            errorCode = joObject.optString("errorCode", "");
            errorMsg = joObject.optString("errorMsg", "");
            try {
                // No "result" key means an empty list is returned before any array access.
                if(joObject.optString("result", "").isEmpty()){
                    return list;
                }
                JSONArray productArray = joObject.getJSONArray("result");
                for (int i = 0; i < productArray.length(); i++) {
                    ScoreProMod model = new ScoreProMod();
                    JSONObject temp = productArray.getJSONObject(i);
                    String productName = Uri.decode(temp.getString("productName"));
                    String productDesc = Uri.decode(temp.getString("productDesc"));
                    // score is kept as the decoded string; no numeric parsing happens here.
                    String score = Uri.decode(temp.getString("score"));
                    String productId = Uri.decode(temp.getString("productId"));
                    model.setProductId(productId);
                    model.setProductName(productName);
                    model.setProductDesc(productDesc);
                    model.setScore(score);
                    list.add(model);
                }
            } catch (JSONException e) {
                // Elements missing one of the four keys end the loop, so the list returned may be
                // shorter than the array.
                e.printStackTrace();
            }
        }
        return list;
    }
}
