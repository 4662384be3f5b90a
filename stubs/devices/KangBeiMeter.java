// Stand-in for the KangBei blood pressure meter (Bluetooth name "BP128A ", handled by the app's
// product/core/BpKangBei): its side of the frame protocol that BpKangBei.praseRecvData reads.
// A frame is a command byte, the count of its data bytes, the data, and the sum of all the bytes
// before it last. The meter answers the app's connect command (3, 2, version, 2) and its
// start-measure command (0, 2, 3, 0x40) with an "ok" answer (command 0, data 1); once measuring it
// reports the cuff pressure (command 3: the low 8 bits of the pressure in data 0, its ninth bit in
// the top bit of data 1 beside the battery voltage, the pulse in data 2) and then its result
// (command 4: high, low, pulse, AFIB and two unused bytes). BpKangBei keeps no bytes after a frame
// it has parsed, so the measuring frames go out one at a time, as a test asks for the next.
package devices;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class KangBeiMeter {
	static final byte ASK = 0;
	static final byte MEASUREMENT = 3;
	static final byte RESULT = 4;
	static final byte OK = 1;
	/** The battery voltage the meter reports beside the pressure (7 bits). */
	static final int VOLTAGE = 60;

	private final int high;
	private final int low;
	private final int pulse;
	private boolean connected;
	/** The measuring frames not yet sent. */
	private final List<byte[]> measuring = new ArrayList<byte[]>();
	private final Bytes toApp = new Bytes();
	private final Bytes fromApp = new Bytes();

	/** A meter whose next measurement reads the given pressures (mmHg, 0 to 255) and pulse. */
	public KangBeiMeter(int high, int low, int pulse) {
		this.high = high;
		this.low = low;
		this.pulse = pulse;
	}

	/** What the meter sends: the app reads it from its Bluetooth socket. */
	public InputStream getInputStream() {
		return toApp;
	}

	/** What the app writes to its Bluetooth socket. */
	public OutputStream getOutputStream() {
		return fromApp.commands(this, this::answer);
	}

	/** Sends the next frame of the measurement under way; false when none is left. */
	public synchronized boolean sendNext() {
		if (measuring.isEmpty()) {
			return false;
		}
		send(measuring.remove(0));
		return true;
	}

	private static byte sum(byte[] frame, int length) {
		byte result = 0;
		for (int i = 0; i < length; i++) {
			result += frame[i];
		}
		return result;
	}

	private static byte[] frame(byte command, int... data) {
		byte[] frame = new byte[data.length + 3];
		frame[0] = command;
		frame[1] = (byte) data.length;
		for (int i = 0; i < data.length; i++) {
			frame[2 + i] = (byte) data[i];
		}
		frame[frame.length - 1] = sum(frame, frame.length - 1);
		return frame;
	}

	private void send(byte[] frame) {
		toApp.put(frame, 0, frame.length);
	}

	/** A pressure report: the ninth bit of the pressure rides on the top bit of the voltage byte. */
	private static byte[] pressure(int mmHg, int pulse) {
		return frame(MEASUREMENT, mmHg & 0xFF, ((mmHg >> 8) & 1) << 7 | VOLTAGE, pulse);
	}

	private void answer(byte[] command) {
		if (sum(command, command.length - 1) != command[command.length - 1]) {
			return;
		}
		if (command[0] == 3 && command[1] == 2 && command[3] == 2) {
			// connect, over either Bluetooth version
			connected = true;
			send(frame(ASK, OK));
		} else if (command[0] == 3 && command[1] == 2 && command[3] == 0) {
			connected = false;
			send(frame(ASK, OK));
		} else if (connected && command[0] == ASK && command[1] == 2 && command[2] == 3 && command[3] == 0x40) {
			// start: the cuff inflates above the high pressure, then the result
			send(frame(ASK, OK));
			if (measuring.isEmpty()) {
				measuring.add(pressure(high + 30, 0));
				measuring.add(pressure(low, pulse));
				measuring.add(frame(RESULT, high, low, pulse, 0, 0, 0));
			}
		} else if (connected && command[0] == ASK && command[1] == 2 && command[2] == 3 && command[3] == 0x44) {
			// stop
			measuring.clear();
			send(frame(ASK, OK));
		}
	}

	/** A byte queue: read blocks until bytes come; frame() takes one whole frame off its front. */
	private static final class Bytes extends ByteQueue {
		synchronized byte[] frame() {
			if (data.length < 3 || data.length < (data[1] & 0xFF) + 3) {
				return null;
			}
			byte[] frame = new byte[(data[1] & 0xFF) + 3];
			System.arraycopy(data, 0, frame, 0, frame.length);
			drop(frame.length);
			return frame;
		}
	}
}
