/*
 * Holds one visualization configuration: its panels (Table) and devices (SmartCheck), each in a
 * TreeMap keyed by an id the config hands out, saved to and loaded from an XML file through JAXB.
 * Saving runs saveAs first when no path is known. onSaveBegin then writes the images of VisuImage
 * elements before the config itself is marshalled. Loading unmarshals into a fresh instance;
 * onLoad then wires each table to this config, reloads images and lifts the id counters above
 * every loaded id. The hasChanged and savedToFile flags feed the editor's title through onChange
 * and getTitle.
 */
package de.cyridex.smartvisu.data;

import de.cyridex.smartvisu.Editor;
import de.cyridex.smartvisu.Tools;
import de.cyridex.smartvisu.config.OptionsHandler;
import de.cyridex.smartvisu.elements.VisuImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.TreeMap;

import javax.swing.JFileChooser;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

/**
 * Field access is NONE, so only the annotated fields and setters below reach the XML; path, the
 * flags and the editor are rebuilt or set after loading.
 */
@XmlRootElement(name = "smartvisu")
@XmlAccessorType(XmlAccessType.NONE)

public class Config {
	private Editor editor;
	
	@XmlAttribute
	private String id;
	/**
	 * Counters for the next id handed out by addTable and addSmartCheck; they are written to the
	 * XML, and onLoad still raises them above the highest id actually loaded.
	 */
	@XmlAttribute
    private int nextTableId, nextSmartCheckId;

	private Options options;
	private TreeMap<Integer,SmartCheck> sources;
	private TreeMap<Integer,Table> tables;
	/**
	 * Directory of the config file, ending in the separator; null until saved or loaded, which
	 * makes save fall back to saveAs.
	 */
	private String path;
	
	private static final String slash = File.separator;
	
    /**
     * savedToFile means the config has a file name, hasChanged marks unsaved edits; both drive
     * getTitle.
     */
    private boolean savedToFile = false, hasChanged = false;	

	/**
	 * JAXB also calls this constructor when loading; beforeUnmarshal drops its default table with
	 * id 1 again, so only the loaded panels remain.
	 */
	public Config () {
		id = "config";
		tables = new TreeMap<Integer,Table>();
		sources = new TreeMap<Integer,SmartCheck>();
		nextTableId = 1;
		nextSmartCheckId = 1;
		
		options = OptionsHandler.getInstance().getOptions();

		// A new config starts with one empty panel, which receives id 1 and moves nextTableId to
		// 2.
		addTable(new Table(this));
	}

	public void saveAs () {
		if (Tools.isExpired()) return;	
		
		JFileChooser fc = new JFileChooser();
		File dir = null;
		
		// The dialog opens in this config's directory, or in the default configs directory for a
		// config never saved.
		if (path != null) { 
			dir = new File(path);
		} else {
			dir = new File(Tools.getConfigsDir());
		}
		fc.setCurrentDirectory(dir);
		int state = fc.showSaveDialog(null);
	    if (state == JFileChooser.APPROVE_OPTION) {
	    	File file = fc.getSelectedFile();
	    	// Path and id come from the chosen file; a name like "home.XML" becomes id "home"
	    	// since the suffix check ignores case, while any other name is kept whole and save
	    	// adds ".xml".
	    	path = file.getParent() + slash;
	    	id = file.getName();
	    	if (id.toLowerCase().endsWith(".xml")) {
	    		id = id.substring(0, id.length() - 4); 
	    	}
	    	save();
	    }
	}

