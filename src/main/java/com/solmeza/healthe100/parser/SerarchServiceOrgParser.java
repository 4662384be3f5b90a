/*
 * Parses a reply's "serviceOrgList" array into ServiceOrganize entries, splitting each
 * "coordinate" string into longitude and latitude. Unlike the sibling parsers, it reads
 * "serviceOrgList" instead of "result". Every entry first gets empty latitude and longitude, and
 * these are overwritten only when the coordinate splits into exactly two parts. Status and
 * joObject come from super.parser, which must run first.
 */
package com.solmeza.healthe100.parser;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SerarchServiceOrgParser extends BaseParser {
    /**
     * Holds the nested ServiceOrganize type and is rebuilt on every call.
     */
    public List<ServiceOrganize> list;
     public  String service;
     public  String sessionId;
     public  String errorCode;
     public  String errorMsg;

    @Override
    public Object parser(String ret) {
        super.parser(ret);
        list = new ArrayList<SerarchServiceOrgParser.ServiceOrganize>();
        if (status == SUCCESS_CODE) {
            service = joObject.optString("service", "");
            sessionId = joObject.optString("sessionId", "");
            errorCode = joObject.optString("errorCode", "");
            errorMsg = joObject.optString("errorMsg", "");
            try {
                // There is no empty-key check. A missing "serviceOrgList" throws here, and the
                // method returns the empty list created above.
                JSONArray serviceOrgList = joObject.getJSONArray("serviceOrgList");
                for (int i = 0; i < serviceOrgList.length(); i++) {
                    ServiceOrganize model = new ServiceOrganize();
                    JSONObject temp = serviceOrgList.getJSONObject(i);
                    String id =  Uri.decode(temp.getString("id"));
                    String orgCode =  Uri.decode(temp.getString("orgCode"));
                    String sysName =  Uri.decode(temp.getString("sysName"));
                    String pOrgCode =  Uri.decode(temp.getString("parentOrgCode"));
                    String coordinate =  Uri.decode(temp.getString("coordinate"));
                    String orgDesc =  Uri.decode(temp.getString("orgDesc"));
                    model.setId(id);
                    model.setOrgCode(orgCode);
                    model.setOrgDesc(orgDesc);
                    model.setSysName(sysName);
                    model.setParentOrgCode(pOrgCode);
                    // These defaults guarantee both coordinates are non-null strings even when
                    // coordinate is empty or malformed.
                    model.setLatitude("");
                    model.setLongitude("");
                    // coordinate is "longitude,latitude"
                    if(coordinate!=null && !coordinate.isEmpty()){
                        // For example, "116.3,39.9" gives longitude "116.3" and latitude "39.9".
                        // "116.3," splits to one part, because split drops trailing empty strings,
                        // and "1,2,3" splits to three. In both of those cases the defaults of ""
                        // stay.
                        String[] tempCoordinate = coordinate.split(",");
                        if(2==tempCoordinate.length){
                            model.setLongitude(tempCoordinate[0]);
                            model.setLatitude(tempCoordinate[1]);
                        }
                    }
                    list.add(model);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * A static nested type, so callers can create it without a parser instance. Its fields are
     * public as well as exposed through getters and setters.
     */
    public static class ServiceOrganize {
        public String id;
        //机构代码
        public String orgCode;
        //机构描述
        public String orgDesc;
        //机构名称
        public String sysName;
        /**
         * Copied from the "parentOrgCode" key of each element.
         */
        public String parentOrgCode;
        //纬度
        public String latitude;
        //经度
        public String longitude;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getOrgCode() {
            return orgCode;
        }

        public void setOrgCode(String orgCode) {
            this.orgCode = orgCode;
        }

        public String getOrgDesc() {
            return orgDesc;
        }

        public void setOrgDesc(String orgDesc) {
            this.orgDesc = orgDesc;
        }

        public String getSysName() {
            return sysName;
        }

        public void setSysName(String sysName) {
            this.sysName = sysName;
        }

        public String getParentOrgCode() {
            return parentOrgCode;
        }

        public void setParentOrgCode(String parentOrgCode) {
            this.parentOrgCode = parentOrgCode;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        @Override
        public String toString() {
            return "ServiceOrganize [id=" + id + ", orgCode=" + orgCode
                    + ", orgDesc=" + orgDesc + ", sysName=" + sysName
                    + ", parentOrgCode=" + parentOrgCode + ", latitude="
                    + latitude + ", longitude=" + longitude + "]";
        }


    }
}
