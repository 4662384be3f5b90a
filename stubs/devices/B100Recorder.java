// Stand-in for the B100 ECG recorder (Bluetooth name "HW-B100", handled by the app's
// product/core/B100 with the constants of common/B100ProtocolContext): its side of the frame
// protocol that B100.praseRecvData/checkRspPackage reads. A frame is the head 0xAA, the main and
// sub version, the device type 6 (two bytes, low byte first), the length of the device number and
// the device number, the business type and the body length (two bytes each, low byte first), the
// body, the XOR of all the bytes before it and 0xFF. The app's requests carry business types 1
// (connect), 2 (request data) and 3 (data received); the recorder answers each with the type plus
// 0x8000 and a body of the response code, the message length (four bytes, low byte first) and
// the message. Its connect answer gives the app its device number, which every later request must
// echo. Each data request is answered with the next packet of the recording (lead state, heart
// rate in two bytes, no alarms, the data length in two bytes and the two-byte samples, low byte
// first, sub version 1) with code 1, and once the recording is all sent with code 0, on which the
// app sends "data received".
package devices;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class B100Recorder {
	/** Samples a packet: a second at the 250 samples a second the app's B100 draws them at. */
	static final int SAMPLES_PER_PACKET = 250;

	private final byte[] number = { 0x42, 0x31, 0x30, 0x30 };
	private final List<byte[]> packets = new ArrayList<byte[]>();
	private boolean connected;
	/** The packet the next data request gets. */
	private int next;
	private boolean done;
	private final Bytes toApp = new Bytes();
	private final Bytes fromApp = new Bytes();

	/** A recorder holding a recording of the given heart rate and two-byte ECG samples. */
	public B100Recorder(int heartRate, short[] ecg) {
		for (int at = 0; at < ecg.length; at += SAMPLES_PER_PACKET) {
			int n = Math.min(SAMPLES_PER_PACKET, ecg.length - at);
			byte[] packet = new byte[6 + 2 * n];
			packet[0] = 0x00;
			packet[1] = (byte) heartRate;
			packet[2] = (byte) (heartRate >> 8);
			packet[3] = 0x00;
			packet[4] = (byte) (2 * n);
			packet[5] = (byte) ((2 * n) >> 8);
			for (int i = 0; i < n; i++) {
				packet[6 + 2 * i] = (byte) ecg[at + i];
				packet[7 + 2 * i] = (byte) (ecg[at + i] >> 8);
			}
			packets.add(packet);
		}
	}

	/** What the recorder sends: the app reads it from its Bluetooth socket. */
	public InputStream getInputStream() {
		return toApp;
	}

	/** What the app writes to its Bluetooth socket. */
	public OutputStream getOutputStream() {
		return fromApp.commands(this, this::answer);
	}

	/** True once the app has told the recorder it received the whole recording. */
	public synchronized boolean finished() {
		return done;
	}

	private static byte check(byte[] frame) {
		byte result = frame[0];
		for (int i = 1; i < frame.length - 2; i++) {
			result ^= frame[i];
		}
		return result;
	}

	/** Sends the answer to the given business type with the response code and message. */
	private void reply(int businessType, int rspCode, byte[] msg) {
		int bodyLength = 6 + msg.length;
		byte[] frame = new byte[6 + number.length + 4 + bodyLength + 2];
		int index = 0;
		frame[index++] = (byte) 0xAA;
		frame[index++] = 0x01;
		frame[index++] = 0x01;
		frame[index++] = 0x06;
		frame[index++] = 0x00;
		frame[index++] = (byte) number.length;
		System.arraycopy(number, 0, frame, index, number.length);
		index += number.length;
		frame[index++] = (byte) businessType;
		frame[index++] = (byte) (businessType >> 8);
		frame[index++] = (byte) bodyLength;
		frame[index++] = (byte) (bodyLength >> 8);
		frame[index++] = (byte) rspCode;
		frame[index++] = (byte) (rspCode >> 8);
		for (int i = 0; i < 4; i++) {
			frame[index++] = (byte) (msg.length >> (8 * i));
		}
		System.arraycopy(msg, 0, frame, index, msg.length);
		frame[frame.length - 2] = check(frame);
		frame[frame.length - 1] = (byte) 0xFF;
		toApp.put(frame, 0, frame.length);
	}

	private boolean mine(byte[] request) {
		if (request[5] != number.length) {
			return false;
		}
		for (int i = 0; i < number.length; i++) {
			if (request[6 + i] != number[i]) {
				return false;
			}
		}
		return true;
	}

	private void answer(byte[] request) {
		if (request[0] != (byte) 0xAA || request[3] != 0x06 || request[4] != 0x00
				|| request[request.length - 1] != (byte) 0xFF || check(request) != request[request.length - 2]) {
			return;
		}
		int at = 6 + (request[5] & 0xFF);
		int businessType = (request[at] & 0xFF) | (request[at + 1] & 0xFF) << 8;
		if (businessType == 0x0001 && !connected) {
			// connect: the recorder answers once, with its device number
			connected = true;
			reply(0x8001, 1, new byte[0]);
		} else if (businessType == 0x0002 && connected && mine(request)) {
			// request data: the next packet, or code 0 once all are sent
			if (next < packets.size()) {
				reply(0x8002, 1, packets.get(next++));
			} else {
				reply(0x8002, 0, new byte[0]);
			}
		} else if (businessType == 0x0003 && mine(request)) {
			// data received
			done = true;
			reply(0x8003, 1, new byte[0]);
		}
	}

	/** A byte queue: read blocks until bytes come; frame() takes one whole request off its front. */
	private static final class Bytes extends ByteQueue {
		/** A request: 10 header bytes, the device number, the request message of the length in the header, check byte and 0xFF. */
		synchronized byte[] frame() {
			if (data.length < 6 || data.length < 10 + (data[5] & 0xFF)) {
				return null;
			}
			int at = 8 + (data[5] & 0xFF);
			int length = 10 + (data[5] & 0xFF) + ((data[at] & 0xFF) | (data[at + 1] & 0xFF) << 8) + 2;
			if (data.length < length) {
				return null;
			}
			byte[] frame = new byte[length];
			System.arraycopy(data, 0, frame, 0, length);
			drop(length);
			return frame;
		}
	}
}
