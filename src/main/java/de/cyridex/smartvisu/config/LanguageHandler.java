package de.cyridex.smartvisu.config;

import de.cyridex.smartvisu.SmartVisuSrv;
import de.cyridex.smartvisu.Tools;
import de.cyridex.smartvisu.data.Language;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * This class provides some functionalities related to language operations.
 */
public class LanguageHandler
{
  private final String        LANG_EXT      = "csv";
  private final String        FALL_BACK_LANG = "English";
  private static LanguageHandler instance;
  private LangFile              globLangFile;
  private Language              currentLanguage;
  private Language              fallBack;
  private OptionsHandler        optionsHandler;
  private JFileChooser          importChooser;
  private JFileChooser          exportChooser;
  private boolean               languageChanged;

  /**
   * gets the singleton LanguageHandler instance
   * 
   * @return a singleton LanguageHandler instance
   */
  public static LanguageHandler getInstance()
  {
    // The first call runs the constructor, which loads the user language file and the bundled
    // resource.
    if (instance == null)
    {
      instance = new LanguageHandler();
    }
    return instance;
  }

  /**
   * Imports a language file from an InputStream using a specified Charset. Optionally overwrites <code>Language</code>s with same language code
   * 
   * @param in
   *          the InputStream getting parsed to a language file
   * @param cs
   *          the Charset used to read the language file
   * @param overwrite
   *          should old Language instances with same language code be overwritten?
   * @return <code>true</code> if the import was successful, <code>false</code> otherwise.
   */
  public boolean importLang(InputStream in, Charset cs, boolean overwrite)
  {
    boolean imported = false;
    LangFile lf;

    try
    {
      lf = LangFile.importLangFile(in, cs);
      Tools.debug("imported languages: " + lf.values());
      if (lf != null)
      {
        globLangFile.merge(lf, overwrite);
      }

      // The result reflects parsing and merging only; the return value of save() is not checked.
      imported = true;
      // Every successful import writes the whole merged set back to the user language file.
      save();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return imported;
  }

  /**
   * Loads a language file from an InputStream using a specified Charset
   * 
   * @param in
   *          the InputStream getting parsed to a language file
   * @param cs
   *          the Charset used to read the language file
   * @return <code>true</code> if the import was successful, <code>false</code> otherwise.
   */
  public boolean importLang(InputStream in, Charset cs)
  {
    return importLang(in, cs, false);
  }

  /**
   * Loads a language file from an InputStream using the UTF-8 Charset
   * 
   * @param in
   *          the InputStream getting parsed to a language file
   * @param overwrite
   *          should old Language instances with same language code be overwritten?
   * @return <code>true</code> if the import was successful, <code>false</code> otherwise.
   */
  public boolean importLang(InputStream in, boolean overwrite)
  {
    return importLang(in, Charset.forName("UTF-8"), overwrite);
  }

  /**
   * Loads a language file from an InputStream using the UTF-8 Charset. Old Language instances with equal codes won't be overwritten.
   * 
   * @param in
   *          the InputStream getting parsed to a language file
   * @return <code>true</code> if the import was successful, <code>false</code> otherwise.
   */
  public boolean importLang(InputStream in)
  {
    return importLang(in, false);
  }

  /**
   * Loads a language file from a File using the UTF-8 Charset
   * 
   * @param file
   *          the File getting parsed to a language file
   * @param overwrite
   *          should old Language instances with same language code be overwritten?
   * @return <code>true</code> if the import was successful, <code>false</code> otherwise.
   */
  public boolean importLang(File file, boolean overwrite)
  {
    boolean imported = false;
    Tools.debug("importing language from file '" + file + "'");
    try
    {
      imported = importLang(new FileInputStream(file), overwrite);
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    return imported;
  }

  /**
   * Loads a language file from a File using the UTF-8 Charset and doesn't overwrite Language instances with same language code. <b>For overwriting
   * the old Language instances use <code>importLang(file, &lt;boolean overwrite&gt;)</code> with <code>overwrite</code> set to <code>true</code>.</b>
   * 
   * @param file
   *          the File getting parsed to a language file
   * @return <code>true</code> if the import was successful, <code>false</code> otherwise.
   */
  public boolean importLang(File file)
  {
    return importLang(file, false);
  }

  /**
   * Save the current language file to disk.
   * 
   * @return <code>true</code> if the save was successful, <code>false</code> otherwise.
   */
  public boolean save()
  {
    return globLangFile.save(Tools.getLangFile());
  }

  /**
   * Loads a text from the current language
   * 
   * @param key
   *          the key of the text to load
   * @return the text loaded from the current language
   */
  public String loadText(String key)
  {
    // Starting from the key means a text missing everywhere is shown as its key.
    String text = key;
    // Lookup order is current language, then the fallback language, then the key itself.
    if ((currentLanguage == null) || !(currentLanguage.containsKey(key)))
    {
      Tools.debug("Missing text with key '" + key + "' in current language '" + currentLanguage + "', trying to load from fallback language.");
      if ((fallBack == null) || !(fallBack.containsKey(key)))
      {
        Tools.error("Missing text with key '" + key + "' in fallback language '" + fallBack + "', showing key instead.");
      }
      else
      {
        text = fallBack.get(key);
      }
    }
    else
    {
      text = currentLanguage.get(key);
    }
    return text;
  }

  /**
   * Opens up the language Import dialog. If the user selects any valid language file(s) these will be imported
   */
  public boolean showLanguageImportDialog()
  {
    boolean imported = false;
    File lastLangDir = optionsHandler.getOptions().getLastLangImportDir();
    if (lastLangDir != null)
    {
      importChooser.setCurrentDirectory(lastLangDir);
    }

    importChooser.setVisible(true);
    int choice;
    int state = importChooser.showOpenDialog(null);
    if (state == JFileChooser.APPROVE_OPTION)
    {
      // initFileChooser disables multi-selection, so this normally yields a single-element array.
      File[] files = (importChooser.isMultiSelectionEnabled()) ? importChooser.getSelectedFiles() : new File[]{importChooser.getSelectedFile()};

      for (File tmpFile : files)
      {
        // The extension check ignores case, like the chooser's filter.
        if ((Tools.checkFile(tmpFile)) && (tmpFile.getName().toLowerCase().endsWith("." + LANG_EXT)))
        {
          optionsHandler.getOptions().setLastLangImportDir(tmpFile);
          choice = JOptionPane.showConfirmDialog(null, Tools.loadText("languageHandler.msg.overwriteOldLanguage"), Tools
              .loadText("languageHandler.title.importLanguageFile"), JOptionPane.YES_NO_CANCEL_OPTION);
          // Cancel or closing the dialog skips only this file; the loop goes on with the rest.
          if ((choice != JOptionPane.YES_OPTION) && (choice != JOptionPane.NO_OPTION))
          {
            continue;
          }
          // Both answers import with overwrite set. YES additionally deletes the user file and
          // empties all loaded languages first, so only the new file's languages remain until the
          // bundled resource is merged in again. If that import fails, both are put back.
          LangFile oldLangs = (LangFile) globLangFile.clone();
          boolean hadLangFile = Tools.checkFile(new File(Tools.getLangFile()));
          if (choice == JOptionPane.YES_OPTION)
          {
            File oldLangFile = new File(Tools.getLangFile());
            if (Tools.checkFile(oldLangFile))
            {
              oldLangFile.delete();
            }
            globLangFile.clear();
          }
          boolean tmpImported = importLang(tmpFile, true);
          if (!tmpImported && choice == JOptionPane.YES_OPTION)
          {
            globLangFile.putAll(oldLangs);
            if (hadLangFile)
            {
              save();
            }
          }
          imported = imported || tmpImported;
        }
        else
        {
          Tools.debug("File '" + tmpFile + "' ist not a " + LANG_EXT + "-file and could therefore not be imported.");
        }
      }
      if (imported)
      {
        // This re-merges the bundled resource and rebinds currentLanguage, which may still point
        // to an instance dropped by clear().
        refreshCurrentLanguage();
        languageChanged = true;
        showLanguageLoadedMessage();
      }
    }
    importChooser.setVisible(false);
    return imported;
  }

  /**
   * opens up the language Export dialog. If the user selects a any valid file the current language files will be exported in that file.
   */
  public boolean showLanguageExportDialog()
  {
    boolean exported = false;
    File lastLangDir = optionsHandler.getOptions().getLastLangExportDir();
    // This default name matches the bundled resource name looked up in refreshCurrentLanguage.
    exportChooser.setSelectedFile(new File("FAG_SmartVisual." + LANG_EXT));
    if (lastLangDir != null)
    {
      exportChooser.setCurrentDirectory(lastLangDir);
    }

    exportChooser.setVisible(true);
    int choice = JOptionPane.NO_OPTION;
    int state = exportChooser.showSaveDialog(null);
    File exportFile = exportChooser.getSelectedFile();
    // The save dialog reopens while the chosen file exists and the user declines to overwrite it.
    // The loop ends on cancel, on a file that does not exist, or on YES.
    while ((state == JFileChooser.APPROVE_OPTION) && Tools.checkFile(exportFile) && (choice != JOptionPane.YES_OPTION))
    {
      choice = JOptionPane.showConfirmDialog(null, Tools.loadText("misc.msg.overwriteFile"), Tools.loadText("misc.title.overwriteFile"),
          JOptionPane.YES_NO_OPTION);
      if (choice != JOptionPane.YES_OPTION)
      {
        state = exportChooser.showSaveDialog(null);
        exportFile = exportChooser.getSelectedFile();
      }
    }

    if (state == JFileChooser.APPROVE_OPTION)
    {
      // ".csv" is appended only to a new file lacking it, with a case-sensitive check: "mylang"
      // becomes "mylang.csv".
      if (!Tools.checkFile(exportFile) && !exportFile.getName().endsWith("." + LANG_EXT))
      {
        exportFile = new File(exportFile.getAbsolutePath() + "." + LANG_EXT);
        try
        {
          exportFile.createNewFile();
        }
        catch (IOException e)
        {
          Tools.error("Unable to create file '" + exportFile + "'");
        }
      }

      // exported reports that the user approved a file, not whether LangFile.save succeeded.
      globLangFile.save(exportFile);
      optionsHandler.getOptions().setLastLangExportDir(exportFile);
      Tools.debug("Language file has been successfully exported to '" + exportFile + "'");
      exported = true;
    }
    exportChooser.setVisible(false);
    return exported;
  }

  /**
   * loads the Language with the specified language code.
   * 
   * @param lang
   *          the language code of the Language to load
   * @return <code>true</code> if the language got loaded, <code>false</code> otherwise
   */
  public boolean load(String lang)
  {
    boolean loaded = false;
    Tools.debug("loading Language '" + lang + "'");
    // lang is a language code. An unknown code leaves the current language unchanged and returns
    // false.
    if (globLangFile.containsKey(lang))
    {
      currentLanguage = globLangFile.get(lang);
      optionsHandler.getOptions().setCurrentLanguage(lang);
      showLanguageLoadedMessage();
      loaded = true;
    }

    return loaded;
  }

  /**
   * gets the list of all loaded languages
   * 
   * @return a LangFile containing all langauges loaded
   */
  public LangFile getAllLanguages()
  {
    return globLangFile;
  }

  /**
   * checks if the language setting has been changed by the user
   * 
   * @return <code>true</code> if the language has been changed, <code>false</code> otherwise.
   */
  public boolean hasLanguageChanged()
  {
    return languageChanged;
  }

  /**
   * initializes a new instance of LanguageHandler
   */
  private LanguageHandler()
  {
    Tools.debug("create instance");
    optionsHandler = OptionsHandler.getInstance();
    // globLangFile must exist before importLang, which merges into it.
    globLangFile = new LangFile();

    File langFile = new File(Tools.getLangFile());
    if (Tools.checkFile(langFile))
    {
      try
      {
        InputStream in = new FileInputStream(Tools.getLangFile());
        // The user file is loaded first with overwrite, so its texts win. The bundled resource
        // merged afterwards without overwrite only fills gaps.
        importLang(in, true);
      }
      catch (Exception e)
      {
        Tools.error("could not load user language file");
        e.printStackTrace();
      }
    }
    // This has to run after the user file is loaded, or the bundled texts would be merged first
    // and then overwritten.
    refreshCurrentLanguage();
    initFileChooser();
  }

  /**
   * refreshes the current language based on the language code stored in the options
   */
  private void refreshCurrentLanguage()
  {
    // The bundled resource is searched under the export default name first, then as "langs.csv".
    // It is merged without overwrite.
    InputStream in = ClassLoader.getSystemClassLoader().getResourceAsStream("FAG_SmartVisual." + LANG_EXT);
    if (in == null)
    {
      in = ClassLoader.getSystemClassLoader().getResourceAsStream("langs." + LANG_EXT);
    }
    if (in != null)
    {
      importLang(in, Charset.forName("UTF-8"));
    }

    // An unknown or unset code leaves currentLanguage null, so loadText uses the fallback for
    // every key.
    currentLanguage = globLangFile.get(optionsHandler.getOptions().getCurrentLanguage());

    // If no "English" entry exists, fallBack keeps its previous value, which is null on the first
    // run.
    if (globLangFile.containsKey("English"))
    {
      fallBack = globLangFile.get("English");
    }
    else
    {
      Tools.error("Failed to set fallback language '" + FALL_BACK_LANG + "'");
    }
  }

  /**
   * initializes all file choosers
   */
  private void initFileChooser()
  {
    importChooser = new JFileChooser();
    importChooser.setMultiSelectionEnabled(false);
    importChooser.setAcceptAllFileFilterUsed(false);
    importChooser.setFileFilter(new FileFilter()
    {
      @Override
      public String getDescription()
      {
        return LANG_EXT.toUpperCase() + "-" + loadText("misc.files");
      }

      @Override
      public boolean accept(File f)
      {
        return f.isDirectory() || f.getName().toLowerCase().endsWith("." + LANG_EXT);
      }
    });

    exportChooser = new JFileChooser();
    exportChooser.setMultiSelectionEnabled(false);
    exportChooser.setFileFilter(new FileFilter()
    {
      @Override
      public String getDescription()
      {
        return LANG_EXT.toUpperCase() + "-" + loadText("misc.files");
      }

      @Override
      public boolean accept(File f)
      {
        return f.isDirectory() || f.getName().toLowerCase().endsWith("." + LANG_EXT);
      }
    });
  }

  /**
   * shows a message to show that the user changed the language successfully.
   */
  private void showLanguageLoadedMessage()
  {
    // The file choosers are rebuilt so they start fresh after a language change; their filter
    // descriptions are read through loadText.
    languageChanged = true;
    Tools.alert(Tools.loadText("editor.msg.languageChanged"), Tools.loadText("editor.title.languageChanged"));
    SmartVisuSrv.getInstance().onLanguageChanged();
    initFileChooser();
  }
}
