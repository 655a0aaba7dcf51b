/*
 * Base for drawable items on a panel: subclasses supply geometry and drawing, while this class
 * keeps the owning Table, an optional status source and an optional link target panel. Status
 * sources and links are stored in the XML as source_type, source_id, link_id and job_id. The ids
 * are read into plain ints and turned into SmartCheck and Table references only by onLoad, once
 * the Config holds every device and panel. Delete and replace notifications from Config clear or
 * swap those references, and resizeTo turns a handle drag into a grow and a move with a minimum
 * size and optional aspect ratio.
 */
package de.cyridex.smartvisu.data;

import de.cyridex.smartvisu.Editor;
import de.cyridex.smartvisu.gui.SelectHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.NONE)
public abstract class Element {
  /**
   * Set by setParent and cleared by kill; delete, getConfig and onChange all go through it and
   * need it non-null.
   */
  protected Table parent;

  private int statusMode = STATUSMODE_OFF;
  private SmartCheck statusSmartCheck;
  private Table statusTable;
  private Table linkTable;
  
  /**
   * Raw ids read from source_id and link_id; they mean nothing until onLoad looks them up in the
   * Config.
   */
  private int statusId;
  private int linkId;
  
  /**
   * Job ids from the job_id attribute, checked against statusSmartCheck's job states in job mode.
   */
  private List<String> jobIds;

  // status display modes
  public static final int STATUSMODE_OFF = 0;
  public static final int STATUSMODE_SMARTCHECK = 1;
  public static final int STATUSMODE_TABLE = 2;
  public static final int STATUSMODE_JOB = 3;

  /**
   * Smallest width or height that resizeTo lets a drag shrink an element to.
   */
  public static final int MIN_SIZE = 10;

  public abstract void draw(Graphics2D g);
  public abstract boolean pick(int x, int y);
  public abstract float getX();
  public abstract float getY();
  public abstract float getWidth();
  public abstract float getHeight();
  public abstract Rectangle getBounds();
  public abstract void grow(float dx, float dy, boolean proportional);
  public abstract void move(float dx, float dy);

  public void delete() {
    parent.removeElement(this);
  }

  public void kill() {
    parent = null;
  }

  public void setParent(Table pParent) {
    parent = pParent;
  }

  public Config getConfig() {
    return parent.getParent();
  }
  
  public Editor getEditor () {
  	return getConfig().getEditor();
  }
  
  /**
   * Must run after the Config holds all tables and sources, since an id with no match leaves the
   * reference null. In table mode the status panel also becomes the link target, unless a positive
   * link_id replaces it below.
   */
  public void onLoad() {
    switch (statusMode) {
      case STATUSMODE_SMARTCHECK:
        statusSmartCheck = getConfig().getSmartCheckById(statusId);
        break;
      case STATUSMODE_TABLE:
    	statusTable = getConfig().getTableById(statusId);
        linkTable = getConfig().getTableById(statusId);
        break;
      case STATUSMODE_JOB:
          statusSmartCheck = getConfig().getSmartCheckById(statusId);
          break;        
    }
    
	if (linkId > 0) {
	  linkTable = getConfig().getTableById(linkId);
	}
  }
  
  /**
   * Compares by identity; a deleted status panel also turns the status display off, while a
   * deleted link target only clears the link.
   */
  public void onDeleteTable (Table tbl) {
  	if (statusTable == tbl) {
  	  setStatusTable(null);
  	  setStatusMode(STATUSMODE_OFF);
  	}
  	if (linkTable == tbl) setLinkedTable(null);
  }
  
  public void onDeleteSmartCheck (SmartCheck sc) {
    if (statusSmartCheck == sc) {
      setStatusSmartCheck(null);
      setStatusMode(STATUSMODE_OFF);
    }
  }

  /**
   * Unlike deletion, the status mode stays as it is, since the replacement device takes the old
   * one's place.
   */
  public void onReplaceSmartCheck (SmartCheck sc, SmartCheck replace) {
    if (statusSmartCheck == sc) {
      setStatusSmartCheck(replace);
    }
  }  
  
