/*
 * Scrambles each written byte by XOR with a short key taken in turn; XOR-ing again with the same
 * sequence, as CipherInputStream does, restores the byte.
 */
package de.cyridex.smartvisu.register;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Scrambles every byte with a rolling key; CipherInputStream undoes it.
 */
public class CipherOutputStream extends FilterOutputStream {
	static final byte[] KEY = { 0x08, 0x4D, 0x05, 0x04, 0x61, 0x11, 0x16, 0x51 };
	/**
	 * Position of the next byte; the reader only decodes correctly if it counts from the same
	 * stream start.
	 */
	private int pos;

	protected CipherOutputStream(OutputStream out) {
		super(out);
	}

	@Override
	public void write(int b) throws IOException {
		out.write(b ^ KEY[pos++ % KEY.length]);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		for (int idx = 0; idx < len; idx++) {
			// Going through write(int) advances the position once per byte.
			write(b[off + idx]);
		}
	}
}
