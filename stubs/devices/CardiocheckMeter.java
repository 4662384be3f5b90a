// Stand-in for the lipid meter that bonds as "Cardiocheck Meter" (read by the app's
// bloodlipid/BloodLipidActivity2): when a strip is read it prints its result over the Bluetooth
// serial link as text lines ending in CR LF. Each result line starts with the date and time
// (MM/dd/yyyy HH:mm, the twelve digits that the app skips), then the test's name (CHOL, HDL CHOL,
// TRIG, CALC LDL) and the value in mmol/L. The meter works out LDL by Friedewald's rule,
// TC - HDL - TG / 2.2, and the ratio TC/HDL and non-HDL cholesterol.
package devices;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CardiocheckMeter {
	private static final String RULE = "================================\r\n";
	private final double cholesterol;
	private final double triglycerides;
	private final double hdl;
	private final ByteQueue toApp = new ByteQueue() {
	};

	/** A meter whose next strip reads these values, in mmol/L. */
	public CardiocheckMeter(double cholesterol, double triglycerides, double hdl) {
		this.cholesterol = cholesterol;
		this.triglycerides = triglycerides;
		this.hdl = hdl;
	}

	/** What the meter sends: the app reads it from its Bluetooth socket. */
	public InputStream getInputStream() {
		return toApp;
	}

	/** A strip is read: the meter prints the lipid panel. */
	public void measure() {
		String when = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US).format(new Date());
		StringBuilder report = new StringBuilder(RULE).append("          LIPID PANEL\r\n").append(RULE)
				.append("DATE       TIME  TEST      RESULT\r\n").append(RULE);
		line(report, when, "CHOL    ", cholesterol, " mmol/L");
		line(report, when, "HDL CHOL", hdl, " mmol/L");
		line(report, when, "TRIG    ", triglycerides, " mmol/L");
		line(report, when, "CALC LDL", cholesterol - hdl - triglycerides / 2.2, " mmol/L");
		line(report, when, "NON-HDL ", cholesterol - hdl, " mmol/L");
		line(report, when, "TC/HDL  ", cholesterol / hdl, "");
		byte[] bytes = report.append(RULE).toString().getBytes();
		toApp.put(bytes, 0, bytes.length);
	}

	private static void line(StringBuilder report, String when, String test, double value, String unit) {
		report.append(when).append(' ').append(test).append("  ").append(String.format(Locale.US, "%.2f", value))
				.append(unit).append("\r\n");
	}
}
