// Stand-in for the E100 ECG recorder (Bluetooth name "finltop", handled by the app's
// product/core/E100): its side of the frame protocol that E100.praseRecvData/Transmit_Layer reads.
// A frame is a head byte (0x4X request, 0x5X response), a byte 0x02, the address bytes 2..3, the
// count of the bytes after byte 5 in byte 4, the address bytes 5..6, the command in byte 7, its
// parameters, and the XOR of all the bytes before it last. The recorder answers the app's search
// with its address, and once the app connects to that address sends its recording as one heart
// rate frame (command 0x02: alarm code in the high nibble of byte 8, heart rate in byte 9, the
// one-byte ECG samples from byte 10) per second of samples, each after the app's acknowledgement
// of the one before, then "transmit finish" (command 0xFE).
package devices;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class E100Recorder {
	/** Samples a second: the sample rate the app's E100 draws them at. */
	static final int SAMPLES_PER_FRAME = 100;

	private final byte[] address = { 0x10, 0x20, 0x30, 0x40 };
	private final List<byte[]> frames = new ArrayList<byte[]>();
	/** The frame last sent and not yet acknowledged, -1 before the app connects. */
	private int sent = -1;
	private final Bytes toApp = new Bytes();
	private final Bytes fromApp = new Bytes();

	/** A recorder holding a recording of the given heart rate and one-byte ECG samples. */
	public E100Recorder(int heartRate, byte[] ecg) {
		for (int at = 0; at < ecg.length; at += SAMPLES_PER_FRAME) {
			int n = Math.min(SAMPLES_PER_FRAME, ecg.length - at);
			byte[] frame = frame(0x41, 5 + n, 0x02);
			frame[8] = 0x00;
			frame[9] = (byte) heartRate;
			System.arraycopy(ecg, at, frame, 10, n);
			frames.add(frame);
		}
		frames.add(frame(0x41, 3, 0xFE));
	}

	/** A frame of the given head, length byte and command, with this recorder's address; the check byte is set on sending. */
	private byte[] frame(int head, int length, int command) {
		byte[] frame = new byte[length + 6];
		frame[0] = (byte) head;
		frame[1] = 0x02;
		frame[2] = address[0];
		frame[3] = address[1];
		frame[4] = (byte) length;
		frame[5] = address[2];
		frame[6] = address[3];
		frame[7] = (byte) command;
		return frame;
	}

	/** What the recorder sends: the app reads it from its Bluetooth socket. */
	public InputStream getInputStream() {
		return toApp;
	}

	/** What the app writes to its Bluetooth socket. */
	public OutputStream getOutputStream() {
		return fromApp.commands(this, this::answer);
	}

	/** True once the app has acknowledged the whole recording. */
	public synchronized boolean finished() {
		return sent >= frames.size();
	}

	private static byte check(byte[] frame) {
		byte result = frame[0];
		for (int i = 1; i < frame.length - 1; i++) {
			result ^= frame[i];
		}
		return result;
	}

	private void send(byte[] frame) {
		frame[frame.length - 1] = check(frame);
		toApp.put(frame, 0, frame.length);
	}

	private boolean mine(byte[] command) {
		return command[2] == address[0] && command[3] == address[1] && command[5] == address[2] && command[6] == address[3];
	}

	private void answer(byte[] command) {
		if (command.length < 8 || check(command) != command[command.length - 1]) {
			return;
		}
		if (command[0] == 0x4F && command[4] == 0x02) {
			// search: the recorder answers with its address
			send(frame(0x5F, 2, 0x00));
		} else if (command[0] == 0x4F && command[4] == 0x03 && command[7] == (byte) 0xFE && mine(command) && sent < 0) {
			// connect: the recording starts
			sent = 0;
			send(frames.get(0));
		} else if (command[0] == 0x51 && mine(command) && sent >= 0 && sent < frames.size()) {
			// the app's reply to the frame sent: 0xFE acknowledges it, an error asks for it again
			if (command[7] == (byte) 0xFE) {
				sent++;
			}
			if (sent < frames.size()) {
				send(frames.get(sent));
			}
		}
	}

	/** A byte queue: read blocks until bytes come; frame() takes one whole frame off its front. */
	private static final class Bytes extends ByteQueue {
		synchronized byte[] frame() {
			if (data.length < 7 || data.length < (data[4] & 0xFF) + 6) {
				return null;
			}
			byte[] frame = new byte[(data[4] & 0xFF) + 6];
			System.arraycopy(data, 0, frame, 0, frame.length);
			drop(frame.length);
			return frame;
		}
	}
}
