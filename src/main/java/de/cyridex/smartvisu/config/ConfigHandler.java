package de.cyridex.smartvisu.config;

import de.cyridex.smartvisu.SmartVisuSrv;
import de.cyridex.smartvisu.Tools;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * This class provides some functionalities related to the config folder and its files
 */
public class ConfigHandler
{
  private SmartVisuSrv    parent;
  private String          appdata;

  /**
   * initializes a new instance of ConfigHandler
   * 
   * @param pParent
   *          the SmartVisuSrv instance using this ConfigHandler
   */
  public ConfigHandler(SmartVisuSrv pParent)
  {
    parent = pParent;
    init();
  }

  /**
   * prepares the directory structure needed for basic operation of the program
   */
  private void init()
  {
    // The app directory path is read once here; getAppDir returns this cached value rather than
    // asking Tools again.
    appdata = Tools.getAppDir();

    File dir = new File(appdata);
    if (!dir.exists())
    {
      dir.mkdirs();
    }
  }

  /**
   * gets the names of all config files located in the configs directory
   * 
   * @return a <code>List</code> of <code>String</code>s containing the names of all config files
   */
  public List<String> getConfigs()
  {
    List<String> files = new LinkedList<String>();
    File dir = new File(Tools.getConfigsDir());

    // The configs directory is created on demand so that listing it below has a directory to read;
    // on a fresh install the result is an empty list.
    if (!dir.exists())
    {
      dir.mkdirs();
    }

    for (String file : dir.list())
    {
      if (file.endsWith(".xml"))
      {
        // Only names ending in ".xml" are kept, without the 4-character extension, so "home.xml"
        // is returned as "home".
        files.add(file.substring(0, file.length() - 4));
      }
    }

    return files;
  }

  /**
   * gets the name of the appdata folder used to store settings, as well as user created configs.
   * 
   * @return a string containing the path of the appdata folder
   */
  public String getAppDir()
  {
    return appdata;
  }

  /**
   * gets the SmartVisuSrv instance using this ConfigHandler
   * 
   * @return the parent
   */
  public SmartVisuSrv getParent()
  {
    return parent;
  }
}