  public void onChange() {
  	parent.onChange();
  }
  
  public void resizeTo (MouseEvent event, Point startPoint, SelectHandler sh) {
    float x = event.getX();
    float y = event.getY();

    boolean strgDown = event.isControlDown();
    boolean altDown = event.isAltDown();
    boolean shiftDown = event.isShiftDown();

    int resizeMode = sh.getResizeMode();
    float mx = 0.0f, my = 0.0f, mxFak = 0.0f, myFak = 0.0f,
            rxFak = 0.0f, ryFak = 0.0f;

    int minSize = MIN_SIZE;

    // keep the aspect ratio while shift or alt is held
    boolean proportional = shiftDown || altDown;

    // rx and ry are the drag distance from startPoint; an axis not covered by the handle's
    // resizeMode is zeroed (bits 8 or 2 allow horizontal, bits 1 or 4 vertical).
    float rx = x - startPoint.x,
          ry = y - startPoint.y;

    // no horizontal resize
    if ((resizeMode & 8) == 0
            && (resizeMode & 2) == 0) {
      rx = 0.0f;
    }
    // no vertical resize
    if ((resizeMode & 1) == 0
            && (resizeMode & 4) == 0) {
      ry = 0.0f;
    }

    float elemWidth = getWidth();
    float elemHeight = getHeight();

    // West and north drags are mirrored so outward counts positive; the stronger axis sets the
    // change and the other follows the aspect ratio. Example: a 100x50 element with rx 20 and ry 5
    // has x stronger, rxy 20 and ryFak 0.5, giving rx 20 and ry 10.
    if (proportional) {

      if (sh.resizingW()) {
        rx = -rx;
      }
      if (sh.resizingN()) {
        ry = -ry;
      }

      // rxy takes the more negative delta when shrinking and the larger one when growing, falling
      // back to ry when there is no horizontal movement.
      float rxy = rx == 0 ? ry : rx;
      if (rxy < 0) {
        rxy = Math.min(rx, ry);
      } else {
        rxy = Math.max(rx, ry);
      }

      if (Math.abs(ry) > Math.abs(rx)) {
        // y stronger than x
        rxFak = elemWidth / elemHeight;
        ry = rxy;
        rx = ry * rxFak;
        ryFak = 1 / rxFak;

      } else {
        // x stronger than y
        ryFak = elemHeight / elemWidth;
        rx = rxy;
        ry = rx * ryFak;
        rxFak = 1 / ryFak;
      }

      // A factor of -1 moves the element back by its growth on west or north handles, so the
      // opposite edge stays put.
      if (sh.resizingW()) {
        mxFak = -1;
      }
      if (sh.resizingN()) {
        myFak = -1;
      }

    } else {
      if (sh.resizingW()) {
        rx = -rx;
        mxFak = -1;
      }
      if (sh.resizingN()) {
        ry = -ry;
        myFak = -1;
      }
    }

    // Ctrl doubles the growth and moves back by half of it, so the element grows around its
    // center: rx 20 becomes 40 with a move of -20.
    if (strgDown) {
      rx *= 2;
      ry *= 2;
      mxFak = -0.5f;
      myFak = -0.5f;
    }

    // Shrinking is clamped at minSize: height 30 with ry -25 would give 5, so ry becomes -20, and
    // in proportional mode rx follows through rxFak.
    if (elemHeight > minSize && elemHeight + ry < minSize) {
      ry = minSize - elemHeight;
      if (rxFak != 0) {
        rx = ry * rxFak;
      }
    }
    if (elemWidth > minSize && elemWidth + rx < minSize) {
      rx = minSize - elemWidth;
      if (ryFak != 0) {
        ry = rx * ryFak;
      }
    }

    // correct if elemHeight or -width smaller minSize and rx or ry too big
    if (elemHeight <= minSize) {
      // An element already at or below minSize on this axis gets no change from an inward drag
      // past its edge, and an outward drag is limited to the distance between pointer and edge.
      float elemY = getY();

      if ((sh.resizingN() && y > elemY)
              || (sh.resizingS() && y < elemY + elemHeight)) {
        ry = 0;
        if (rxFak != 0) {
          rx = ry * rxFak;
        }
      } else if (sh.resizingN() && ry > elemY - y) {
        ry = elemY - y;
        if (rxFak != 0) {
          rx = ry * rxFak;
        }
      } else if (sh.resizingS() && ry > y - elemY - elemHeight) {
        ry = y - elemY - elemHeight;
        if (strgDown) {
          ry *= 2;
        }
        if (rxFak != 0) {
          rx = ry * rxFak;
        }
      }
    }

    if (elemWidth <= minSize) {
      float elemX = getX();

      if ((sh.resizingW() && x > elemX)
              || (sh.resizingE() && x < elemX + elemWidth)) {
        rx = 0;
        if (ryFak != 0) {
          ry = rx * ryFak;
        }
      } else if (sh.resizingW() && rx > elemX - x) {
        rx = elemX - x;
        if (ryFak != 0) {
          ry = rx * ryFak;
        }
      } else if (sh.resizingE() && rx > x - elemX - elemWidth) {
        rx = x - elemX - elemWidth;
        if (strgDown) {
          rx *= 2;
        }
        if (ryFak != 0) {
          ry = rx * ryFak;
        }
      }
    }

    // Any axis that would still end below minSize is frozen; in proportional mode a failure on
    // either axis freezes both, so the ratio holds.
    boolean widthOk = elemWidth + rx >= minSize,
            heightOk = elemHeight + ry >= minSize;

    if (!widthOk || (proportional && !heightOk)) {
      rx = 0;
    }
    if (!heightOk || (proportional && !widthOk)) {
      ry = 0;
    }


    mx = mxFak * rx;
    my = myFak * ry;

    // grow runs before move, with the move derived from the growth factors above; onChange then
    // marks the config as edited.
    grow(rx, ry, proportional);

    move(mx, my);
    
    onChange();
  }

