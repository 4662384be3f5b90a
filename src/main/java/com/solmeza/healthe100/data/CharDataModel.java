/*
 * The activity goes straight to BaseRequest, whose share of the request is not set here. The four
 * values are strings with setters only, so the caller formats the times and the chart type code
 * itself.
 */
package com.solmeza.healthe100.data;

import android.app.Activity;

import com.solmeza.healthe100.request.BaseRequest;

/**
 * Request of GET_CHART_DATA: the readings of one type (dataType) of a member between two times, as
 * a line ("0") or bar chart (charType). The same request as FmCharDataFragment.CharDataModel.
 */
public class CharDataModel extends BaseRequest {
	private String dataType;
	private String charType;
	private String beginDateTime;
	private String endDateTime;

	public CharDataModel(Activity activity) {
		super(activity);
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setCharType(String charType) {
		this.charType = charType;
	}

	public void setBeginDateTime(String beginDateTime) {
		this.beginDateTime = beginDateTime;
	}

	public void setEndDateTime(String endDateTime) {
		this.endDateTime = endDateTime;
	}
}
