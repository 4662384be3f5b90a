/*
 * Reads a registration reply that lists the family members under an account, building one
 * RegistUserInfo per element of registUserInfos. familyNum, serviceNo and summary are copied from
 * the top level, with familyNum defaulting to 0 when absent. Fields are read only when status
 * equals SUCCESS_CODE, and a JSON error returns the entries built before it.
 */
package com.solmeza.healthe100.parser;

import android.net.Uri;

import com.solmeza.healthe100.net.packets.RegistUserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistParser extends BaseParser
{

    public int              familyNum;
    public String           serviceNo;
    public String           summary;

  

    @Override
    public Object parser(String ret)
    {
        super.parser(ret);
        List<RegistUserInfo> list = new ArrayList<RegistUserInfo>();
        if (this.status == SUCCESS_CODE)
        {
            // familyNum comes from the response and is not checked against the number of elements
            // in registUserInfos.
            this.familyNum = this.joObject.optInt("familyNum", 0);
            this.serviceNo = this.joObject.optString("serviceNo", "");
            this.summary = this.joObject.optString("summary", "");

            try
            {
                // getJSONArray and each getString or getInt below throw JSONException when a key
                // is missing, so a single incomplete member ends the loop.
                JSONArray ja = this.joObject.getJSONArray("registUserInfos");
                for (int i = 0; i < ja.length(); i++)
                {
                    RegistUserInfo model = new RegistUserInfo();
                    JSONObject temp = ja.getJSONObject(i);
                    model.userServiceNo = temp.getString("userServiceNo");
                    // getInt accepts a number or a numeric string, so "3" and 3 both give 3, while
                    // a non-numeric value throws JSONException.
                    model.userSeq = temp.getInt("userSeq");
                    // Only the user name is decoded, and Uri.decode leaves '+' unchanged; every
                    // other string field is stored exactly as received.
                    model.userName= Uri.decode(temp.getString("userName"));
                    model.sex = temp.getString("sex");
                    model.year = temp.getInt("year");
                    model.birthDate = temp.getString("birthDate");
                    model.famillyTerm =  temp.getString("famillyTerm");
                    model.memo = temp.getString("memo");
                    model.height = temp.getString("height");
                    model.weight =  temp.getString("weight");
                    model.haveBloodSugar =  temp.getString("haveBloodSugar");
                    model.haveBloodPress = temp.getString("haveBloodPress");
                    model.haveHeart = temp.getString("haveHeart");
                    model.haveCore = temp.getString("haveCore");
                    list.add(model);
                }
                return list;
            }
            catch (JSONException e)
            {
                // The earlier return inside the try is reached only when every element parsed;
                // otherwise this path returns the partial list.
                e.printStackTrace();
            }
        }
        return list;
    }
}
