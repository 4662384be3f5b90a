/*
 * Parses a list of examination reports from the reports array into serializable ReportLST records.
 * The send and report times are URL-decoded, and the diagnosis and advice texts are decoded with
 * Uri.decode and have '+' turned into spaces. Parsing happens only when status equals
 * SUCCESS_CODE, and a JSON error returns the records built before it.
 */
package com.solmeza.healthe100.parser;

import android.net.Uri;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报告 解析器
 * 
 */
public class ReportParser extends BaseParser {

	/**
	 * 报告部分
	 * 
	 */
	public static class ReportLST implements Serializable {
		/**
		 * A fixed serialization id, so that records written with this class read back as the same
		 * class.
		 */
		private static final long serialVersionUID = -1417350440606345289L;
		/**
		 * 检测结果ID
		 */
		public String reportId;
		/**
		 * 检测类型
		 */
		public String resType;
		/**
		 * 发送日期时间
		 */
		public String sendDateTime;
		/**
		 * 报告日期时间
		 */
		public String reportDateTime;
		/**
		 * 报告类型
		 */
		public String dataType;
		public String reportInfo;
		/**
		 * 查看过程中需要显示的诊断字段内容
		 */
		public String diagnosis;
		/**
		 * 查看过程中需要显示的建议字段内容
		 */
		public String propose;
	}

	@Override
	public List<ReportLST> parser(String ret) {
		super.parser(ret);
		List<ReportLST> list = new ArrayList<ReportLST>();
		if (this.status == SUCCESS_CODE) {
			try {
				// A missing reports array, or any missing key read with getString below, throws
				// JSONException and ends the loop.
				JSONArray ja = this.joObject.getJSONArray("reports");

				for (int i = 0; i < ja.length(); i++) {
					JSONObject temp = ja.getJSONObject(i);
					ReportLST model = new ReportLST();
					model.reportId = temp.getString("reportId");
					model.resType = temp.getString("resType");
					model.sendDateTime = temp.getString("sendDateTime");
					model.reportDateTime = temp.getString("reportDateTime");
					model.dataType = temp.getString("dataType");

					// The decoded report time is kept in a local and written back to the model
					// only after both decodes, replacing the raw values read above.
					String reportInfo = "";
					try {
						reportInfo = URLDecoder.decode(model.reportDateTime,
								"UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					String sendDateTime = "";

					try {
						sendDateTime = URLDecoder.decode(model.sendDateTime,
								"UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					model.reportDateTime = reportInfo;
					model.sendDateTime = sendDateTime;

					// Uri.decode keeps '+', so the replace afterwards turns form-encoded spaces
					// into real spaces; because it runs after decoding, a literal '+' sent as %2B
					// also becomes a space.
					model.diagnosis = Uri.decode(temp.getString("diagnosis"))
							.replace("+", " ");
					model.propose = Uri.decode(temp.getString("propose"))
							.replace("+", " ");

					list.add(model);
				}
				return list;
			} catch (JSONException e) {
				// Falls through to return the partly filled list, just as a non-success status
				// returns an empty one.
				e.printStackTrace();
			}
		}
		return list;
	}
}
