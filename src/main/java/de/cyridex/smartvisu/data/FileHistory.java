/*
 * Keeps a bounded list of recently used files, oldest at the head and newest at the tail, and is
 * stored as XML through the limit attribute and repeated file elements. Each add either appends a
 * new entry and then drops entries from the head until the limit holds, or refreshes the date of
 * an entry with the same absolute path and moves it to the tail. Lookups compare absolute paths
 * one by one, so a list filled straight from XML is searched the same way as one built by add.
 */
package de.cyridex.smartvisu.data;

import de.cyridex.smartvisu.Tools;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement( name = "fileHistory")
public class FileHistory {
	/**
	 * Largest number of entries kept; the trimming loop in add enforces it.
	 */
	private int limit;
	private HashMap< String, Boolean> check = new HashMap< String, Boolean>();
	private LinkedList< FileHistoryEntry> entries = new LinkedList< FileHistoryEntry>();

	public FileHistory( int pLimit) {
		setLimit( pLimit);
	}

	public FileHistory() {
		this( 15);
	}

	/**
	 * Returns true only when a new entry was appended; refreshing an existing path returns false,
	 * and so does a null entry or a file that Tools.checkFile rejects.
	 */
	public boolean add( FileHistoryEntry fhe) {
		boolean added = false;
		if ( fhe != null && Tools.checkFile( fhe.getFile())) {
			String filename = fhe.getFile().getAbsolutePath();

			// A file already present is not appended again; its entry gets a fresh date and moves
			// to the tail. The entries are searched, since a loaded history fills them directly.
			if ( getEntry( fhe) != null) {
				FileHistoryEntry oldFhe = getEntry( fhe);
				if ( oldFhe != null) {
					oldFhe.setDate( new Date());
					entries.add( entries.remove( entries.indexOf( oldFhe)));
				}
			} else {
				entries.add( fhe);
				check.put( filename, true);
				// Example with limit 2 and entries a, b: adding c gives a, b, c, then the loop
				// removes a from the head, leaving b, c.
				while ( entries.size() > limit) {
					check.put( entries.remove().getFile().getAbsolutePath(), false);
				}
				added = true;
			}
		}

		return added;
	}

	public boolean add( File f) {
		return add( new FileHistoryEntry( f));
	}

	public void clear() {
		Tools.debug( "clearing filehistory");
		entries.clear();
		check.clear();
	}

	/**
	 * Needs the same limit, the same size and pairwise equal entries in the same order; entry
	 * equality includes the date, so the same files with different timestamps are not equal.
	 */
	public boolean equals( FileHistory fh) {
		boolean equal = fh != null && limit == fh.getLimit() && size() == fh.size();
		if ( equal) {
			ListIterator< FileHistoryEntry> it = entries.listIterator(), fhIt = fh.getEntries().listIterator();
			while ( equal && it.hasNext() && fhIt.hasNext()) {
				if ( !it.next().equals( fhIt.next())) {
					equal = false;
				}
			}
		}
		return equal;
	}

	@Override
	public boolean equals( Object o) {
		return o instanceof FileHistory ? this.equals( ( FileHistory) o) : super.equals( o);
	}

	/**
	 * Entries are re-added through add, so the limit and the duplicate handling apply: a repeated
	 * path moves the earlier entry to the tail and gives it the current date.
	 */
	public void setEntries( FileHistoryEntry[] fhes) {
		entries.clear();
		for ( FileHistoryEntry fhe : fhes) {
			add( fhe);
		}
	}

	public void setEntries( LinkedList< FileHistoryEntry> fhes) {
		setEntries( fhes.toArray( new FileHistoryEntry[fhes.size()]));
	}

	public void setLimit( int pLimit) {
		limit = pLimit;
	}

	/**
	 * Linear search that stops at the first entry whose absolute path matches, or returns null.
	 */
	public FileHistoryEntry getEntry( String filename) {
		FileHistoryEntry entry = null;

		ListIterator< FileHistoryEntry> it = entries.listIterator();
		while ( it.hasNext() && entry == null) {
			FileHistoryEntry tmp = it.next();
			if ( tmp.getFile().getAbsolutePath().equals( filename)) {
				entry = tmp;
			}
		}

		return entry;
	}

	public FileHistoryEntry getEntry( File f) {
		return getEntry( f.getAbsolutePath());
	}

	public FileHistoryEntry getEntry( FileHistoryEntry fhe) {
		return getEntry( fhe.getFile());
	}

	@XmlElement( name = "file")
	public LinkedList< FileHistoryEntry> getEntries() {
		return entries;
	}

	@XmlAttribute
	public int getLimit() {
		return limit;
	}

	public int size() {
		return entries.size();
	}
	
	public boolean isEmpty(){
		return size() == 0; 
	}
}
