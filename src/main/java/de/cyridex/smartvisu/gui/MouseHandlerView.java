/*
 * Handles the mouse in view mode. Moving the mouse shows a hand cursor over elements that link to
 * a table, a smart check or a job. Clicking a table link records the table in the viewer's
 * history, shows it and stores its id as the last used table. Clicking a smart check or job link
 * opens a context frame at the pointer. The other mouse events do nothing.
 */
package de.cyridex.smartvisu.gui;

import de.cyridex.smartvisu.data.Element;
import de.cyridex.smartvisu.data.SmartCheck;
import de.cyridex.smartvisu.data.Table;

import java.awt.Cursor;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class MouseHandlerView implements MouseListener, MouseMotionListener {

	private TablePanel parent;

	public MouseHandlerView(TablePanel pParent) {
		parent = pParent;
	}
	
	@Override // interface
	public void mouseMoved(MouseEvent e) {
		Table tbl = parent.getTable();
		if (tbl == null)
			return;
		// The link hit area is tried first, and the plain pick runs only when no link is hit.
		Element elem = tbl.pickLink(e.getX(), e.getY());
		if (elem == null)
			elem = tbl.pick(e.getX(), e.getY(), false);
		if (elem != null && (elem.isLink() || elem.isSmartCheckLink() || elem.isJobLink()))
			parent.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		else
			parent.setCursor(Cursor.getDefaultCursor());
	}
	
	@Override // interface
	public void mouseClicked(MouseEvent e) {
		final Table tbl = parent.getTable();
		if (tbl == null)
			return;
		final Element elem = tbl.pickLink(e.getX(), e.getY());
		if (elem == null)
			return;
		if (elem.isLink()) { // LinkIcon
			// Stepping makes the linked table the current history entry, so going back returns to
			// the table shown before this click.
			parent.getViewer().getHistoryHandler().step(elem.getLinkedTable());
			// Change the table
			parent.setTable(elem.getLinkedTable());
			parent.getConfig().setLastUsedTableId(elem.getLinkedTable().getId());
		} else if (elem.isSmartCheckLink() || elem.isJobLink()) { // SmartCheckIcon
			final SmartCheck smartcheck = elem.getStatusSmartCheck();
			final SmartCheckContextFrame contextFrame = new SmartCheckContextFrame(elem, smartcheck);
			contextFrame.setVisible(true);
			Point mousePosition = MouseInfo.getPointerInfo().getLocation();
			// The frame is placed at the pointer's screen position rather than at the event's
			// panel coordinates.
			contextFrame.setLocation((int) mousePosition.getX(), (int) mousePosition.getY());
		}
	}
	
	@Override // interface
	public void mouseDragged(MouseEvent e) {
	}

	@Override // interface
	public void mouseEntered(MouseEvent e) {
	}

	@Override // interface
	public void mouseExited(MouseEvent e) {
	}

	@Override // interface
	public void mousePressed(MouseEvent e) {
	}

	@Override // interface
	public void mouseReleased(MouseEvent e) {
	}

}
