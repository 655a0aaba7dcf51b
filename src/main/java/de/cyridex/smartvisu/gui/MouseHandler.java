package de.cyridex.smartvisu.gui;

import de.cyridex.smartvisu.data.Element;
import de.cyridex.smartvisu.data.Table;
import de.cyridex.smartvisu.elements.VisuText;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Edit-mode mouse handling. Resize handles win over elements, and an empty spot starts a rectangle
 * selection.
 */
public class MouseHandler implements MouseListener, MouseMotionListener {

	private TablePanelEdit parent;
	private SelectHandler selectHandler;

	public MouseHandler(TablePanelEdit pParent) {
		parent = pParent;
		selectHandler = parent.getSelectHandler();
	}

	@Override // interface
	public void mouseMoved(MouseEvent e) {
		Table tbl = parent.getTable();
		if (tbl == null)
			return;
		// move mouse over a resize handle of the selection
		int selPick = selectHandler.pick(e.getX(), e.getY());
		// Other positive codes return without changing the cursor.
		if (selPick > 0) {
			switch (selPick) {
			case SelectHandler.RESIZE_N:
				parent.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
				break;
			case SelectHandler.RESIZE_E:
				parent.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
				break;
			case SelectHandler.RESIZE_NE:
				parent.setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
				break;
			case SelectHandler.RESIZE_S:
				parent.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
				break;
			case SelectHandler.RESIZE_SE:
				parent.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
				break;
			case SelectHandler.RESIZE_W:
				parent.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
				break;
			case SelectHandler.RESIZE_NW:
				parent.setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
				break;
			case SelectHandler.RESIZE_SW:
				parent.setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
				break;
			}
			return;
		}
		// move mouse over element
		if (tbl.pick(e.getX(), e.getY()) != null)
			parent.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		else
			parent.setCursor(Cursor.getDefaultCursor());
	}
	
	@Override // interface
	public void mouseDragged(MouseEvent e) {
		// Only one mode is handled per event. Dragging is checked first.
		if (selectHandler.isDragging()) {
			selectHandler.dragTo(e.getX(), e.getY());
			parent.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
		} else if (selectHandler.isSelecting()) {
			selectHandler.rectTo(e.getX(), e.getY());
		} else if (selectHandler.isResizing()) {
			selectHandler.resizeTo(e);
		}
	}
	
	@Override // interface
	public void mouseClicked(MouseEvent e) {
		Table tbl = parent.getTable();
		if (tbl == null)
			return;
		// check if element is under mouse
		Element elem = tbl.pick(e.getX(), e.getY());
		// A click on empty space drops the selection. mousePressed has already started a rectangle
		// selection for the same click.
		if (elem == null) {
			selectHandler.releaseSelection();
			return;
		}
		// open element by double click
		if (e.getClickCount() > 1)
			parent.getEditHandler().open(elem);
	}
	
	@Override // interface
	public void mouseEntered(MouseEvent e) {
	}

	@Override // interface
	public void mouseExited(MouseEvent e) {
	}
	
	@Override // interface
	public void mousePressed(MouseEvent e) {
		Table tbl = parent.getTable();
		if (tbl == null)
			return;
		// press over a resize handle
		int selPick = selectHandler.pick(e.getX(), e.getY());
		// Handles are checked before elements, so a handle lying over an element resizes instead
		// of dragging.
		if (selPick > 0) {
			selectHandler.startResizing(e.getX(), e.getY(), selPick);
			return;
		}
		// check if element is under mouse
		Element elem = tbl.pick(e.getX(), e.getY());
		if (elem != null) {
			// start dragging
			if (e.isControlDown()) { // add to or remove from selection
				if (selectHandler.isElementSelected(elem))
					selectHandler.removeElementFromSelection(elem);
				else
					selectHandler.addElementToSelection(elem);
			} else { // select this only element and start dragging with it
				// Pressing an element that is already selected keeps the multi-selection, so the
				// whole group is dragged.
				if (!selectHandler.isElementSelected(elem)) {
					selectHandler.setSelectedElement(elem);
					// select content if it's a text element
					if (elem instanceof VisuText)
						parent.getTypingHandler().setActiveElement((VisuText)elem);
				}
			}
			selectHandler.startDragging(e.getX(), e.getY());
		} else { // start rectangle selection
			selectHandler.startSelecting(e.getX(), e.getY());
			// release active text editing by click on empty place
			parent.getTypingHandler().release();
		}
		// refresh keyboard listener
		parent.requestFocus();
	}
	
	@Override // interface
	public void mouseReleased(MouseEvent e) {
		// Each check is separate, so release ends whichever mode was active.
		if (selectHandler.isSelecting())
			selectHandler.stopSelecting();
		if (selectHandler.isDragging())
			selectHandler.stopDragging();
		if (selectHandler.isResizing())
			selectHandler.stopResizing();
	}
	
}
