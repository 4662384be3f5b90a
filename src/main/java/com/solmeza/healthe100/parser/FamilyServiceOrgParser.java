/*
 * Turns a service-organization list reply into ServiceOrganize objects. On a success status it
 * copies the header fields, then walks serviceOrgList and decodes each entry's id, codes, name and
 * description into a new model. The list is replaced on every call, so a non-success status
 * returns an empty list. A missing key in any entry ends the loop through the caught JSONException
 * and returns the entries already added.
 */
package com.solmeza.healthe100.parser;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyServiceOrgParser extends BaseParser {

	public String service;
	public String sessionId; 
	public String errorCode;
	public String errorMsg; 
	public List<ServiceOrganize> list; 

	@Override
	public Object parser(String ret) {
		super.parser(ret);
		// A new list is made per call, so results from a previous parse are dropped even when the
		// status is not success.
		list = new ArrayList<ServiceOrganize>();
		if (this.status == BaseParser.SUCCESS_CODE) {
			service = joObject.optString("service", "");
			sessionId = joObject.optString("sessionId", "");
			errorCode = joObject.optString("errorCode", "");
			errorMsg = joObject.optString("errorMsg", "");

			try {
				JSONArray serviceOrgList = joObject.getJSONArray("serviceOrgList");
				for (int i = 0; i < serviceOrgList.length(); i++) {
					ServiceOrganize model = new ServiceOrganize();
					JSONObject temp = serviceOrgList.getJSONObject(i);
					// Uri.decode turns %XX escapes back into UTF-8 characters but leaves "+"
					// unchanged. For example, "a+b%2Fc" becomes "a+b/c".
					String id = Uri.decode(temp.getString("id"));
					String orgCode = Uri.decode(temp.getString("orgCode"));
					String sysName = Uri.decode(temp.getString("sysName"));
					String pOrgCode = Uri.decode(temp.getString("parentOrgCode"));
					String orgDesc = Uri.decode(temp.getString("orgDesc"));
					
					model.setId(id);
					model.setOrgCode(orgCode);
					model.setOrgDesc(orgDesc);
					model.setSysName(sysName);
					model.setParentOrgCode(pOrgCode);
					
					// An entry is added only after all five getString calls succeed, so an entry
					// with a missing key is never partly added.
					list.add(model);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Holds one organization. parser() never sets latitude or longitude, so they stay null unless
	 * a caller fills them.
	 */
	public static class ServiceOrganize {
		public String id;
		public String orgCode;
		public String orgDesc;
		public String sysName;
		public String parentOrgCode;
		public String latitude;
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

		/**
		 * Lists all seven fields; unset ones print as "null".
		 */
		@Override
		public String toString() {
			return "ServiceOrganize [id=" + id + ", orgCode=" + orgCode
					+ ", orgDesc=" + orgDesc + ", sysName=" + sysName
					+ ", parentOrgCode=" + parentOrgCode + ", latitude="
					+ latitude + ", longitude=" + longitude + "]";
		}
	}
}
