/*
 * Parses a reply's "result" array into ScoreRecordObject entries carrying product name,
 * description, score, type and time, all URL-decoded. For measurement-type records the server's
 * product name is swapped for a fixed display label chosen by dataType, which is compared against
 * constants in GlobalConstant. It needs the base parser's status and joObject, so super.parser
 * runs first.
 */
package com.solmeza.healthe100.parser;

import android.net.Uri;

import com.solmeza.healthe100.mod.ScoreRecordObject;
import com.solmeza.healthe100.utils.GlobalConstant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchIntegralRecordParser extends BaseParser {
    public List<ScoreRecordObject> list;
    public  String service;
    public  String sessionId;
    public  String errorCode;
    public  String errorMsg;

    @Override
    public List<ScoreRecordObject> parser(String ret) {
        super.parser(ret);
        list = new ArrayList<ScoreRecordObject>();
        if (status == SUCCESS_CODE) {
            service = joObject.optString("service", "");
            sessionId = joObject.optString("sessionId", "");
            errorCode = joObject.optString("errorCode", "");
            errorMsg = joObject.optString("errorMsg", "");
            try {
                if(joObject.optString("result", "").isEmpty()){
                    return list;
                }
                JSONArray recordArray = joObject.getJSONArray("result");
                for (int i = 0; i < recordArray.length(); i++) {
                    ScoreRecordObject model = new ScoreRecordObject();
                    JSONObject temp = recordArray.getJSONObject(i);
                    String productName = Uri.decode(temp.getString("productName"));
                    String productDesc = Uri.decode(temp.getString("productDesc"));
                    String score = Uri.decode(temp.getString("score"));
                    String type = Uri.decode(temp.getString("type"));
                    String time = Uri.decode(temp.getString("time"));
                    // dataType must be present in every element, even when the record is not a
                    // measurement, because getString throws when the key is absent.
                    String dataType =  Uri.decode(temp.getString("dataType"));
                    model.setProductDesc(productDesc);
                    model.setProductName(productName);
                    // The override only works because setProductName was already called above; the
                    // label written here replaces it. For example, a record whose type equals
                    // USER_SCORE_MEASURE and whose dataType equals BLOOD_PRESS ends up with the
                    // blood-pressure label. A measurement with a dataType matching none of the
                    // nine constants keeps the decoded productName.
                    if(GlobalConstant.USER_SCORE_MEASURE.equals(type)){
                        if(GlobalConstant.ELEC_HEART.equals(dataType)){
                            model.setProductName("心电");
                        } else if(GlobalConstant.BLOOD_PRESS.equals(dataType)){
                            model.setProductName("血压");
                        } else if(GlobalConstant.BLOOD_OXYGEN.equals(dataType)){
                            model.setProductName("血氧");
                        } else if(GlobalConstant.BLOOD_SUGAR.equals(dataType)){
                            model.setProductName("血糖");
                        } else if(GlobalConstant.BMI_TYPE.equals(dataType)){
                            model.setProductName("BMI");
                        } else if(GlobalConstant.CHOLESTROL.equals(dataType)){
                            model.setProductName("胆固醇");
                        } else if(GlobalConstant.URIC_ACID.equals(dataType)){
                            model.setProductName("尿酸");
                        } else if(GlobalConstant.BLOOD_LIPID.equals(dataType)){
                            model.setProductName("血脂");
                        } else if(GlobalConstant.WHR.equals(dataType)){
                            model.setProductName("WHR");
                        }
                    }
                    // type is stored as the decoded string, so a caller can still tell measurement
                    // records from others after the name swap.
                    model.setScore(score);
                    model.setTime(time);
                    model.setType(type);
                    list.add(model);
                }
            } catch (JSONException e) {
                // A missing field in any element ends the loop, and records parsed before it stay
                // in the list.
                e.printStackTrace();
            }
        }
        return list;
    }
}
