// Part of the Bluetooth meter stand-ins (see E100Recorder and its siblings): the byte stream between
// a meter and the app. Reading blocks until bytes come; each meter splits the app's commands off its
// front by its own protocol.
package devices;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

abstract class ByteQueue extends InputStream {
	protected byte[] data = new byte[0];

	/** What a meter does with one whole command of the app's. */
	interface Answer {
		void answer(byte[] command);
	}

	/** One whole command taken off the front by the meter's own protocol, or null until one has come. */
	byte[] frame() {
		return null;
	}

	/**
	 * The stream the app writes its commands to, into this queue: each whole command is answered in
	 * turn, under the meter's lock.
	 */
	OutputStream commands(final Object meter, final Answer answer) {
		return new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				synchronized (meter) {
					put(b, off, len);
					for (byte[] command; (command = frame()) != null;) {
						answer.answer(command);
					}
				}
			}
		};
	}

	synchronized void put(byte[] b, int off, int len) {
		byte[] more = new byte[data.length + len];
		System.arraycopy(data, 0, more, 0, data.length);
		System.arraycopy(b, off, more, data.length, len);
		data = more;
		notifyAll();
	}

	protected void drop(int n) {
		byte[] rest = new byte[data.length - n];
		System.arraycopy(data, n, rest, 0, rest.length);
		data = rest;
	}

	@Override
	public int read() throws IOException {
		byte[] one = new byte[1];
		return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
	}

	@Override
	public synchronized int read(byte[] b, int off, int len) throws IOException {
		while (data.length == 0) {
			try {
				wait();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
		int n = Math.min(len, data.length);
		System.arraycopy(data, 0, b, off, n);
		drop(n);
		return n;
	}

	@Override
	public synchronized int available() {
		return data.length;
	}
}
