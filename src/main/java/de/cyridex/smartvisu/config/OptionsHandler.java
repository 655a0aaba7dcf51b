/*
 * Keeps the program's Options in an options.xml file in the app directory, read and written with
 * JAXB, and hands them out through a lazily created singleton. getInstance builds the handler and
 * then calls load. The constructor sets default Options, makes sure the file exists and creates
 * the JAXB objects, and load then replaces the defaults with the file's contents. The loading and
 * saving flags stop save from running during a load and load from running during a save. The check
 * box items from getOptionMenuItems change the shared Options in memory only, so a later save call
 * is needed to store them.
 */
package de.cyridex.smartvisu.config;

import de.cyridex.smartvisu.Editor;
import de.cyridex.smartvisu.Tools;
import de.cyridex.smartvisu.data.Options;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JCheckBoxMenuItem;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * This class provides some functionalities related to options interface.
 */
public class OptionsHandler
{
  private String         appdata = Tools.getAppDir();
  private Editor         editor;
  /**
   * The path is built by plain string concatenation, so no separator is added between the app
   * directory and the file name.
   */
  private File           file    = new File(appdata + "options.xml");
  private Options        options;
  private boolean        loading = false;
  private boolean        saving  = false;
  private JAXBContext    jaxbc;
  private Unmarshaller   unmarshaller;
  private Marshaller     marshaller;

  private static OptionsHandler instance;

  /**
   * Returns the Main Menu Items for the options Menu
   * 
   * @return value.
   */
  public ArrayList<Component> getOptionMenuItems()
  {
    ArrayList<Component> optionItems = new ArrayList<Component>();

    // A single listener serves all three items, telling them apart by action command; the cast on
    // the source works because every item it is attached to is a JCheckBoxMenuItem.
    ActionListener l = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        String cmd = e.getActionCommand();
        Object obj = e.getSource();
        if (cmd.equals("loadLastUsedFile"))
        {
          options.setLoadLastUsedFile(((JCheckBoxMenuItem)obj).isSelected());
        }
        else if (cmd.equals("showLastUsedTable"))
        {
          options.setShowLastUsedTable(((JCheckBoxMenuItem)obj).isSelected());
        }
        else if (cmd.equals("showCurrentTable"))
        {
          options.setShowCurrentTable(((JCheckBoxMenuItem)obj).isSelected());
        }
      }
    };

    JCheckBoxMenuItem loadLastUsedFile = new JCheckBoxMenuItem(Tools.loadText("editor.menuitem.loadLastUsedFile"));
    loadLastUsedFile.addActionListener(l);
    loadLastUsedFile.setActionCommand("loadLastUsedFile");
    // Calling setSelected in code does not fire an ActionEvent, so preloading the state does not
    // write back into options.
    loadLastUsedFile.setSelected(options.getLoadLastUsedFile());
    optionItems.add(loadLastUsedFile);

    JCheckBoxMenuItem showCurrentTable = new JCheckBoxMenuItem(Tools.loadText("editor.menuitem.startViewmodeWithCurrentTable"));
    showCurrentTable.addActionListener(l);
    showCurrentTable.setActionCommand("showCurrentTable");
    showCurrentTable.setSelected(options.getShowCurrentTable());
    optionItems.add(showCurrentTable);

    JCheckBoxMenuItem showLastUsedTable = new JCheckBoxMenuItem(Tools.loadText("editor.menuitem.showLastUsedTableOnLoadConfig"));
    showLastUsedTable.addActionListener(l);
    showLastUsedTable.setActionCommand("showLastUsedTable");
    showLastUsedTable.setSelected(options.getShowLastUsedTable());
    optionItems.add(showLastUsedTable);

    return optionItems;
  }

  public void setEditor(Editor editor)
  {
    this.editor = editor;
  }

  /**
   * Returns the value of the option holder.
   * 
   * @return value.
   */
  public Options getOptions()
  {
    return options;
  }

  /**
   * Returns the value of the file.
   * 
   * @return value.
   */
  public File getFile()
  {
    return file;
  }

  /**
   * Returns the value of the loading.
   * 
   * @return value.
   */
  public boolean isLoading()
  {
    return loading;
  }

  /**
   * Returns the value of the saving.
   * 
   * @return value.
   */
  public boolean isSaving()
  {
    return saving;
  }

  /**
   * Returns the value of the editor.
   * 
   * @return value.
   */
  public Editor getEditor()
  {
    return editor;
  }

  /**
   * Singleton der eine Instanz dieser Klasse zurückliefert.
   * 
   * @return Optionshandler
   */
  public static OptionsHandler getInstance()
  {
    if (instance == null)
    {
      instance = new OptionsHandler();
      // Load runs only after the constructor has built the unmarshaller, and only on first
      // creation, so later getInstance calls never reread the file.
      instance.load();
    }

    return instance;
  }

  /**
   * saves the options into a xml file
   */
  public void save()
  {
    if (Tools.checkFileCreate(file) && !loading)
    {
      Tools.debug("saving options to '" + file.getAbsolutePath() + "'");
      saving = true;

      try
      {
        marshaller.marshal(options, file);
      }
      catch (JAXBException e)
      {
        Tools.error("Error while trying to save options to '" + file.getAbsolutePath() + "'");
        e.printStackTrace();
      }

      saving = false;
    }
  }

  /**
   * loads the options from a xml file
   */
  public void load()
  {
    // The length check skips the empty file the constructor may have just created, so the default
    // Options stay in place.
    if (Tools.checkFileCreate(file) && (file.length() > 0) && !saving)
    {
      Tools.debug("loading options from '" + file.getAbsolutePath() + "'");
      loading = true;

      try
      {
        options = (Options)unmarshaller.unmarshal(file);
      }
      catch (JAXBException e)
      {
        Tools.error("Error while trying to load options from '" + file.getAbsolutePath() + "'");
        e.printStackTrace();
      }

      // If unmarshalling throws, options keeps the object it held before, the defaults on first
      // load, and this check still runs on it.
      options.checkLastTableIds();
      loading = false;
    }
  }

  /**
   * Konstruktor verhindert instanziierung von aussen.
   */
  private OptionsHandler()
  {
    // Defaults are set before any load, so getOptions returns a usable object even when the file
    // is empty or unreadable.
    options = new Options();
    Tools.checkFileCreate(file);
    initJAXB();
  }

  /**
   * initializes all the jaxb Objects needed for saving and loading
   */
  private void initJAXB()
  {
    try
    {
      jaxbc = JAXBContext.newInstance(Options.class);
      unmarshaller = jaxbc.createUnmarshaller();
      marshaller = jaxbc.createMarshaller();
      // "jaxb.encoding" is the same property as Marshaller.JAXB_ENCODING, so the XML is written as
      // UTF-8.
      marshaller.setProperty("jaxb.encoding", "UTF-8");
      marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

    }
    catch (JAXBException e)
    {
      e.printStackTrace();
    }
  }
}
