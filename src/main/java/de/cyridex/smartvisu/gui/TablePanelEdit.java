package de.cyridex.smartvisu.gui;

import de.cyridex.smartvisu.Editor;
import de.cyridex.smartvisu.data.Config;
import de.cyridex.smartvisu.data.Element;
import de.cyridex.smartvisu.data.Table;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * JPanel that shows up/lets editing an editable table
 */
public class TablePanelEdit extends TablePanel {
	
	/** serials */
	private static final long serialVersionUID = 7058040753229551301L;

	/** parent */
	private Editor parent;
	/** mouse handling */
	private MouseHandler mouseHandler;
	/** handle the selected elements */
	private SelectHandler selectHandler;
	/** key handler */
	private TypingHandler typingHandler;
	/** edit handler */
	private EditHandler editHandler;
	
	/** contains corrected tables */
	private HashMap<Table, Dimension> corrected;
	
	// --------------------------------------------------------------------------------
	
	/**
	 * constructor
	 * 
	 * @param pParent
	 */
	public TablePanelEdit(Editor pParent) {
		// save parent
		parent = pParent;
		
		// create select handler
		selectHandler = new SelectHandler(this);
		
		// handle mouse
		mouseHandler = new MouseHandler(this);
		addMouseListener(mouseHandler);
		addMouseMotionListener(mouseHandler);		
		
		// create keyhandler
		typingHandler = new TypingHandler(this);
		addKeyListener(typingHandler);
		// The typing handler only receives keys while this panel has focus.
		enableInputMethods(true);
		// request focus so we can really use the typingHandler
		requestFocusInWindow();
		
		// create edit handler
		editHandler = new EditHandler(parent, this);
		
		// create corrected
		corrected = new HashMap<Table, Dimension>();
	}

	/**
	 * paints all stuff
	 */
	public void paint(Graphics g) {
		

		// allow super method to draw table items
		super.paint(g);
		
		// then also paint selection rect
		if (table != null) {
			// Drawn after the table so the selection rectangle sits on top of the elements.
			selectHandler.draw((Graphics2D) g);
		}
		
	}
	
	/**
	 * calls if something in the table has changed
	 */
	public void onTableChange() {
		// unselect
		selectHandler.releaseSelection();
		// Switching tables drops the selection and the active typing element.
		typingHandler.setActiveElement(null);
		// recalc whole size
		recalcSize();
		// update table
		repaint();
		// save current table id as last used id in current config
		Config cfg = parent.getConfig();
		// Stores the table id as last used; TableHandler.onNewConfig reads it back.
		if (table != null && cfg != null) cfg.setLastUsedTableId(table.getId());
	}
	
	/**
	 * recalculates the necessary size of this panel
	 */
	public void recalcSize() {
		// reset minimal bounding area
		LinkedList<Element> allElements = table.getElements();
		if (!allElements.isEmpty()) {
			Rectangle startBounds = allElements.get(0).getBounds();
			Point max = new Point(startBounds.x, startBounds.y);
			Point min = new Point(startBounds.x, startBounds.y);
			Dimension corr = new Dimension();
			// Total shift already applied to this table's elements, so later recalculations can
			// undo it once elements move away from the border.
			Dimension totalCorr = corrected.containsKey(table) ? corrected.get(table) : new Dimension(0, 0);
			// elements should be at least rand pixels away from border
			int rand = 10;
			
			// recalc
			for (Element elem : allElements) {
				Rectangle bounds = elem.getBounds();
				if (bounds.x < min.x) {
					min.x = bounds.x;
				}
				if (bounds.y < min.y) {
					min.y = bounds.y;
				}
				if (bounds.x + bounds.width > max.x) {
					max.x = bounds.x + bounds.width;
				}
				if (bounds.y + bounds.height > max.y) {
					max.y = bounds.y + bounds.height;
				}
			}
			// if already moved to the right, then corrected is 0 again
			if (min.x < rand) {
				// Pulls elements in from the border, e.g. min.x 3 shifts right by 7.
				corr.width = Math.abs(rand - min.x); 
			} else {
				// If elements are farther from the edge than the earlier shift plus 10, that shift
				// is undone (total 7, min.x 25 gives -7). Otherwise they move back to exactly 10
				// px (total 7, min.x 15 gives -5).
				corr.width = (min.x > totalCorr.width + rand) ? 0 - totalCorr.width : (rand - min.x);
			}
			// if already moved down, then corrected is 0 again
			if (min.y < rand) {
				corr.height = Math.abs(rand - min.y); 
			} else {
				corr.height = (min.y > totalCorr.height + rand) ? 0 - totalCorr.height : rand - min.y;
			}

			// calc width/height (with correction, too)
			int width = corr.width + max.x + rand;
			// Uses max before the shift, so the shift is added to reach the shifted far edge plus
			// margin.
			int height = corr.height + max.y + rand;
			// correct elements
			correctElements(corr);
			// set new size
			setSize(width, height);
			setPreferredSize(new Dimension(width, height));
		}
	}

	// --------------------------------------------------------------------------------
	
	/**
	 * setter for table that is visualized
	 * 
	 * @param pTable
	 */
	public void setTable(Table pTable) {
		table = pTable;
		onTableChange();
	}

	/**
	 * Getter for select handler
	 * 
	 * @return {@link SelectHandler}
	 */
	public SelectHandler getSelectHandler(){
		return selectHandler;
	}
	
	/**
	 * Getter for typing handler
	 * 
	 * @return {@link TypingHandler}
	 */
	public TypingHandler getTypingHandler(){
		return typingHandler;
	}
	
	/**
	 * Getter for edit handler
	 * 
	 * @return {@link EditHandler}
	 */
	public EditHandler getEditHandler(){
		return editHandler;
	}

	/**
	 * Getter for table
	 * 
	 * @return visualized table
	 */
	public Table getTable() {
		return table;
	}
	
	/**
	 * corrects the x/y pos of all elements
	 * 
	 * @param d correction in x / y values
	 */
	protected void correctElements(Dimension d) {
		if (table != null) {
			// add to hashmap
			Dimension corr = corrected.containsKey(table) ? corrected.get(table) : new Dimension(0, 0);
			corr.height += d.height;
			corr.width += d.width;
			// The running total per table is updated in place and recorded even when the shift is
			// zero.
			corrected.put(table, corr);
			// correct all elements
			if (d.width != 0 || d.height != 0) {
				for (Element elem : table.getElements()) {
					// The selection rectangle moves by the same offset so it stays on the moved
					// elements.
					elem.move(d.width, d.height);
				}
				// correct selection rect
				selectHandler.moveSelectRect(d.width, d.height);
			} 
		}
	}
}
