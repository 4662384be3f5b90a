// Stand-in for XCL-Charts v2.1 (org.xclcharts), which no registry serves: label formatter and label margin.
package org.xclcharts.renderer.axis;

import org.xclcharts.common.IFormatterTextCallBack;

public class XYAxis extends Axis {

	protected IFormatterTextCallBack mLabelFormatter;
	protected int mTickLabelMargin = 10;

	public void setLabelFormatter(IFormatterTextCallBack callBack) {
		mLabelFormatter = callBack;
	}

	public void setTickLabelMargin(int margin) {
		mTickLabelMargin = margin;
	}

	protected String formatLabel(String text) {
		return mLabelFormatter == null ? text : mLabelFormatter.textFormatter(text);
	}
}
