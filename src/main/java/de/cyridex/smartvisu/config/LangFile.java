package de.cyridex.smartvisu.config;

import de.cyridex.smartvisu.Tools;
import de.cyridex.smartvisu.data.Language;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Date;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JOptionPane;

/**
 * Represents a language file
 */
public class LangFile extends TreeMap<String, Language>
{
  /**
   * Entries are keyed by language code, and the TreeMap keeps them sorted by that code. This order
   * fixes the column order that save writes.
   */
  private static final long serialVersionUID = 1L;

  /**
   * initializes a new instance of LangFile
   */
  public LangFile()
  {
    // empty default constructor
  }

  /**
   * initializes a new instance of LangFile
   * 
   * @param languages
   *          a single or multiple languages to include in this LangFile instance
   */
  public LangFile(Language... languages)
  {
    // A null varargs array leaves the file empty, while a null element inside it fails at getCode
    // in put.
    if (languages != null)
    {
      for (Language l : languages)
      {
        put(l);
      }
    }
  }

  /**
   * adds a Language under its language code, merging it into an existing Language with the same code
   * 
   * @param value
   *          the Language to add
   * @return the Language stored under the code
   */
  public Language put(Language value)
  {

    // Unlike Map.put, an existing Language keeps its instance. Texts from value replace texts with
    // equal keys, its name is taken over, and the stored instance is returned.
    String key = value.getCode();
    if (!containsKey(key))
    {
      return super.put(key, value);
    }

    Language l = super.get(key);
    l.putAll(value);
    l.setName(value.getName());
    return l;
  }

  /**
   * attaches a LangFile instance to the current instance and optionally overwrites existing Language instances with the same language code.
   * 
   * @param lf
   *          the LangFile instance to attach
   * @param overwrite
   *          should Language instances with equal language codes be overwritten?
   */
  public void merge(LangFile lf, boolean overwrite)
  {
    for (Language l : lf.values())
    {
      // With overwrite, or when no entry is found under the Language's code, put merges it by
      // code. Otherwise only keys missing from the existing entry are copied, so existing texts
      // are kept.
      if (overwrite || !containsKey(l.getCode()))
      {
        put(l);
      }
      else
      {
        Language tmpLang = get(l.getCode());
        for (String key : l.keySet())
        {
          if (!tmpLang.containsKey(key))
          {
            tmpLang.put(key, l.get(key));
          }
        }
      }
    }
  }

  /**
   * imports a language file with an InputStream using the default charset
   * 
   * @param in
   *          the InputStream which will be parsed to a LangFile instance
   * @return a LangFile instance representing the language information in the InputStream
   * @throws IOException
   *           thrown if an I/O error occurs reading from the InputStream
   */
  public static LangFile importLangFile(InputStream in) throws IOException
  {
    return importLangFile(in, Charset.defaultCharset());
  }

  /**
   * imports a language file with an InputStream and a specified Charset
   * 
   * @param in
   *          the InputStream which will be parsed to a LangFile instance
   * @param cs
   *          the Charset to use for this LangFile
   * @return a LangFile instance representing the language information in the InputStream
   * @throws IOException
   *           thrown if an I/O error occurs reading from the InputStream
   */
  public static LangFile importLangFile(InputStream in, Charset cs) throws IOException
  {
    BufferedReader br = new BufferedReader(new InputStreamReader(in, cs));
    return importLangFile(br);
  }

