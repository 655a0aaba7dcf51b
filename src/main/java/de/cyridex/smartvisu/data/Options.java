/*
 * Holds the application settings in one string-keyed map and exposes them as typed getters that
 * XML binding persists. The constructor fills every key with its default value, and each setter
 * goes through change, which stores a differing value and saves through OptionsHandler unless a
 * load is in progress. The window-property and last-table maps are persisted in array form through
 * the list getters and setters rather than directly. Some helpers that change the file history,
 * window properties or table ids save on every call themselves.
 */
package de.cyridex.smartvisu.data;

import de.cyridex.smartvisu.Tools;
import de.cyridex.smartvisu.config.OptionsHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public class Options {
	/**
	 * Backing store for all options; the getters cast and unbox, so each key must hold its
	 * expected type.
	 */
	private HashMap< String, Object> hash;
	private int historyLimit = 15;
	/**
	 * 1000 * 60 * 60 * 24 * 60 milliseconds, which is 60 days.
	 */
	public static final long DEMO_TIME = 1000l * 60l * 60l * 24l * 60l; // 5184000000l

	/**
	 * Window properties keyed by WindowProperty.getName().
	 */
	private static class WindowProperties extends HashMap< String, WindowProperty> {
		private static final long serialVersionUID = -8229809918274225046L;
	}

	/**
	 * Last table ids keyed by config name.
	 */
	private static class LastTableIds extends HashMap< String, LastTableId> {
		private static final long serialVersionUID = -4463943546335164573L;
	}

	@XmlRootElement( name = "lastTableId")
	private static class LastTableId {
		private String configName;
		private Integer tableId;

		public LastTableId() {
		}

		public LastTableId( String pConfigName, Integer pTableId) {
			this.configName = pConfigName;
			this.tableId = pTableId;
		}

		public void setConfigName( String pConfigName) {
			configName = pConfigName;
		}

		public void setTableId( Integer pTableId) {
			tableId = pTableId;
		}

		@XmlAttribute( name = "configName")
		public String getConfigName() {
			return this.configName;
		}

		@XmlAttribute( name = "id")
		public Integer getTableId() {
			return this.tableId;
		}

		/**
		 * Throws NullPointerException when this entry's config name or table id is null.
		 */
		public boolean equals( LastTableId ltId) {
			return ltId != null && this.getConfigName().equals( ltId.getConfigName()) && this.getTableId().equals( ltId.getTableId());
		}
	}

	public Options() {
		hash = new HashMap< String, Object>();
		setStandardOptions();
	}

	public void setCurrentLanguage( String s) {
		change( "currentLanguage", s);
	}

	public void setDataPort( int i) {
		change( "dataPort", i);
	}

	public void setFileHistory( FileHistory fh) {
		change( "fileHistory", fh);
	}

	public void setLastImageDir( File f) {
		change( "lastImageDir", f);
	}

	public void setLastLangExportDir( File f) {
		change( "lastLangExportDir", f);
	}

	public void setLastLangImportDir( File f) {
		change( "lastLangImportDir", f);
	}

	public void setLastUsedFile( File f) {
		change( "lastUsedFile", f);
	}

	public void setLoadLastUsedFile( boolean b) {
		change( "loadLastUsedFile", b);
	}

	public void setRequestPort( int i) {
		change( "requestPort", i);
	}

	public void setScanPort( int i) {
		change( "scanPort", i);
	}

	public void setScanAddress( String s) {
		change( "scanAddress", s);
	}

	public void setServerPort( int s) {
		change( "serverPort", s);
	}

	public void setShowCurrentTable( boolean b) {
		change( "showCurrentTable", b);
	}

	public void setShowLastUsedTable( boolean b) {
		change( "showLastUsedTable", b);
	}

	public void setSplashDuration( long l) {
		change( "splashDuration", l);
	}

	public void setStandardPassword( String s) {
		change( "standardPassword", s);
	}

	public void setStandardUser( String s) {
		change( "standardUser", s);
	}

	public void setStartInViewMode( boolean b) {
		change( "startInViewMode", b);
	}

	public void setUpdateInterval( long l) {
		change( "updateInterval", l);
	}

	public void setFirstruntime( long l) {
		change( "firstruntime", l);
	}

	/**
	 * Saves after every call, even when add refused the file or only refreshed an existing entry,
	 * and the editor menu reloads first.
	 */
	public void addFileHistory( File f) {
		getFileHistory().add( f);
		OptionsHandler.getInstance().getEditor().reloadFileHistoryMenu();
		save();
	}

	/**
	 * Compares against the stored property (null when the name is new) and saves only when the two
	 * differ.
	 */
	public void addWindowProperty( WindowProperty windowProperty) {
		if ( !windowProperty.equals( getWindowProperties().get( windowProperty.getName()))) {
			getWindowProperties().put( windowProperty.getName(), windowProperty);
			save();
		}
	}

	/**
	 * Bypasses change, so it stores and saves on every call, even while loading and even when the
	 * id is unchanged.
	 */
	public void setLastTableId( String configName, int tableId) {
		getLastTableIds().put( configName, new LastTableId( configName, tableId));
		save();
	}

	public void setLastTableId( Config cfg, int tableId) {
		setLastTableId( cfg.getId(), tableId);
	}

	/**
	 * Keys are gathered first and removed afterwards, because removing while iterating the key set
	 * would throw ConcurrentModificationException; the result is not saved here.
	 */
	public void checkLastTableIds() {
		ArrayList< String> removeKeys = new ArrayList< String>();
		for ( String s : getLastTableIds().keySet()) {
			if ( !Tools.configExists( s)) {
				removeKeys.add( s);
			}
		}
		for ( String s : removeKeys) {
			getLastTableIds().remove( s);
		}
	}

	@XmlElement
	public String getCurrentLanguage() {
		return ( String) hash.get( "currentLanguage");
	}

	@XmlElement
	public int getDataPort() {
		return ( Integer) hash.get( "dataPort");
	}

	@XmlElement
	public FileHistory getFileHistory() {
		return ( FileHistory) hash.get( "fileHistory");
	}

	@XmlElement
	public File getLastImageDir() {
		return ( File) hash.get( "lastImageDir");
	}

	@XmlElement
	public File getLastLangExportDir() {
		return ( File) hash.get( "lastLangExportDir");
	}

	@XmlElement
	public File getLastLangImportDir() {
		return ( File) hash.get( "lastLangImportDir");
	}

	/**
	 * Transient for XML; the map is persisted through getLastTableIdsList and setLastTableIdsList
	 * instead.
	 */
	@XmlTransient
	public LastTableIds getLastTableIds() {
		return ( LastTableIds) hash.get( "lastTableIds");
	}

	@XmlElement
	public File getLastUsedFile() {
		return ( File) hash.get( "lastUsedFile");
	}

	@XmlElement
	public boolean getLoadLastUsedFile() {
		return ( Boolean) hash.get( "loadLastUsedFile");
	}

	@XmlElement
	public int getRequestPort() {
		return ( Integer) hash.get( "requestPort");
	}

	@XmlElement
	public int getScanPort() {
		return ( Integer) hash.get( "scanPort");
	}

	@XmlElement
	public String getScanAddress() {
		return ( String) hash.get( "scanAddress");
	}

	@XmlElement
	public int getServerPort() {
		return ( Integer) hash.get( "serverPort");
	}
	
	@XmlElement
	public boolean getShowCurrentTable() {
		return ( Boolean) hash.get( "showCurrentTable");
	}

	@XmlElement
	public boolean getShowLastUsedTable() {
		return ( Boolean) hash.get( "showLastUsedTable");
	}

	@XmlElement
	public long getSplashDuration() {
		return ( Long) hash.get( "splashDuration");
	}

	@XmlElement
	public String getStandardPassword() {
		return ( String) hash.get( "standardPassword");
	}

	@XmlElement
	public String getStandardUser() {
		return ( String) hash.get( "standardUser");
	}

	@XmlElement
	public boolean getStartInViewMode() {
		return ( Boolean) hash.get( "startInViewMode");
	}

	@XmlElement
	public long getUpdateInterval() {
		return ( Long) hash.get( "updateInterval");
	}
	
	@XmlElement
	public long getFirstruntime() {
		return ( Long) hash.get( "firstruntime");
	}
	
	@XmlTransient
	public WindowProperties getWindowProperties() {
		return ( WindowProperties) hash.get( "windowProperties");
	}

	/**
	 * Keys are seconds and values are readable labels; the TreeMap returns them in ascending
	 * order, for example 300 maps to "5" followed by the minutes text.
	 */
	public TreeMap< Long, String> getAvailableUpdateIntervals() {
		ArrayList< Long> intervals = new ArrayList< Long>();
		intervals.add( 10l);
		intervals.add( 60l);
		intervals.add( 60l * 5l);
		intervals.add( 60l * 10l);

		TreeMap< Long, String> intervalsMap = new TreeMap< Long, String>();

		for ( Long l : intervals) {
			intervalsMap.put( l, getUnitForUpdateInterval( l));
		}

		return intervalsMap;
	}

	/**
	 * A string is used as the key itself; any other object is looked up by its class's fully
	 * qualified name.
	 */
	public WindowProperty getWindowProperty( Object o) {
		return getWindowProperties().get( o instanceof String ? ( String) o : o.getClass().getName());
	}

	/**
	 * Returns null when no table id is stored for that config.
	 */
	public Integer getLastTableId( String configName) {
		return getLastTableIds().containsKey( configName) ? getLastTableIds().get( configName).getTableId() : null;
	}

	public Integer getLastTableId( Config config) {
		return getLastTableId( config.getId());
	}

	@XmlElementWrapper( name = "windowProperties")
	@XmlElement( name = "windowProperty")
	public WindowProperty[] getWindowPropertiesList() {
		return getWindowProperties().values().toArray( new WindowProperty[getWindowProperties().size()]);
	}

	/**
	 * Builds a new map, so any property not in the array is dropped; when names repeat, the last
	 * one wins.
	 */
	public void setWindowPropertiesList( WindowProperty[] windowProperties) {
		WindowProperties w = new WindowProperties();

		for ( WindowProperty tmp : windowProperties) {
			w.put( tmp.getName(), tmp);
		}

		change( "windowProperties", w);
	}

	@XmlElementWrapper( name = "lastTableIds")
	public LastTableId[] getLastTableIdsList() {
		return getLastTableIds().values().toArray( new LastTableId[getLastTableIds().size()]);
	}

	/**
	 * Same as the window properties: a fresh map keyed by config name, and a later duplicate
	 * replaces an earlier one.
	 */
	public void setLastTableIdsList( LastTableId[] lastTableIds) {
		LastTableIds l = new LastTableIds();

		for ( LastTableId tmp : lastTableIds) {
			l.put( tmp.getConfigName(), tmp);
		}

		change( "lastTableIds", l);
	}

	/**
	 * value.equals is called first, so a null value throws NullPointerException; an equal value
	 * changes nothing and does not save.
	 */
	private void change( String varname, Object value) {
		if ( !value.equals( hash.get( varname))) {
			hash.put( varname, value);
			if ( !OptionsHandler.getInstance().isLoading()) {
				save();
			}
		}
	}

	/**
	 * Only fills keys that are missing, and the constructor calls it on an empty map, so every key
	 * gets its default here. The first run time is the current clock.
	 */
	private void setStandardOptions() {
		if ( !hash.containsKey( "currentLanguage")) {
			hash.put( "currentLanguage", Locale.getDefault().getDisplayLanguage());
		}
		if ( !hash.containsKey( "dataPort")) {
			hash.put( "dataPort", 19003);
		}
		if ( !hash.containsKey( "fileHistory")) {
			hash.put( "fileHistory", new FileHistory( historyLimit));
		}
		if ( !hash.containsKey( "lastImageDir")) {
			hash.put( "lastImageDir", null);
		}
		if ( !hash.containsKey( "lastLangExportDir")) {
			hash.put( "lastLangExportDir", null);
		}
		if ( !hash.containsKey( "lastLangImportDir")) {
			hash.put( "lastLangImportDir", null);
		}
		if ( !hash.containsKey( "lastTableIds")) {
			hash.put( "lastTableIds", new LastTableIds());
		}
		if ( !hash.containsKey( "lastUsedFile")) {
			hash.put( "lastUsedFile", null);
		}
		if ( !hash.containsKey( "loadLastUsedFile")) {
			hash.put( "loadLastUsedFile", true);
		}
		if ( !hash.containsKey( "requestPort")) {
			hash.put( "requestPort", 18001);
		}
		if ( !hash.containsKey( "scanPort")) {
			hash.put( "scanPort", 19002);
		}
		if ( !hash.containsKey( "scanAddress")) {
			hash.put( "scanAddress", "255.255.255.255");
		}
		if ( !hash.containsKey( "serverPort")) {
			hash.put( "serverPort", 47136);
		}
		if ( !hash.containsKey( "showCurrentTable")) {
			hash.put( "showCurrentTable", false);
		}
		if ( !hash.containsKey( "showLastUsedTable")) {
			hash.put( "showLastUsedTable", false);
		}
		if ( !hash.containsKey( "splashDuration")) {
			hash.put( "splashDuration", 5l);
		}
		if ( !hash.containsKey( "standardPassword")) {
			hash.put( "standardPassword", "admin123");
		}
		if ( !hash.containsKey( "standardUser")) {
			hash.put( "standardUser", "admin");
		}
		if ( !hash.containsKey( "startInViewMode")) {
			hash.put( "startInViewMode", false);
		}
		if ( !hash.containsKey( "updateInterval")) {
			hash.put( "updateInterval", 60l);
		}
		long firstStart = System.currentTimeMillis();		
		if ( !hash.containsKey( "firstruntime")) {
			hash.put( "firstruntime", firstStart);
		}
		if ( !hash.containsKey( "windowProperties")) {
			hash.put( "windowProperties", new WindowProperties());
		}
	}

	private void save() {
		OptionsHandler.getInstance().save();
	}

	/**
	 * Splits the seconds greedily from the largest unit down and skips any unit larger than the
	 * remainder. Example: 3700 gives 1 hour (100 left), then 1 minute (40 left), then 40 seconds,
	 * so "1 <hours> 1 <minutes> 40 <seconds>" with the loaded texts. An interval of 0 gives an
	 * empty string.
	 */
	private String getUnitForUpdateInterval( long interval) {
		TreeMap< Long, String> units = new TreeMap< Long, String>();
		units.put( 60l * 60l * 24l, "days");
		units.put( 60l * 60l, "hours");
		units.put( 60l, "minutes");
		units.put( 1l, "seconds");

		String ret = "";
		long full, tmp = interval;

		for ( Long key : units.descendingKeySet()) {
			if ( tmp >= key) {
				full = tmp / key;
				tmp -= full * key;
				ret += full + " " + Tools.loadText( "misc.unit." + units.get( key)) + " ";
			}
		}
		ret = ret.trim();

		return ret;
	}
}
