// Stand-in for XCL-Charts v2.1 (org.xclcharts), which no registry serves: item label formatter.
package org.xclcharts.common;

public interface IFormatterDoubleCallBack {

	String doubleFormatter(Double value);
}
