/*
 * Tracks which elements of the edited table are selected and runs three mouse modes that exclude
 * each other: drawing a selection rectangle, dragging the selection, and resizing one element.
 * Each start method sets one of isSelecting, isDragging and isResizing, clears the other two and
 * records startPoint, which the matching "to" method treats as the previous mouse position. Every
 * change to the selection list goes through updateSelectRect. It recomputes the dashed bounding
 * frame drawn by draw, updates the four layer buttons of the edit handler and repaints the parent
 * panel. Selecting exactly one VisuText hands it to the parent's typing handler, and other
 * selections release it.
 */
package de.cyridex.smartvisu.gui;

import de.cyridex.smartvisu.data.Element;
import de.cyridex.smartvisu.data.Table;
import de.cyridex.smartvisu.elements.VisuText;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

public class SelectHandler {
	
  private TablePanelEdit parent;
	private LinkedList<Element> elements;
	private Rectangle selectRect;
	private Stroke stroke;
	private Point startPoint;

	// Flags fuer den aktuellem Modus
	private boolean isDragging;
	private boolean isSelecting;
	private boolean isResizing;

	/**
	 * Holds a bit combination of the RESIZE_ constants, stored by startResizing and usually taken
	 * from pick.
	 */
	private int resizeMode;
	
	/**
	 * Edges are single bits and corners are their ORs: NE = N(1)|E(2) = 3, SW = S(4)|W(8) = 12.
	 */
	public static final int RESIZE_N = 1;
	public static final int RESIZE_E = 2;
	public static final int RESIZE_S = 4;
	public static final int RESIZE_W = 8;
	public static final int RESIZE_NE = 3;
	public static final int RESIZE_SE = 6;
	public static final int RESIZE_SW = 12;
	public static final int RESIZE_NW = 9;

	// ------------------------------------------------------------------
	// Konstruktor
	// ------------------------------------------------------------------

	public SelectHandler(TablePanelEdit pParent) {
		parent = pParent;
		elements = new LinkedList<Element>();
		selectRect = new Rectangle();
		startPoint = new Point();
		// Dash pattern of 6 px drawn and 8 px gap, starting at phase 0.
		float[] dash = { 6.0f, 8.0f };
		stroke = new BasicStroke(1.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10.0f, dash, 0.0f);
	}

	// ------------------------------------------------------------------
	// Public
	// ------------------------------------------------------------------

  public void draw(Graphics2D g) {
		// The frame is also drawn while a selection rectangle is being dragged, even before
		// anything is selected.
		if (!elements.isEmpty() || isSelecting == true) {
			g.setColor(Color.BLACK);
			g.setStroke(stroke);
			g.draw(selectRect);
		}
	}

	public void updateSelectRect() {
		// Starts from zero so that an empty selection leaves an empty rectangle.
		selectRect.setBounds(0, 0, 0, 0);
		if (!elements.isEmpty()) {
			boolean first = true;
			for (Element elem : elements) {
				if (first) {
					// Rectangle.add forms a union with the current bounds, so the rectangle is
					// first moved onto the first element; otherwise the leftover origin 0,0 would
					// be merged in.
					selectRect.setLocation((int)elem.getX(), (int)elem.getY());
				}
        selectRect.add(elem.getBounds());
				first = false;
			}
			// Pushes the frame 5 px outside the elements, e.g. bounds 10,10 40x20 become 5,5
			// 50x30; pick measures its handles from this outer frame.
			selectRect.grow(5, 5);
		}
		checkButtons();
		parent.repaint();
	}

	public boolean isElementSelected(Element pElem) {
		return elements.contains(pElem);
	}

	public void releaseSelection() {
		elements.clear();
		updateSelectRect();
		// Clearing the selection also ends any text typing.
		parent.getTypingHandler().release();
	}

	public void setSelectedElement(Element pElem) {
		elements.clear();
		elements.add(pElem);
		// if the element to be selected is a VisuText, activate the visutext for typing
		// else release former active VisuText from typing
		if(pElem instanceof VisuText) {
			parent.getTypingHandler().setActiveElement((VisuText) pElem);
		}
		else {
			parent.getTypingHandler().release();
		}
		updateSelectRect();
	}

	public void addElementToSelection(Element pElem) {
		elements.add(pElem);
		updateSelectRect();
		// Typing is active only while exactly one element is selected, and only if that element is
		// a VisuText; a second element releases it.
		if(elements.size() == 1) {
			// if the element is VisuText, activate the visutext for typing
			if(pElem instanceof VisuText) {
				parent.getTypingHandler().setActiveElement((VisuText) pElem);
			}
		}
		else {
			// release former active VisuText from typing
			parent.getTypingHandler().release();
		}
	}