	public void save () {
		if (Tools.isExpired()) return;	
		// A config without a path has no target yet, so the user picks one; saveAs calls back into
		// save after setting path.
		if (path == null) { saveAs(); return; }			
		JAXBContext jc = null;
		Marshaller m = null;
		
		try {
			// Images go out first; an IOException there skips marshalling entirely and leaves the
			// existing XML file as it was.
			onSaveBegin();
			
			jc = JAXBContext.newInstance(this.getClass());
			m = jc.createMarshaller();
			
            m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
               
            // The target is path + id + ".xml"; it is recorded as last used file and in the
            // history only after marshal returned.
            File saveToFile = new File(path + id + ".xml");		
			m.marshal(this, saveToFile);
			OptionsHandler.getInstance().getOptions().setLastUsedFile(saveToFile);		
		    OptionsHandler.getInstance().getOptions().addFileHistory(saveToFile);			
			// Clearing hasChanged and refreshing the title removes the "*" that getTitle appends.
			savedToFile = true;
			hasChanged = false;
			editor.onConfigTitleChanged();
		} catch (JAXBException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	public void onSaveBegin () throws IOException {
		// save images to the images folder of this config and clean up (remove images which are no longer used)
		File imgPath = new File(path + slash + "images" + slash + id);
		imgPath.mkdirs();
		for (File img : imgPath.listFiles()) img.delete(); // clear old images
		for (Table tbl : tables.values()) {
			for (Element elem : tbl.getElements()) {
				if (elem instanceof VisuImage) {
					((VisuImage)elem).saveImage(imgPath.getPath() + slash);
				}
			}
		}
	}
	
	/**
	 * Always assigns a fresh id, overwriting any id the table had, and returns whatever
	 * TreeMap.put reports as previously stored under that id.
	 */
	public Table addTable (Table table) {
		table.setId(nextTableId++);
		return tables.put(table.getId(), table);
	}
	
    public SmartCheck addSmartCheck (SmartCheck smartCheck) {
        smartCheck.setId(nextSmartCheckId++);
        return sources.put(smartCheck.getId(), smartCheck);
    }	

	/**
	 * The table is killed and removed before the remaining tables are told, so they can drop
	 * status or link references to it.
	 */
	public void onDeleteTable (Table tbl) {
		tbl.kill();
		tables.remove(tbl.getId());
		onChange();
		for (Table cTbl : tables.values()) {
			cTbl.onDeleteTable(tbl);
		}
	}
	
    public void onDeleteSmartCheck (SmartCheck sc) {
        sources.remove(sc.getId());
        onChange();
        for (Table tbl : tables.values()) {
            tbl.onDeleteSmartCheck(sc);
        }               
    }	

    /**
     * Only the replaced device is removed from sources; the tables are asked to point their
     * references at replace instead.
     */
    public void onReplaceSmartCheck (SmartCheck sc, SmartCheck replace) {
        sources.remove(sc.getId());
        onChange();
        for (Table tbl : tables.values()) {
            tbl.onReplaceSmartCheck(sc, replace);
        }               
    }   	
	
	/**
	 * The editor is called only on the first change since the last save or load, when the title
	 * gains its "*"; later calls just keep the flag set.
	 */
	public void onChange () {
		boolean c = hasChanged;
		hasChanged = true;
		if (!c) getEditor().onConfigTitleChanged();
	}
	
	/**
	 * Returns null when the dialog is cancelled; otherwise loading follows loadFromFile.
	 */
	public static Config load(String path) throws JAXBException, FileNotFoundException, IOException {
		JFileChooser fc = new JFileChooser();
		fc.setCurrentDirectory(new File(path)); 
		int state = fc.showOpenDialog(null);
	    return (state == JFileChooser.APPROVE_OPTION) ? loadFromFile(fc.getSelectedFile()) : null;
	}
	
	/**
	 * Returns null without touching the options when Tools.checkFile rejects the file.
	 */
	public static Config loadFromFile(File file) throws JAXBException, FileNotFoundException, IOException {
        Config config = null;
        JAXBContext jc = null;
        Unmarshaller u = null;
        
		if (Tools.checkFile(file)) {
			jc = JAXBContext.newInstance(Config.class);
			u = jc.createUnmarshaller();
			// parse without DTDs or external entities
			XMLInputFactory xif = XMLInputFactory.newFactory();
			xif.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			try (FileInputStream in = new FileInputStream(file)) {
				config = (Config) u.unmarshal(xif.createXMLStreamReader(in));
			} catch (XMLStreamException e) {
				// Stream parse errors are rethrown wrapped, so callers only see the declared
				// exception types.
				throw new JAXBException(e);
			}
			// Path must be set before onLoad, which builds the image folder path from it.
			config.setPath(file.getParent() + slash);
			
			OptionsHandler.getInstance().getOptions().setLastUsedFile(file);
		    OptionsHandler.getInstance().getOptions().addFileHistory(file);
		    
			config.onLoad();
		}

		return config;
	}

	/**
	 * Without unsaved changes nothing happens; otherwise this config is killed and the editor gets
	 * one reloaded from disk, or a new empty config when Tools.checkFile rejects the file.
	 */
	public void discardChanges () {
		if (hasChanged) {
			kill();
			try {
				File file = new File(path + id + ".xml");	
				if (Tools.checkFile(file)) {
					editor.setConfig(loadFromFile(file));
				} else {
					editor.setConfig(new Config());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setId (String pId) {
		id = pId;
	}
	
	public void setPath (String s) {
		path = s;
	}
	
	public void setEditor (Editor e) {
		editor = e;
	}
	
	public void setLastUsedTableId(Integer i) {
		options.setLastTableId(this, i);
	}
	
	public int getNextTableId () {
		return nextTableId;
	}
	
    public int getNextSmartCheckId () {
        return nextSmartCheckId;
    }
	
	public Integer getLastUsedTableId() {
		return options.getLastTableId(getId());
	}

	public Table getLastUsedTable() {
		Integer id = getLastUsedTableId();
		// Null when no panel was recorded or the recorded id is not in tables.
		return (id != null) ? getTableById(id) : null;
	}

	public String getId () {
		return id;
	}
	
	public String getPath () {
		return path;
	}	
	
	/**
	 * "Neu" stands for a config never saved; a trailing "*" marks unsaved changes, e.g. "home*".
	 */
	public String getTitle() {
		String title;
		if(savedToFile) {
			title = id;
		} else {
			title = "Neu";
		}
		if (hasChanged) {
			title += "*";
		}
		
		return title;
	}
	
	public TreeMap<Integer, SmartCheck> getSourcesMap() {
		return sources;
	}
	
	public LinkedList<SmartCheck> getSources() {
		return new LinkedList<SmartCheck>(sources.values());
	}
	
    public LinkedList<SmartCheck> getSourcesSortedByName() {
        LinkedList<SmartCheck> sortedSources = getSources();
        
        Collections.sort(sortedSources, new Comparator<SmartCheck>() {
            @Override
            public int compare(SmartCheck sc1, SmartCheck sc2) {
                return sc1.getName().compareTo(sc2.getName());
            }
        });
        
        return sortedSources;
    }	
    
    public LinkedList<SmartCheck> getSourcesSortedByState() {
        LinkedList<SmartCheck> sortedSources = getSources();
        
        Collections.sort(sortedSources, new Comparator<SmartCheck>() {
            @Override
            public int compare(SmartCheck sc1, SmartCheck sc2) {
                // Status 0 ranks as 4 and the list is sorted by descending rank; statuses 0, 2, 3
                // come out in the order 0, 3, 2.
                int state1 = (sc1.getStatus() == 0) ? 4 : sc1.getStatus();
                int state2 = (sc2.getStatus() == 0) ? 4 : sc2.getStatus();
                
                return state2 - state1;
            }
        });
        
        return sortedSources;
    }   	
	
	public TreeMap<Integer, Table> getTablesMap() {
		return tables;
	}
	
	public LinkedList<Table> getTables() {
		return new LinkedList<Table>(tables.values());
	}
	
    public SmartCheck getSmartCheckById (int id) {
        return sources.get(id);
    }		

    public SmartCheck getSmartCheckByIP (String ip) {
        for (SmartCheck sc : sources.values()) {
            if (sc.getIP().equals(ip)) return sc;
        }
        return null;
    }    	
    
    /**
     * The argument is normalized with Tools.getNormalizedIP and compared with each device's
     * normalized IP; the first match in id order wins.
     */
    public SmartCheck getSmartCheckByNormalizedIP (String ip) {
        for (SmartCheck sc : sources.values()) {
            if (sc.getNormalizedIP().equals(Tools.getNormalizedIP(ip))) return sc;
        }
        return null;
    }    	
    
	public Table getTableById (int id) {
		return tables.get(id);
	}
	
	public Editor getEditor() {
		return editor;
	}
	
	public boolean hasChanged () {
		return hasChanged;
	}

    public boolean savedToFile () {
        return savedToFile;
    }	
    
	/**
	 * Empties both maps and restarts both counters at 1, then has the editor's scanner start over
	 * via firstOpen.
	 */
	public void kill () {
		Tools.debug("killing config " + id);
		for (Table tbl : tables.values()) {
			tbl.kill();
		}
		tables.clear();
		nextTableId = 1;
		sources.clear();
		nextSmartCheckId = 1;
		
		editor.getSmartCheckHandler().getSmartCheckScanner().firstOpen();        
	}	
	
	/**
	 * The editor is not set yet when loadFromFile calls this, so the table panel is switched only
	 * when an editor and panel exist.
	 */
	private void onLoad() throws IOException {
		Integer lastTableId = getLastUsedTableId();
		for (Table tbl : tables.values()) {
			tbl.setParent(this);
			tbl.onLoad();
			for (Element elem : tbl.getElements()) {
				if (elem instanceof VisuImage) {
					((VisuImage)elem).loadImage(path + "images" + slash + id + slash);
				}
			}
			if (lastTableId != null && lastTableId == tbl.getId()) {
				if (editor != null && editor.getTablePanel() != null) {
					editor.getTablePanel().setTable(tbl);
				}
			}
			// Raising nextTableId past every loaded id keeps addTable from reusing one; ids 1 and
			// 4 give nextTableId 5.
			if (tbl.getId() >= nextTableId) nextTableId = tbl.getId() + 1;
		}
		
		// get nextSmartCheckId
        for (SmartCheck sc : sources.values()) {
            if (sc.getId() >= nextSmartCheckId) nextSmartCheckId = sc.getId() + 1;
        }		
		
		savedToFile = true;
		hasChanged = false;
	}
	
	/**
	 * JAXB finds this callback by its signature; only tables are cleared because the constructor
	 * adds no sources.
	 */
	void beforeUnmarshal(Unmarshaller unmarshaller, Object parent) {
		tables.clear();
	}
	
	/**
	 * Both setters merge into the maps keyed by each item's own id; an item whose id is already
	 * present replaces the earlier one.
	 */
	@XmlElementWrapper(name = "sources")
	@XmlElement(name = "device")
	public void setSources (LinkedList<SmartCheck> list) {
	    for (SmartCheck smartCheck : list) {
	    	sources.put(smartCheck.getId(), smartCheck);
	    }
	}

	@XmlElement(name = "panel")
	public void setTables (LinkedList<Table> list) {
		for (Table table : list) {
			tables.put(table.getId(), table);
		}
	}
}
