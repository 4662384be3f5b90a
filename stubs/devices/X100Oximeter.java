// Stand-in for the X100 oximeter (Bluetooth name "HW-X100", handled by the app's
// product/core/X100BloodOxygenCommunicate over bluetooh/core/X100HEBluetoothManager): its side of
// the X100 frame protocol. A frame is the head 0xAA, the protocol version 1, the direction (0 to
// the device, 1 to the phone), the action (1 real-time data, 2 stored data, 3 set the time, 4 stop),
// the length of the parameters in two bytes (high byte first), the parameters and the stop byte
// 0xFF. The app asks for real-time data (action 1, no parameters) once linked, and for a stop
// (action 4) when the screen is left. The oximeter answers the real-time request with its reading:
// the parameters are the SpO2 (%) and the pulse (per minute), one byte each, which
// X100BloodOxygenCommunicate reads at index 6 and 7 of the frame. measure() sends a new reading
// while the real-time data is on.
package devices;

import java.io.InputStream;
import java.io.OutputStream;

public class X100Oximeter {
	static final byte HEAD = (byte) 0xAA;
	static final byte VERSION = 1;
	static final byte TO_DEVICE = 0;
	static final byte TO_PHONE = 1;
	static final byte NOW_DATA = 1;
	static final byte EXIST_DATA = 2;
	static final byte SET_TIME = 3;
	static final byte STOP_DATA = 4;
	static final byte STOP = (byte) 0xFF;
	/** Head, version, direction, action and the two length bytes. */
	static final int HEADER = 6;

	private int spo2;
	private int pulse;
	/** Real-time data asked for and not stopped. */
	private boolean sending;
	private final Bytes toApp = new Bytes();
	private final Bytes fromApp = new Bytes();

	/** An oximeter on a finger that reads the given SpO2 (%) and pulse (per minute). */
	public X100Oximeter(int spo2, int pulse) {
		this.spo2 = spo2;
		this.pulse = pulse;
	}

	/** What the oximeter sends: the app reads it from its Bluetooth socket. */
	public InputStream getInputStream() {
		return toApp;
	}

	/** What the app writes to its Bluetooth socket. */
	public OutputStream getOutputStream() {
		return fromApp.commands(this, this::answer);
	}

	/** Whether the app has asked for real-time data and not stopped it. */
	public synchronized boolean isSending() {
		return sending;
	}

	/** A new reading on the finger: sent at once while the real-time data is on. */
	public synchronized void measure(int spo2, int pulse) {
		this.spo2 = spo2;
		this.pulse = pulse;
		if (sending) {
			sendReading();
		}
	}

	private void sendReading() {
		send(toApp, frame(NOW_DATA, new byte[] { (byte) spo2, (byte) pulse }));
	}

	private void answer(byte[] command) {
		if (command[3] == NOW_DATA) {
			sending = true;
			sendReading();
		} else if (command[3] == STOP_DATA) {
			sending = false;
		}
	}

	/** A frame to the phone: header, the parameters and the stop byte. */
	static byte[] frame(byte action, byte[] params) {
		byte[] frame = new byte[HEADER + params.length + 1];
		frame[0] = HEAD;
		frame[1] = VERSION;
		frame[2] = TO_PHONE;
		frame[3] = action;
		frame[4] = (byte) (params.length >> 8);
		frame[5] = (byte) params.length;
		System.arraycopy(params, 0, frame, HEADER, params.length);
		frame[frame.length - 1] = STOP;
		return frame;
	}

	/** Puts a whole frame on the queue at once, so that the app reads it in one piece. */
	static void send(Bytes toApp, byte[] frame) {
		toApp.put(frame, 0, frame.length);
	}

	/**
	 * A byte queue: read blocks until bytes come; frame() takes one whole command of the app off its
	 * front, dropping bytes that do not begin one.
	 */
	static final class Bytes extends ByteQueue {
		synchronized byte[] frame() {
			while (data.length > 0 && (data[0] != HEAD || (data.length > 1 && data[1] != VERSION)
					|| (data.length > 2 && data[2] != TO_DEVICE))) {
				drop(1);
			}
			if (data.length < HEADER) {
				return null;
			}
			int length = HEADER + ((data[4] & 0xFF) << 8 | (data[5] & 0xFF)) + 1;
			if (data.length < length) {
				return null;
			}
			byte[] frame = new byte[length];
			System.arraycopy(data, 0, frame, 0, length);
			drop(length);
			if (frame[length - 1] != STOP) {
				return frame();
			}
			return frame;
		}
	}
}
