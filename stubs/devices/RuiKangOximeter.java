// Stand-in for the RuiKang oximeter (Bluetooth name "PC-60NW-1", handled by the app's
// product/core/BtSpo2RuiKang over bluetooh/core/HEBluetoothManager from BloodOxygenActivity): its
// side of the frame protocol that BtSpo2RuiKang reads. A frame is the head 0xAA 0x55, the token
// 0x0F (pulse oximetry), a length byte counting the bytes after it (the command, its parameters and
// the check byte), the command, the parameters and the check byte: the CRC of all bytes before it
// (the table of BtSpo2RuiKang.getCRC). The app's commands are 0x80 online check, 0x83 version
// query, 0x84 enable the automatic parameters, 0x85 enable the automatic wave; the oximeter
// answers each with the command less 0x80 (0x00 with the check's parameter, 0x03 with the software
// and hardware versions, a nibble each of major and minor, 0x04 and 0x05 with the value set).
// While the parameters are enabled, measure() sends the 0x01 frame: SpO2, the pulse in two bytes
// (low byte first), the PI, the first status byte (bit 2 pulse searching, bits 6-7 work mode) and
// the second (bits 0-4 the voltage in tenths of a volt, bit 5 the wave enabled); while the wave is
// enabled it also sends a 0x02 frame of wave samples (bit 7 the pulse mark). BtSpo2RuiKang takes
// the check byte as the last byte of the parameters and reads a wave frame only when these are six
// bytes, so a wave frame holds five samples. One frame goes out at a time, as the app's receive
// buffer parses one frame per read.
package devices;

import java.io.InputStream;
import java.io.OutputStream;

public class RuiKangOximeter {
	static final byte HEAD_1 = (byte) 0xAA;
	static final byte HEAD_2 = 0x55;
	static final byte TOKEN_POX = 0x0F;
	static final byte ONLINE_CHECK = (byte) 0x80;
	static final byte QUARY_VERSION = (byte) 0x83;
	static final byte ENABLE_PARAM = (byte) 0x84;
	static final byte ENABLE_WAVE = (byte) 0x85;
	static final byte AUTO_SEND_PARAM = 0x01;
	static final byte AUTO_SEND_WAVE = 0x02;
	/** Head, token and the length byte. */
	static final int HEADER = 4;
	/** Software and hardware version 1.0, a nibble each of major and minor. */
	static final byte SOFT_VERSION = 0x10;
	static final byte HARD_VERSION = 0x10;
	/** Perfusion index and voltage (tenths of a volt) of a working oximeter. */
	static final int PI = 50;
	static final int VOLTAGE = 30;

	private int spo2;
	private int pulse;
	private boolean sendingParam;
	private boolean sendingWave;
	private final X100Oximeter.Bytes toApp = new X100Oximeter.Bytes();
	private final Bytes fromApp = new Bytes();

	/** An oximeter on a finger that reads the given SpO2 (%) and pulse (per minute). */
	public RuiKangOximeter(int spo2, int pulse) {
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

	/** Whether the app has enabled the automatic parameters. */
	public synchronized boolean isSendingParam() {
		return sendingParam;
	}

	/** The reading the oximeter was built with, sent while the parameters are enabled. */
	public synchronized void measure() {
		if (sendingParam) {
			// The PI and the voltage are fixed and the first status byte is always 0, so this stub
			// never reports pulse searching, whatever reading it was given; a real oximeter's
			// perfusion index and battery voltage change with the finger and the battery.
			send(AUTO_SEND_PARAM, new byte[] { (byte) spo2, (byte) pulse, (byte) (pulse >> 8), (byte) PI, 0,
					(byte) (VOLTAGE | (sendingWave ? 0x20 : 0)) });
		}
		if (sendingWave) {
			// Every wave frame holds the same five samples, with the pulse mark on the first,
			// whatever the reading; a real oximeter's wave samples follow the blood flow it
			// measures.
			send(AUTO_SEND_WAVE, new byte[] { (byte) (0x80 | 40), 60, 80, 60, 40 });
		}
	}

	/** A new reading on the finger, sent while the parameters are enabled. */
	public synchronized void measure(int spo2, int pulse) {
		this.spo2 = spo2;
		this.pulse = pulse;
		measure();
	}

	private void answer(byte[] command) {
		byte cmd = command[HEADER];
		byte value = command.length > HEADER + 2 ? command[HEADER + 1] : 0;
		if (cmd == ONLINE_CHECK) {
			send((byte) (cmd & 0x7F), new byte[] { value });
		} else if (cmd == QUARY_VERSION) {
			send((byte) (cmd & 0x7F), new byte[] { SOFT_VERSION, HARD_VERSION });
		} else if (cmd == ENABLE_PARAM) {
			sendingParam = value != 0;
			send((byte) (cmd & 0x7F), new byte[] { value });
		} else if (cmd == ENABLE_WAVE) {
			sendingWave = value != 0;
			send((byte) (cmd & 0x7F), new byte[] { value });
		}
	}

	/** Puts one whole frame to the phone on the queue. */
	private void send(byte cmd, byte[] params) {
		byte[] frame = new byte[HEADER + 1 + params.length + 1];
		frame[0] = HEAD_1;
		frame[1] = HEAD_2;
		frame[2] = TOKEN_POX;
		frame[3] = (byte) (1 + params.length + 1);
		frame[HEADER] = cmd;
		System.arraycopy(params, 0, frame, HEADER + 1, params.length);
		frame[frame.length - 1] = crc(frame, frame.length - 1);
		X100Oximeter.send(toApp, frame);
	}

	/** The check byte: the CRC-8 whose table BtSpo2RuiKang.getCRC holds (reflected, 0x8C). */
	static byte crc(byte[] data, int length) {
		int crc = 0;
		for (int i = 0; i < length; i++) {
			crc ^= data[i] & 0xFF;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8C : crc >>> 1;
			}
		}
		return (byte) crc;
	}

	/** The app's commands: frame() takes one whole command off the front, dropping bytes that do not begin one. */
	private static final class Bytes extends ByteQueue {
		@Override
		synchronized byte[] frame() {
			int start = 0;
			while (start < data.length && (data[start] != HEAD_1 || (start + 1 < data.length
					&& data[start + 1] != HEAD_2))) {
				start++;
			}
			drop(start);
			if (data.length < HEADER) {
				return null;
			}
			int length = HEADER + (data[3] & 0xFF);
			if (data.length < length) {
				return null;
			}
			byte[] command = new byte[length];
			System.arraycopy(data, 0, command, 0, length);
			drop(length);
			if (length < HEADER + 2 || command[length - 1] != crc(command, length - 1)) {
				return frame();
			}
			return command;
		}
	}
}
