// Stand-in for XCL-Charts v2.1 (org.xclcharts), which no registry serves: axis label formatter.
package org.xclcharts.common;

public interface IFormatterTextCallBack {

	String textFormatter(String value);
}
