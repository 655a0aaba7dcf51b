package de.cyridex.smartvisu.data;

import de.cyridex.smartvisu.Tools;
import de.cyridex.smartvisu.elements.VisuEllipse;
import de.cyridex.smartvisu.elements.VisuImage;
import de.cyridex.smartvisu.elements.VisuRectangle;
import de.cyridex.smartvisu.elements.VisuText;

import java.awt.Graphics2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * Table class contains all elements for one side of the visu.
 *
 *
 */
@XmlType(name = "panel")
@XmlAccessorType(XmlAccessType.NONE)
public class Table
{
  /**
   * Table ID.
   */
  @XmlAttribute
  private int id;

  /**
   * Table name. The table name is shown in the table navigation control.
   */
  @XmlAttribute
  private String name;

  /**
   * The XML tag names select the element class. The order of the elements in the XML is their
   * drawing order, from background to top.
   */
  @XmlElements(
  { @XmlElement(name = "rect", type = VisuRectangle.class), @XmlElement(name = "ellipse", type = VisuEllipse.class),
      @XmlElement(name = "text", type = VisuText.class), @XmlElement(name = "image", type = VisuImage.class) })
  /**
   * Elements (Childs) for the table.
   */
  private LinkedList<Element> elements = new LinkedList<Element>();

  /**
   * parent class, the configuration object this table belongs to.
   */
  private Config parent;

  /**
   * Status which is used to notify user about errors in the tables elements.
   */
  private int status;

  /**
   * This map holds the order of the status.
   */
  private static final HashMap<Integer, Integer> statusOrder = new HashMap<Integer, Integer>()
  {
    private static final long serialVersionUID = -4793041384809949515L;

    {
      put(1, 1);
      put(0, 2);
      put(2, 3);
      put(3, 4);
    }
  };

  /**
   * Creating a new table with a reference to its parent.
   *
   * @param cConfig
   *          The parent configuration object.
   * @param pName
   *          The table name.
   */
  public Table(Config cConfig, String pName)
  {
    parent = cConfig;
    name = pName;
  }

  /**
   * Creating a new table with a reference to its parent.
   *
   * @param cfg
   *          The parent object.
   */
  public Table(Config cfg)
  {
    // The default name is the localized table label followed by the next free table ID.
    this(cfg, Tools.loadText("tableHandler.label.table") + cfg.getNextTableId());
  }

  /**
   * Draws the current table.
   *
   * @param g
   *          Object used to paint a graphic.
   */
  public void draw(Graphics2D g)
  {

    for (Element elem : elements)
    {
      elem.draw(g);
    }

  }

  public Element pick(int x, int y)
  {
    return pick(x, y, true);
  }

  /**
   * Gets the element at the given coordinates.
   *
   * @param x
   *          x coordinate of pick request
   * @param y
   *          y coordinate of pick request
   * @param reverseList
   *          reverse element list: if true, elements drawn on top will be
   *          checked before elements in background
   * @return Element picked.
   */
  public Element pick(int x, int y, boolean reverseList)
  {
    Iterator<Element> it;
    // reverse list if bool is set; elements on top will be checked ('picked')
    // before elements in background
    if (reverseList)
    {
      // gets the iterator for all elements in reverse order
      it = elements.descendingIterator();
    }
    else
    {
      // gets normal iterator
      it = elements.iterator();
    }

    while (it.hasNext())
    {
      Element elem = it.next();
      // return element if point matches
      if (elem.pick(x, y))
      {
        return elem;
      }
    }

    return null;
  }

  /**
   * Gets a link with the specified point.<br>
   * Used for following links in edit mode.
   *
   * @param x
   *          x-point
   * @param y
   *          y-point
   * @return Only Element classes that could provide a link.
   */
  public Element pickLink(int x, int y)
  {
    // Checks in reverse drawing order, so with overlapping link elements the visible top one is
    // returned.
    Iterator<Element> it = elements.descendingIterator();

    while (it.hasNext())
    {
      Element elem = it.next();
      // return element if point matches and element is containing a link
      if (elem.pick(x, y) && (elem.isLink() || elem.isSmartCheckLink() || elem.isJobLink()))
      {
        return elem;
      }
    }

    return null;
  }

  /**
   * Adds a new element to the table.<br>
   * The last added element will be drawn over every element in the list. ( >
   * next element -> top)
   *
   * @param pElem
   *          Element to add
   */
  public void addElement(Element pElem)
  {
    elements.add(pElem);
    pElem.setParent(this);
    parent.onChange();
  }

  /**
   * Removes an element from the table.
   *
   * @param pElem
   *          Element to remove
   */
  public void removeElement(Element pElem)
  {
    elements.remove(pElem);
  }

  /**
   * Reinitialize objects for a new edit session.<br>
   * Committing the parent object to all elements, execute all
   * onLoad-functions.
   */
  public void onLoad()
  {
    for (Element elem : elements)
    {
      elem.setParent(this);
      elem.onLoad();
    }
  }

  /**
   * Informs all elements that a table was deleted.
   */
  public void onDeleteTable(Table tbl)
  {
    for (Element elem : elements)
    {
      elem.onDeleteTable(tbl);
    }
  }

  /**
   * Informs all elements that a smart check was deleted.
   */
  public void onDeleteSmartCheck(SmartCheck sc)
  {
    for (Element elem : elements)
    {
      elem.onDeleteSmartCheck(sc);
    }
  }

  /**
   * Informs all elements that a smart check was replaced.
   */
  public void onReplaceSmartCheck(SmartCheck sc, SmartCheck replace)
  {
    for (Element elem : elements)
    {
      elem.onReplaceSmartCheck(sc, replace);
    }
  }

