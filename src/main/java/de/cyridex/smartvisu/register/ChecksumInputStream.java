/*
 * Passes reads through and XORs each byte into a 4-byte running checksum, the n-th byte going into
 * slot n mod 4. readChecksum then reads the next four bytes and compares them with that sum.
 */
package de.cyridex.smartvisu.register;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class ChecksumInputStream extends FilterInputStream {
	public static boolean DEBUG = false;
	protected ChecksumInputStream(InputStream in) {
		super(in);
	}
	byte [] checksum = new byte [4];
	int csumpos;
	private void pushToChecksum(byte b) {
		// Bytes 01 02 03 04 05 give {04,02,03,04}, since slot 0 holds 01^05.
		checksum[csumpos++] ^= b;
		csumpos %= 4;
		if (DEBUG) System.out.println(Arrays.toString(checksum));
	}
	@Override
	public int read() throws IOException {
		int i = in.read();
		// End of stream (-1) leaves the checksum unchanged.
		if (i < 0) return i;
		dbg(i);	
		pushToChecksum((byte)i);		
		return i;
	}
	
	private void dbg(int i) {
		if (DEBUG == false) return;
		if ((char)i >= ' ') System.out.print((char) i);
	}
	
	@Override
	public int read(byte[] b) throws IOException {
		int ret = in.read(b);
		for (int idx = 0; idx < ret; idx++) {
			dbg(b[idx]);
			pushToChecksum(b[idx]);
		}
		return ret;
	}
	
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int ret = in.read(b,off,len);
		for (int idx = 0; idx < ret; idx++) {
			dbg(b[idx]);
			// Only the ret bytes actually read are summed, starting at off.
			pushToChecksum(b[idx+off]);
		}
		return ret;
	}
	
	public boolean readChecksum() throws IOException {
		byte [] streamChecksum = new byte [4];
		// Read from in directly, so the stored checksum bytes are not folded into the sum.
		in.read(streamChecksum);
		return Arrays.equals(checksum, streamChecksum);
	}
	
}
