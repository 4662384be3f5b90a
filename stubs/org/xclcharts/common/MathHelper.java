// Stand-in for XCL-Charts v2.1 (org.xclcharts), which no registry serves: plain double arithmetic.
package org.xclcharts.common;

public class MathHelper {

	private static MathHelper instance;

	public static synchronized MathHelper getInstance() {
		if (instance == null) instance = new MathHelper();
		return instance;
	}

	/**
	 * This stub subtracts plain doubles, so rounding error stays in the result; the XCL-Charts
	 * MathHelper subtracts through BigDecimal.
	 */
	public double sub(double v1, double v2) {
		return v1 - v2;
	}
}