  /**
   * get the value, if anything is displayed in the item, like a button
   */
  @XmlValue
  public String getValue() {
	  return null;
  }
  
  /**
   * set the value, that is displayed in the item, like a button
   */
  public void setValue(String s) {
	  
  }
  
  public int getStatusMode () {
    return statusMode;
  }

  public void setStatusMode (int mode) {
    statusMode = mode;
  }

  public void setStatusSmartCheck (SmartCheck sc) {
    statusSmartCheck = sc;
  }
  
  public SmartCheck getStatusSmartCheck() {
	return statusSmartCheck;
  }
  
  public void setStatusTable (Table tbl) {
    statusTable = tbl;
  }
  
  public Table getStatusTable() {
	return statusTable;
  }  
  
  /**
   * Returns 0 for a job id not found among the device's job states.
   */
  private int getJobStatus (String jobId) {
	for (JobStatus jobStatus : statusSmartCheck.getJobStates()) 
	  if (jobId.equals(jobStatus.getId())) return jobStatus.getState();
	return 0;
  }

  /**
   * Only non-null job ids contribute; with no device or no job ids the list stays empty and
   * SmartCheck.getWorstState decides the result.
   */
  public int getOverallJobStatus () {
	List<Integer> states = new ArrayList<Integer>();
	// if statusSmartCheck is null or no jobid is set
    // do not get statuses which aren't set	
	if (statusSmartCheck != null && jobIds != null) 
		for (String jobId : jobIds) {
		  if (jobId != null) states.add(getJobStatus(jobId));
		}
	return SmartCheck.getWorstState(states);
  }
  
  /**
   * Status 0 is used when no mode or source applies; outside view mode every element is drawn
   * light gray whatever its status.
   */
  protected void setStatusColor (Graphics2D g) {
    int status = 0;

    if (statusMode == Element.STATUSMODE_SMARTCHECK && statusSmartCheck != null) {
      status = statusSmartCheck.getStatus();
    }

    if (statusMode == Element.STATUSMODE_TABLE && statusTable != null) {
      status = statusTable.getStatus();
    }
    
    if (statusMode == Element.STATUSMODE_JOB) {
      status = getOverallJobStatus();
    }    
   
    if (getEditor().inViewMode()) {
      g.setColor(SmartCheck.getStateColor(status));
    } else {
      g.setColor (Color.lightGray);
    }
  }