  /**
   * Inform parent class to this table about a change in configuration/table.
   */
  public void onChange()
  {
    parent.onChange();
  }

  /**
   * Kills all elements and releases the parent reference.
   */
  public void kill()
  {
    for (Element elem : elements)
    {
      elem.kill();
    }
    elements.clear();
    // After kill the parent is null, so addElement and onChange can no longer be used on this
    // table.
    parent = null;
  }

  /**
   * Moves an element one step towards the foreground.
   *
   * @param elem
   *          Element
   */
  public void elementBringForward(Element elem)
  {
    // getting index of element
    final int ind = elements.indexOf(elem);
    // break if index is invalid
    if (ind < 0 || ind >= elements.size() - 1)
    {
      return;
    }

    // switch places on list between current element and above element
    final Element switchElem = elements.get(ind + 1);
    elements.set(ind + 1, elem);
    elements.set(ind, switchElem);
  }

  /**
   * Moves an element one step towards the background.
   *
   * @param elem
   *          Element
   */
  public void elementBringBackward(Element elem)
  {
    // getting index of element
    final int ind = elements.indexOf(elem);
    // break if index is invalid
    if (ind <= 0)
    {
      return;
    }

    // switch places on list between current element and beneath element
    final Element switchElem = elements.get(ind - 1);
    elements.set(ind - 1, elem);
    elements.set(ind, switchElem);
  }

  /**
   * Brings an element on the top.
   *
   * @param elem
   *          Element
   */
  public void elementBringForeground(Element elem)
  {
    final int ind = elements.indexOf(elem);
    if (ind < 0 || ind >= elements.size() - 1)
    {
      return;
    }

    // Shifts every element above it down one place, then puts it last. For example, [A,B,C,D] with
    // B becomes [A,C,D,B].
    for (int i = ind; i < elements.size() - 1; i++)
    {
      elements.set(i, elements.get(i + 1));
    }
    elements.set(elements.size() - 1, elem);
  }

  /**
   * Brings an element on the bottom.
   *
   * @param elem
   *          Element
   */
  public void elementBringBackground(Element elem)
  {
    final int ind = elements.indexOf(elem);
    if (ind <= 0)
    {
      return;
    }

    // Shifts every element below it up one place, then puts it first. For example, [A,B,C,D] with
    // C becomes [C,A,B,D].
    for (int i = ind; i > 0; i--)
    {
      elements.set(i, elements.get(i - 1));
    }
    elements.set(0, elem);
  }

  /**
   * Sets the ID for this object.
   *
   * @param i
   *          ID
   */
  public void setId(int i)
  {
    id = i;
  }

  /**
   * Sets the name for this object.
   *
   * @param s
   *          Name
   */
  public void setName(String s)
  {
    name = s;
  }

  /**
   * Sets the parent for this object.
   *
   * @param c
   *          The new parent class.
   */
  public void setParent(Config c)
  {
    parent = c;
  }

  /**
   * Returns the ID of this object.
   *
   * @return the ID of this object
   */
  public int getId()
  {
    return id;
  }

  /**
   * Returns the Name of this object.
   *
   * @return the Name of this object
   */
  public String getName()
  {
    return name;
  }

  /**
   * Returns the status of this object.
   *
   * @return the status of this object
   */
  public int getStatus()
  {
    return status;
  }

  /**
   * Updates the current table status.
   *
   * @param recLimit
   *          recursive limit
   * @return the new status
   */
  public int updateStatus(int recLimit)
  {
    // initializing with lowest status value
    status = 1;
    boolean hasStatusElement = false;
    // calculating current status
    for (Element elem : elements)
    {
      int cStat = 0;
      // Elements without a usable status source are skipped and do not count as status elements.
      if (elem.getStatusMode() == Element.STATUSMODE_SMARTCHECK && elem.getStatusSmartCheck() != null)
      {
        cStat = elem.getStatusSmartCheck().getStatus();
        hasStatusElement = true;
      }
      else if (elem.getStatusMode() == Element.STATUSMODE_TABLE && elem.getStatusTable() != null && recLimit < 10)
      {
        cStat = elem.getStatusTable().updateStatus(recLimit + 1);
        hasStatusElement = true;
      }
      else if (elem.getStatusMode() == Element.STATUSMODE_JOB)
      {
        cStat = elem.getOverallJobStatus();
        hasStatusElement = true;
      }
      else
      {
        continue;
      }

      // calculating new status by status order
      if (statusOrder.get(cStat) > statusOrder.get(status))
      {
        status = cStat;
      }
    }
    // A table with no status elements reports 0, not the starting value 1.
    if (!hasStatusElement)
    {
      status = 0;
    }
    return status;
  }

  /**
   * Resets the status of this table (for reloading)
   */
  public void resetStatus()
  {
    status = 0;
  }

  /**
   * Returns the parent (configuration) of current object.
   *
   * @return the parent (configuration) of current object
   */
  public Config getParent()
  {
    return parent;
  }

  /**
   * Returns the elements of current object.
   *
   * @return the elements of current object
   */
  public LinkedList<Element> getElements()
  {
    return elements;
  }

  @Override
  /**
   * Gets a string for current object.
   *
   * @return the current name
   */
  public String toString()
  {
    return name;
  }

  /**
   * Private constructor without params for unmarshalling.
   */
  private Table()
  {

  }

  /**
   * Callback method of the unmarshaller after parsing XML data. Sets the table
   * list of the parent configuration to a new list containing only this table.
   */
  void afterUnmarshal(Unmarshaller unmarshaller, Object parent)
  {
    Config conf = (Config) parent;
    LinkedList<Table> tableList = new LinkedList<Table>();
    tableList.add(this);
    conf.setTables(tableList);
  }
}