  /**
   * imports a language file with a BufferedReader
   * 
   * @param br
   *          the BufferedReader which will be parsed to a LangFile instance
   * @return a LangFile instance representing the language information in the InputStream
   * @throws IOException
   *           thrown if an I/O error occurs reading from the InputStream
   */
  public static LangFile importLangFile(BufferedReader br) throws IOException
  {
    Language[] langs = null;
    String line;
    boolean firstLine = true;
    while ((line = br.readLine()) != null)
    {
      line = line.trim();
      line = line.replace("\uFEFF", "");
      // Blank lines and '#' lines are skipped, including the two header comments that save writes.
      if (line.isEmpty() || line.startsWith("#"))
      {
        continue;
      }
      // Values cannot contain ';'. split drops trailing empty fields, so "key;Hallo;;" yields only
      // 2 parts.
      String[] spl = line.split(";");

      if (firstLine) // read language IDs
      {
        // The first non-comment row must be "ID;code1;code2...". Otherwise a dialog is shown and
        // null is returned instead of a LangFile.
        if (!spl[0].equals("ID") || spl.length < 2)
        {
          System.out.println(Arrays.toString(spl));
          JOptionPane.showMessageDialog(null, "This is not a valid language File. "
              + "(First field in first row must be 'ID' and there must be at least 1 language)", "Import Language", JOptionPane.ERROR_MESSAGE);
          return null;
        }
        // Column idx+1 feeds langs[idx]: "ID;English;Deutsch" gives langs[0] with code English and
        // langs[1] with code Deutsch.
        langs = new Language[spl.length - 1];
        for (int idx = 0; idx < spl.length - 1; idx++)
        {
          langs[idx] = new Language(spl[idx + 1], spl[idx + 1]);
        }
        firstLine = false;
        continue;
      }

      // read IDs
      String key = spl[0];

      // Columns beyond the header are ignored. Short rows leave later languages without the key,
      // and empty values are not stored, so lookups fall back.
      for (int idx = 0; idx < Math.min(langs.length, spl.length - 1); idx++)
      {
        String val = spl[idx + 1];
        val = val.trim();
        if (!val.isEmpty())
        {
          langs[idx].put(key, val);
        }
      }
    }

    // If the input held no header row, langs is still null, and the result is an empty LangFile.
    return new LangFile(langs);
  }

  /**
   * saves this LangFile instance to a PrintWriter
   * 
   * @param pw
   *          the PrintWriter used to store this LangFile instance in a language file
   */
  public void save(PrintWriter pw)
  {
    pw.println("# autogenerated from smartvisu");
    // Both header lines start with '#', so importLangFile skips them.
    pw.println("# " + new Date());

    TreeSet<String> keys = new TreeSet<String>();
    // langs follows the sorted code order, and the header and every row use this same array, so
    // the columns line up.
    Language[] langs = new Language[size()];
    int lidx = 0;

    for (String s : keySet())
    {
      langs[lidx++] = get(s);
    }

    // Rows are the sorted union of all keys. A language lacking a key gets an empty field, which
    // import skips again.
    for (Language lang : values())
    {
      keys.addAll(lang.keySet());
    }

    pw.print("ID");
    for (Language l : langs)
    {
      pw.print(";");
      pw.print(l.getCode());
    }

    pw.println();

    for (String s : keys)
    {
      pw.print(s);
      for (Language l : langs)
      {
        pw.print(";");
        if (l.containsKey(s))
        {
          pw.print(l.get(s));
        }
      }
      pw.println();
    }

    pw.flush();
    // The writer is closed here, so the caller cannot write to it afterwards.
    pw.close();
  }

  /**
   * saves this LangFile instance to a File
   * 
   * @param file
   *          the File used to store this LangFile instance in a language file
   * @return <code>true</code> if the LangFile got saved, <code>false</code> otherwise.
   */
  public boolean save(File file)
  {
    boolean saved = false;
    Tools.debug("saving");
    // If Tools.checkFileCreate reports false, nothing is written and false is returned.
    if (Tools.checkFileCreate(file))
    {
      try
      {
        // The file is always written as UTF-8, the charset LanguageHandler uses when importing
        // files.
        PrintWriter pw = new PrintWriter(file, "UTF-8");
        save(pw);
        saved = true;
      }
      catch (FileNotFoundException e)
      {
        Tools.error("File '" + file + "' could not be found and the language file could therefore not be saved.");
        e.printStackTrace();
      }
      catch (UnsupportedEncodingException uce)
      {
        uce.printStackTrace();
      }
    }
    Tools.debug("saving finished");
    return saved;
  }

  /**
   * saves this LangFile instance to a File defined by its path
   * 
   * @param filePath
   *          the path of the File used to store this LangFile instance in a language file
   * @return <code>true</code> if the LangFile got saved, <code>false</code> otherwise.
   */
  public boolean save(String filePath)
  {
    return save(new File(filePath));
  }
}