	public void removeElementFromSelection(Element pElem) {
		elements.remove(pElem);
		updateSelectRect();
		// Shrinking back to one element does not reactivate typing for the element that remains.
		if(elements.size() != 1) {
			// release former active VisuText from typing
			parent.getTypingHandler().release();
		}
	}

	/**
	 * Each element is marked changed and deleted, and the edit handler is closed if it is showing
	 * that element; the list is cleared only afterwards by releaseSelection.
	 */
	public void removeSelectedElements() {
		for (Element elem : elements) {
			elem.onChange();
			elem.delete();
			EditHandler editHandler = parent.getEditHandler();
			if (editHandler != null) {
				Element currentElem = editHandler.getCurrentElement();
				if (currentElem != null) {
					if (currentElem.equals(elem)) {
						editHandler.close();
					}
				}
			}
		}
		releaseSelection();
	}
	
	public void changeElementLayer(String to) {
		// Acts only on a single selection; the command names match the button names used in
		// checkButtons, and any other string changes no order but still marks the element changed.
		if(elements.size() == 1) {
			Element elem = elements.get(0);
			Table tbl = parent.getTable();
			if(to.equals("forward")) {
				tbl.elementBringForward(elem);
			}
			else if(to.equals("backward")) {
				tbl.elementBringBackward(elem);
			}
			else if(to.equals("foreground")) {
				tbl.elementBringForeground(elem);
			}
			else if(to.equals("background")) {
				tbl.elementBringBackground(elem);
			}
			elem.onChange();
			checkButtons();
			parent.repaint();
		}
	}
	
	public void moveSelectedElements(int pX, int pY) {
		for (Element elem : elements) {
			elem.move(pX, pY);
			elem.onChange();
		}
		updateSelectRect();
	}

	// ------------------------------------------------------------------
	// Auswahl-Rechteck
	// ------------------------------------------------------------------

	public boolean isSelecting() {
		return isSelecting;
	}

	public void startSelecting(int x, int y) {
		isDragging = false;
		isResizing = false;
		isSelecting = true;
		startPoint.setLocation(x, y);
		selectRect.setBounds(x, y, 0, 0);
		elements.clear();
	}

	public void rectTo(int x, int y) {
		if (isSelecting == false) {
			return;
		}
		// Normalises the corners so dragging up or left still gives a positive size: start 100,80
		// and mouse 60,120 give 60,80 40x40.
		int minX = min(startPoint.x, x);
		int maxX = max(startPoint.x, x);
		int minY = min(startPoint.y, y);
		int maxY = max(startPoint.y, y);
		selectRect.setBounds(minX, minY, maxX - minX, maxY - minY);
		parent.repaint();
	}
	
	/**
	 * Shifts only the frame, not the elements.
	 */
	public void moveSelectRect(int dx, int dy) {
	  Rectangle selectBounds = selectRect.getBounds();
	  selectRect.setLocation(selectBounds.x + dx, selectBounds.y + dy);
	}

	public void stopSelecting() {
		isSelecting = false;

		Table tbl = parent.getTable();
		if (tbl == null) {
			return;
		}
		for (Element elem : tbl.getElements()) {
			// Only elements lying entirely inside the rectangle are selected; partly covered ones
			// are skipped.
			if (selectRect.contains(elem.getBounds())) {
				elements.add(elem);
			}
		}
		updateSelectRect();
	}

	// ------------------------------------------------------------------
	// Verschieben
	// ------------------------------------------------------------------

	public boolean isDragging() {
		return isDragging;
	}

	public void startDragging(int x, int y) {
		isSelecting = false;
		isResizing = false;
		isDragging = true;
		startPoint.setLocation(x, y);
	}

	public void dragTo(int x, int y) {
		// The offset is taken from the last mouse position, and startPoint is updated afterwards,
		// so each call moves only by the new step: from 50,50, calls at 53,50 and 55,52 move by
		// 3,0 then 2,2.
		int mx = x - startPoint.x;
		int my = y - startPoint.y;
		for (Element elem : elements) {
			elem.move(mx, my);
			elem.onChange();
		}
		// The frame is shifted by the same step instead of being recomputed from the elements.
		selectRect.x = selectRect.x + mx;
		selectRect.y = selectRect.y + my;
		startPoint.setLocation(x, y);
	  parent.repaint();
	}

	public void stopDragging() {
	  parent.recalcSize();
		isDragging = false;
	}

	// ------------------------------------------------------------------
	// Groesse aendern
	// ------------------------------------------------------------------

