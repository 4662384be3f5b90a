/*
 * Turns a personal medical-history response into a list of MedichalMod entries, one per object in
 * the result array, each holding a history type, a disease name and a disease code. The base parse
 * runs first, and fields are read from joObject only when status equals SUCCESS_CODE; the service,
 * session and error fields are then copied onto public fields. The list is an instance field, so
 * every call on the same parser instance adds to whatever earlier calls left in it.
 */
package com.solmeza.healthe100.parser;

import android.net.Uri;
import android.util.Log;

import com.solmeza.healthe100.mod.MedichalMod;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonMHInfoParser extends BaseParser
{
    private static final String TAG = "PersonMHInfoParser";

    public String service;
    public String sessionId;
    public String errorCode;
    public String errorMsg;

    /**
     * Created once per parser instance and never cleared, so callers that reuse an instance get
     * the earlier entries too.
     */
    private ArrayList<MedichalMod> medichalMods = new ArrayList<>();

    @Override
    public ArrayList<MedichalMod> parser(String ret)
    {
        super.parser(ret);
        if (this.status == SUCCESS_CODE)
        {
            this.service = this.joObject.optString("service", "");
            this.sessionId = this.joObject.optString("sessionId", "");
            this.errorCode = this.joObject.optString("errorCode", "");
            this.errorMsg = this.joObject.optString("errorMsg", "");

            try
            {
                // The result is checked as a string first, so an absent or empty result returns
                // the list unchanged instead of letting getJSONArray throw.
                String tempStr = this.joObject.optString("result", "");
                if (tempStr.isEmpty())
                {
                    Log.e(TAG, "个人 疾病信息 整体为空");
                    return medichalMods;
                }

                JSONArray tempIllArray = this.joObject.getJSONArray("result");
                for (int i = 0; i < tempIllArray.length(); i++)
                {
                    JSONObject tempMedichal = tempIllArray.getJSONObject(i);

                    MedichalMod meidicalMod = new MedichalMod();
                    // Uri.decode only undoes percent escapes and leaves a '+' as it is, unlike
                    // URLDecoder, so a '+' in these values stays a '+'.
                    meidicalMod.setHistoryType(Uri.decode(tempMedichal.getString("historyType")));
                    meidicalMod.setDiseaseName(Uri.decode(tempMedichal.getString("diseaseName")));
                    meidicalMod.setDiseaseCode(Uri.decode(tempMedichal.getString("diseaseCode")));

                    medichalMods.add(meidicalMod);
                }
                Log.e(TAG, "个人 疾病信息 整体medichalMods:" + medichalMods.size());
            }
            catch (JSONException e)
            {
                // A missing key or a non-object element throws inside the loop and ends it, and
                // entries added before that point stay in the list.
                e.printStackTrace();
                Log.e(TAG, "JSONException****:");
            }
        }
        return medichalMods;
    }
}
