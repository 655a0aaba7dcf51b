/*
 * Passes writes through and XORs each byte into the same 4-slot checksum as ChecksumInputStream.
 * writeChecksum then appends the four checksum bytes to the wrapped stream.
 */
package de.cyridex.smartvisu.register;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class ChecksumOutputStream extends FilterOutputStream {
	public static boolean DEBUG = false;
	protected ChecksumOutputStream(OutputStream out) {
		super(out);
	}
	byte [] checksum = new byte[4];
	int csumpos = 0;
	private void pushToChecksum(byte b) {
		checksum[csumpos++] ^= b;
		csumpos %= 4;
		if (DEBUG) System.out.println(Arrays.toString(checksum));
	}
	@Override
	public void write(byte[] b) throws IOException {
		// Goes through the offset version, so each byte is summed exactly once.
		write(b,0,b.length);
		
	}
	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b,off, len);
		for (int idx = 0; idx < len; idx++) {
			dbg(b[idx]);
			// Reads at idx+off, so with off 3 the first byte summed is b[3].
			pushToChecksum(b[idx+off]);
		}
	}
	@Override
	public void write(int b) throws IOException {
		out.write(b);
		dbg(b);
		pushToChecksum((byte)b);
	}
	
	private void dbg(int i) {
		if (DEBUG == false) return;
		System.out.print((byte)i);
		System.out.print("\t");
		if ((char)i >= ' ') System.out.print((char) i);
		System.out.print("\t");
	}
	
	public void writeChecksum() throws IOException {
		// Written to out, not through write, so the checksum bytes do not alter the sum; call it
		// after all data.
		out.write(checksum);
	}
	
}