  /**
   * A null result in STATUSMODE_OFF leaves the attribute out of the XML.
   */
  @XmlAttribute(name = "source_type")
  public String getSourceType () {
    if (statusMode == STATUSMODE_SMARTCHECK) {
      return "device";
    } else if (statusMode == STATUSMODE_JOB) {
      return "job";
    } else if (statusMode == STATUSMODE_TABLE) {
      return "panel";
    } else {
      return null;
    }
  }
  
  /**
   * Any string other than the three known names turns the status display off.
   */
  public void setSourceType (String s) {
    if (s.equals("device")) {
      statusMode = STATUSMODE_SMARTCHECK;
    } else if (s.equals("job")) {
      statusMode = STATUSMODE_JOB;	
    } else if (s.equals("panel")) {
      statusMode = STATUSMODE_TABLE;
    } else {
      statusMode = STATUSMODE_OFF;
    }
  }
  
  /**
   * Written from the resolved object's id, so an element whose source was never resolved writes no
   * source_id.
   */
  @XmlAttribute(name = "source_id")
  public String getSourceId () {
    if (statusMode == STATUSMODE_SMARTCHECK || statusMode == STATUSMODE_JOB) {
      return (statusSmartCheck != null) ? String.valueOf(statusSmartCheck.getId()) : null;
    } else if (statusMode == STATUSMODE_TABLE) {
      return (statusTable != null) ? String.valueOf(statusTable.getId()) : null;
    } else {
      return null;
    }
  }
  
  /**
   * Parses the text as a decimal int, which stays a raw id until onLoad.
   */
  public void setSourceId (String s) {
    statusId = new Integer(s).intValue(); 
  }
  
  @XmlAttribute(name = "link_id")
  public String getLinkId () {
    return (linkTable != null) ? String.valueOf(linkTable.getId()) : null;
  }
  
  /**
   * Only a value above 0 is looked up by onLoad.
   */
  public void setLinkId (String s) {
    linkId = new Integer(s).intValue(); 
  }
  
  @XmlAttribute(name = "job_id")
  public List<String> getJobIds() {
	return jobIds;
  }
  
  public void setJobIds(List<String> ids) {
	this.jobIds = ids;
  }

  public Table getLinkedTable() {
    return linkTable;
  }
  
  public void setLinkedTable (Table pTable) {
  	linkTable = pTable;
  }
  
  public boolean isLink() {
    if (linkTable == null) {
    	return false;	  	
    } else
      return true;
  }
  
  public boolean isSmartCheckLink () {
	return statusMode == STATUSMODE_SMARTCHECK && statusSmartCheck != null; 
  }

  /**
   * Job mode counts as a link only with a device and at least one job id.
   */
  public boolean isJobLink() {
	return statusMode == STATUSMODE_JOB && statusSmartCheck != null && jobIds != null && !jobIds.isEmpty();  
  }  
  
  // Least common multiple helpers
  private boolean isInt(float number) {
    return number % 1 == 0;
  }

  private int lcm(int... number) {
    int lcm = 1;
    if (number.length > 0) {
      for (int i : number) {
        lcm *= i;
      }
      int min = min(number);
      int max = max(number);
      int testLcm = lcm;
      while (testLcm >= max) {
        // test lcm
        boolean works = true;
        for (int i : number) {
          if (testLcm % i != 0) {
            works = false;
            break;
          }
        }
        if (works) {
          lcm = testLcm;
        }
        testLcm -= min;
      }
    }
    return lcm;
  }

  private int min(int... number) {
    int min = 0;
    if (number.length > 0) {
      min = number[0];
      for (int i : number) {
        if (i < min) {
          min = i;
        }
      }
    }
    return min;
  }

  private int max(int... number) {
    int max = 0;
    if (number.length > 0) {
      max = number[0];
      for (int i : number) {
        if (i > max) {
          max = i;
        }
      }
    }
    return max;
  }
}
