/*
 * Pairs one file with the time it was recorded. The file constructor stamps the current time,
 * while the no-argument constructor leaves both fields null so XML binding can fill them through
 * the setters.
 */
package de.cyridex.smartvisu.data;

import de.cyridex.smartvisu.Tools;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement( name = "test")
public class FileHistoryEntry {
	private File file;
	private Date date;

	public FileHistoryEntry( File f) {
		setFile( f);
		setDate( new Date());
	}

	public FileHistoryEntry() {
	}

	@Override
	public String toString() {
		return Tools.getFileName( getFile());
	}

	/**
	 * Two entries match only on the same file and the same date; a null file or date in this entry
	 * throws NullPointerException.
	 */
	public boolean equals( FileHistoryEntry fhe) {
		return fhe != null && file.equals( fhe.getFile()) && date.equals( fhe.getDate());
	}

	@Override
	public boolean equals( Object o) {
		return o instanceof FileHistoryEntry ? this.equals( ( FileHistoryEntry) o) : super.equals( o);
	}

	public void setFile( File f) {
		this.file = f;
	}

	public void setDate( Date d) {
		this.date = d;
	}

	/**
	 * Parses with the default-locale DateFormat.getInstance() format and throws ParseException on
	 * text that does not match it.
	 */
	public void setDate( String s) throws ParseException {
		setDate( DateFormat.getInstance().parse( s));
	}

	@XmlAttribute
	public File getFile() {
		return file;
	}

	@XmlAttribute
	public Date getDate() {
		return date;
	}
}
