/*
 * Undoes the scrambling of CipherOutputStream by XOR-ing each byte read with the same key, taken
 * in turn by a position counter that must advance in step with the writer's.
 */
package de.cyridex.smartvisu.register;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads what CipherOutputStream wrote: every byte is unscrambled with the same rolling key.
 */
public class CipherInputStream extends FilterInputStream {
	/**
	 * Counts the bytes decoded since the stream began; byte n uses key entry n % key length, so
	 * with eight entries the tenth byte (n = 9) uses entry 1.
	 */
	private int pos;

	protected CipherInputStream(InputStream in) {
		super(in);
	}

	@Override
	public int read() throws IOException {
		int i = in.read();
		// End of stream (-1) passes through without moving the position.
		if (i < 0) return i;
		// The mask keeps the result in 0..255, as read() must return.
		return (i ^ CipherOutputStream.KEY[pos++ % CipherOutputStream.KEY.length]) & 0xFF;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int ret = in.read(b, off, len);
		for (int idx = 0; idx < ret; idx++) {
			b[off + idx] ^= CipherOutputStream.KEY[pos++ % CipherOutputStream.KEY.length];
		}
		return ret;
	}
}
