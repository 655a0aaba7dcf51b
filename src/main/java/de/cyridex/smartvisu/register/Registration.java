/*
 * Saves and loads a timestamp and description. The file holds an ASCII header, two zero bytes,
 * then through a cipher stream a checksummed long and modified-UTF-8 string, followed by the
 * checksum. readFrom builds the same stream chain in the same order. It returns null on a header,
 * zero-byte, checksum or read failure, printing a message except for the zero bytes.
 */
package de.cyridex.smartvisu.register;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class Registration {

	private static final byte[] header;
	static {
		try {
			header = "FAGREG".getBytes("ASCII");
		} catch (UnsupportedEncodingException e) {
			// Fails class loading outright, since no file can be written or checked without the
			// header.
			throw new Error("your plattform does not support ASCII: " + e.getLocalizedMessage(), e);
		}
	}
	long timestamp;
	String description;
	
	
	
	public String getDescription() {
		return description;
	}
	
	/**
	 * @return timestamp
	 */
	public long getTimestamp() {
		return timestamp;
	}



	public void saveTo(File file) throws IOException {
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(header);
		// two bytes after the header, must be zero when read back
		fos.write(0);
		fos.write(0);
		CipherOutputStream cout = new CipherOutputStream(fos);		
		// The checksum sits above the cipher, so it covers the plain bytes.
		ChecksumOutputStream csout = new ChecksumOutputStream(cout);
		DataOutputStream dos = new DataOutputStream(csout);
		dos.writeLong(this.timestamp);
		dos.writeUTF(this.description);
		// The checksum goes into the cipher stream; dos.close then closes the whole chain down to
		// the file.
		csout.writeChecksum();		
		dos.close();
	}
	
	
	public static Registration readFrom(File file) throws IOException {
		
		FileInputStream fis = new FileInputStream(file);
		try {
			byte [] cmp = new byte[header.length];
			// A short read leaves zeros in cmp, so a truncated file fails the header check.
			fis.read(cmp);
			if (!Arrays.equals(cmp, header)) {
			    System.out.println("wrong registration: Header mismatch");
			    return null;
			}
			byte b1 = (byte) fis.read();
			byte b2 = (byte) fis.read();
			if (b1 != 0) return null;
			if (b2 != 0) return null;
	
			CipherInputStream cin = new CipherInputStream(fis);		
			ChecksumInputStream csin = new ChecksumInputStream(cin);		
			DataInputStream din = new DataInputStream(csin);
			Registration r = new Registration();
			r.timestamp = din.readLong();
			r.description = din.readUTF();		
			// readChecksum reads from the cipher stream, so the stored bytes are deciphered before
			// comparison.
			if (!csin.readChecksum()) {
				r = null;
				System.out.println("wrong registration: Checksum mismatch");
			};
			din.close();
			return r;
		} catch (Exception e) {
			// A file cut short inside the data ends here with null.
			System.out.println("wrong registration: Exception on read: " + e.getLocalizedMessage());
			return null;
		} finally {
			fis.close();
		}	
	}

	public void setDescription(String text) {
		description = text;
		
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;		
	}
	
	public static void main(String [] args) throws IOException {
		Registration r = readFrom(new File("/home/user/FAG_SmartiVisual_registration.dat"));
		System.out.println(r.description);
		System.out.println(r.timestamp);
	}
	
	
}