	public boolean isResizing() {
		return isResizing;
	}

	public void startResizing(int x, int y, int mode) {
		isSelecting = false;
		isDragging = false;
		isResizing = true;
		startPoint.setLocation(x, y);
		resizeMode = mode;
	}

	public void resizeTo(MouseEvent event) {
		if (elements.size() > 0) {
			// Only the first element is resized; it gets this handler so it can read the resizing
			// flags, and startPoint then advances so the next event is incremental.
			elements.getFirst().resizeTo(event, startPoint, this);
			startPoint.setLocation(event.getX(), event.getY());
			updateSelectRect();
		}
	}

	/**
	 * Returns 0 unless exactly one element is selected. Each edge of the frame has an 8 px band on
	 * each side, bounds excluded, and hits combine: near the top-left corner gives N|W = 9 =
	 * RESIZE_NW. With x=100 and width=50, x=155 falls within 150±8 and sets E.
	 */
	public int pick(int x, int y) {
		if (elements.size() != 1) {
			return 0;
		}
		int mode = 0;
		if (x > selectRect.x - 8 && x < selectRect.x + selectRect.width + 8) {
			if (y > selectRect.y - 8 && y < selectRect.y + 8) {
				mode = mode | RESIZE_N;
			}
			if (y > selectRect.y + selectRect.height - 8 && y < selectRect.y + selectRect.height + 8) {
				mode = mode | RESIZE_S;
			}
		}
		if (y > selectRect.y - 8 && y < selectRect.y + selectRect.height + 8) {
			if (x > selectRect.x - 8 && x < selectRect.x + 8) {
				mode = mode | RESIZE_W;
			}
			if (x > selectRect.x + selectRect.width - 8 && x < selectRect.x + selectRect.width + 8) {
				mode = mode | RESIZE_E;
			}
		}
		// in case of a VisuText only horizontal resizing is allowed.
		if(elements.getFirst() instanceof VisuText) {
			// A corner hit keeps only its horizontal part, e.g. NW becomes W, and a pure N or S
			// hit becomes 0.
			if((mode & RESIZE_W) > 0) {
				mode = RESIZE_W;
			}
			else if((mode & RESIZE_E) > 0) {
				mode = RESIZE_E;
			}
			else {
				mode = 0;
			}
		}

		return mode;
	}

	public void stopResizing() {
		isResizing = false;
	}

	public int getResizeMode() {
		return resizeMode;
	}

	public boolean resizingN() {
		return (resizeMode & RESIZE_N) > 0;
	}

	public boolean resizingNE() {
		// The corner tests pass if any of their bits is set, so resizingNE is also true for a pure
		// N or a pure E resize.
		return (resizeMode & RESIZE_NE) > 0;
	}

	public boolean resizingE() {
		return (resizeMode & RESIZE_E) > 0;
	}

	public boolean resizingSE() {
		return (resizeMode & RESIZE_SE) > 0;
	}

	public boolean resizingS() {
    return (resizeMode & RESIZE_S) > 0;
  }

  public boolean resizingSW() {
    return (resizeMode & RESIZE_SW) > 0;
  }

  public boolean resizingW() {
    return (resizeMode & RESIZE_W) > 0;
  }

  public boolean resizingNW() {
    return (resizeMode & RESIZE_NW) > 0;
  }

  
	// ------------------------------------------------------------------
	// Sonstiges
	// ------------------------------------------------------------------

	private int min(int x, int y) {
		return (x < y) ? x : y;
	}

	private int max(int x, int y) {
		return (x > y) ? x : y;
	}
	
	@SuppressWarnings("unchecked")
  private void checkButtons() {
    Table tbl = parent.getTable();
    EditHandler editHandler = parent.getEditHandler();
    LinkedList<Element> allElements = tbl.getElements();
    boolean btnForward = false;
    boolean btnForeground = false;
    boolean btnBackward = false;
    boolean btnBackground = false;
    if (elements.size() == 1 && allElements.size() > 1) {
      Element elem = elements.get(0);
      int ind = allElements.indexOf(elem);
      // if not the lowest element, allow bringing backward and background
      if (ind > 0) {
        btnBackward = true;
        btnBackground = true;
      }
      // if not the topmost element, allow bringing forward and foreground
      if (ind < allElements.size() - 1) {
        btnForward = true;
        btnForeground = true;
      }
    }
    editHandler.getButton("forward").setEnabled(btnForward);
    editHandler.getButton("foreground").setEnabled(btnForeground);
    editHandler.getButton("backward").setEnabled(btnBackward);
    editHandler.getButton("background").setEnabled(btnBackground);
  }
}
