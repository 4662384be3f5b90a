// Stand-in for the X100 sleep monitor (Bluetooth name "HW-X100", handled by the app's
// product/core/X100SleepMonitorCommunicate over bluetooh/core/X100HEBluetoothManager): its side of
// the X100 frame protocol (see X100Oximeter). It keeps one night of SpO2 and pulse samples taken
// every few seconds; when the app asks for the stored data (action 2, no parameters) it sends them
// in one frame of action 2 whose parameters are the interval in seconds (one byte), the start and
// the end time (each the year in two bytes, high byte first, then month, day, hour, minute and
// second, one byte each) and the samples as pairs of an SpO2 byte and a pulse byte, which
// X100SleepMonitorCommunicate reads from index 21 on. The end time is the start time plus one
// interval for each sample.
package devices;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class X100SleepMonitor {
	private final Calendar start = Calendar.getInstance();
	private final Calendar end = Calendar.getInstance();
	private final int interval;
	private final int[] spo2;
	private final int[] pulse;
	private final X100Oximeter.Bytes toApp = new X100Oximeter.Bytes();
	private final X100Oximeter.Bytes fromApp = new X100Oximeter.Bytes();

	/**
	 * A monitor that recorded a night from start ("yyyy-MM-dd HH:mm:ss"), a sample of SpO2 (%) and
	 * pulse (per minute) every interval seconds (1 to 255).
	 */
	public X100SleepMonitor(String start, int interval, int[] spo2, int[] pulse) throws ParseException {
		if (spo2.length != pulse.length) {
			throw new IllegalArgumentException("one pulse for each SpO2");
		}
		this.start.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(start));
		this.end.setTime(this.start.getTime());
		this.end.add(Calendar.SECOND, interval * spo2.length);
		this.interval = interval;
		this.spo2 = spo2;
		this.pulse = pulse;
	}

	/** What the monitor sends: the app reads it from its Bluetooth socket. */
	public InputStream getInputStream() {
		return toApp;
	}

	/** What the app writes to its Bluetooth socket. */
	public OutputStream getOutputStream() {
		return fromApp.commands(this, command -> {
			if (command[3] == X100Oximeter.EXIST_DATA) {
				X100Oximeter.send(toApp, X100Oximeter.frame(X100Oximeter.EXIST_DATA, night()));
			}
		});
	}

	/** The stored night: interval, start, end and the samples. */
	private byte[] night() {
		byte[] params = new byte[15 + 2 * spo2.length];
		params[0] = (byte) interval;
		time(start, params, 1);
		time(end, params, 8);
		for (int i = 0; i < spo2.length; i++) {
			params[15 + 2 * i] = (byte) spo2[i];
			params[16 + 2 * i] = (byte) pulse[i];
		}
		return params;
	}

	private static void time(Calendar time, byte[] params, int at) {
		int year = time.get(Calendar.YEAR);
		params[at] = (byte) (year >> 8);
		params[at + 1] = (byte) year;
		params[at + 2] = (byte) (time.get(Calendar.MONTH) + 1);
		params[at + 3] = (byte) time.get(Calendar.DAY_OF_MONTH);
		params[at + 4] = (byte) time.get(Calendar.HOUR_OF_DAY);
		params[at + 5] = (byte) time.get(Calendar.MINUTE);
		params[at + 6] = (byte) time.get(Calendar.SECOND);
	}
}
