// Stand-in for the BeneCheck blood sugar / uric acid / cholesterol meter (Bluetooth name
// "BeneCheck-...", handled by the app's product/core/BeneCheck_2AD3): its side of the frame
// protocol that BeneCheck_2AD3.praseRecvData reads. A frame is the head "$PCL", the command, a
// parameter and the count of the data bytes (each 2 bytes, low byte first), the data, and the sum of
// all the bytes before it but the first last. The meter answers the app's online check (command
// 0x01) with the same command, its function code request (0x30) with its functions in the
// parameter (1 sugar, 2 uric acid, 4 cholesterol), its model name request (0x31) with the name, the
// record count requests (0x40, 0x50, 0x60) and the record requests (0x41, 0x51, 0x61). When a
// strip is read (measure()) it sends the online check's command with the parameter 0x0100
// (measurement finished) and then the new record: index (2), year since 2000, month, day, hour,
// minute and the value (2) in the meter's unit: mg/dL for sugar and cholesterol, 0.1 mg/dL for
// uric acid.
package devices;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

public class BeneCheckMeter {
	public static final int SUGAR = 1;
	public static final int URIC_ACID = 2;
	public static final int CHOLESTEROL = 4;
	static final int ECHO = 0x01;
	static final int FUNCTION_CODE = 0x30;
	static final int MODEL_NAME = 0x31;
	static final int MEASURE_FINISH = 0x0100;
	static final String MODEL = "BeneCheck 3-in-1";
	static final byte[] HEAD = { '$', 'P', 'C', 'L' };

	private final int function;
	private final int value;
	/** The meter's one record, null until measure(). */
	private byte[] record;
	private final Bytes toApp = new Bytes();
	private final Bytes fromApp = new Bytes();

	/** A three-in-one meter whose next strip reads the given value of the given function (SUGAR, URIC_ACID, CHOLESTEROL). */
	public BeneCheckMeter(int function, int value) {
		this.function = function;
		this.value = value;
	}

	/** What the meter sends: the app reads it from its Bluetooth socket. */
	public InputStream getInputStream() {
		return toApp;
	}

	/** What the app writes to its Bluetooth socket. */
	public OutputStream getOutputStream() {
		return fromApp.commands(this, this::answer);
	}

	/** A strip is read: the meter reports the measurement finished and sends the new record, in one go. */
	public synchronized void measure() {
		Calendar now = Calendar.getInstance();
		record = new byte[] { 1, 0, (byte) (now.get(Calendar.YEAR) - 2000), (byte) (now.get(Calendar.MONTH) + 1),
				(byte) now.get(Calendar.DAY_OF_MONTH), (byte) now.get(Calendar.HOUR_OF_DAY), (byte) now.get(Calendar.MINUTE),
				(byte) value, (byte) (value >> 8) };
		byte[] finish = frame(ECHO, MEASURE_FINISH, null);
		byte[] reading = frame(recordCommand(function), 0, record);
		byte[] both = new byte[finish.length + reading.length];
		System.arraycopy(finish, 0, both, 0, finish.length);
		System.arraycopy(reading, 0, both, finish.length, reading.length);
		toApp.put(both, 0, both.length);
	}

	/** The record command of a function: 0x41 sugar, 0x51 uric acid, 0x61 cholesterol. */
	private static int recordCommand(int function) {
		return function == SUGAR ? 0x41 : function == URIC_ACID ? 0x51 : 0x61;
	}

	private static byte check(byte[] frame, int length) {
		byte result = 0;
		for (int i = 1; i < length; i++) {
			result += frame[i];
		}
		return result;
	}

	private static byte[] frame(int command, int param, byte[] data) {
		int length = data == null ? 0 : data.length;
		byte[] frame = new byte[11 + length];
		System.arraycopy(HEAD, 0, frame, 0, 4);
		frame[4] = (byte) command;
		frame[5] = (byte) (command >> 8);
		frame[6] = (byte) param;
		frame[7] = (byte) (param >> 8);
		frame[8] = (byte) length;
		frame[9] = (byte) (length >> 8);
		if (data != null) {
			System.arraycopy(data, 0, frame, 10, length);
		}
		frame[frame.length - 1] = check(frame, frame.length - 1);
		return frame;
	}

	private void send(byte[] frame) {
		toApp.put(frame, 0, frame.length);
	}

	private void answer(byte[] command) {
		if (check(command, command.length - 1) != command[command.length - 1]) {
			return;
		}
		int id = (command[4] & 0xFF) | (command[5] & 0xFF) << 8;
		if (id == ECHO) {
			send(frame(ECHO, 0, null));
		} else if (id == FUNCTION_CODE) {
			send(frame(FUNCTION_CODE, SUGAR | URIC_ACID | CHOLESTEROL, null));
		} else if (id == MODEL_NAME) {
			byte[] name = new byte[MODEL.length()];
			for (int i = 0; i < name.length; i++) {
				name[i] = (byte) MODEL.charAt(i);
			}
			send(frame(MODEL_NAME, 0, name));
		} else if (id == 0x40 || id == 0x50 || id == 0x60) {
			int count = record != null && recordCommand(function) == id + 1 ? 1 : 0;
			send(frame(id, 0, new byte[] { (byte) count, 0 }));
		} else if ((id == 0x41 || id == 0x51 || id == 0x61) && record != null && recordCommand(function) == id) {
			send(frame(id, 0, record));
		}
	}

	/** A byte queue: read blocks until bytes come; frame() takes one whole "$PCL" frame off its front. */
	private static final class Bytes extends ByteQueue {
		synchronized byte[] frame() {
			int start = 0;
			while (start + 4 <= data.length && !(data[start] == HEAD[0] && data[start + 1] == HEAD[1]
					&& data[start + 2] == HEAD[2] && data[start + 3] == HEAD[3])) {
				start++;
			}
			if (start + 11 > data.length) {
				return null;
			}
			int length = 11 + ((data[start + 8] & 0xFF) | (data[start + 9] & 0xFF) << 8);
			if (start + length > data.length) {
				return null;
			}
			byte[] frame = new byte[length];
			System.arraycopy(data, start, frame, 0, length);
			drop(start + length);
			return frame;
		}
	}
}
