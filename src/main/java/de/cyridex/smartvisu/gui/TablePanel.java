package de.cyridex.smartvisu.gui;

import de.cyridex.smartvisu.Viewer;
import de.cyridex.smartvisu.data.Config;
import de.cyridex.smartvisu.data.Element;
import de.cyridex.smartvisu.data.Table;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.LinkedList;

import javax.swing.JPanel;

/**
 * JPanel that shows up a table
 */
public class TablePanel extends JPanel {

	/** serials */
	private static final long serialVersionUID = 7058040753229551301L;

	/** parent */
	private Viewer parent;
	/** visualized table */
	protected Table table;
	/** mouse handling */
	private MouseHandlerView mouseHandler;

	/** the stroke of the drawing */
	protected Stroke stroke = new BasicStroke(2.5f);
	/** the font */
	protected Font font = new Font("SansSerif", Font.PLAIN, 18);

	// --------------------------------------------------------------------------------

	/**
	 * constructor for editor panel
	 * 
	 * @see TablePanelEdit
	 */
	public TablePanel() {
	}

	/**
	 * constructor
	 * 
	 * @param pParent
	 */
	public TablePanel(Viewer pParent) {
		// The no-arg constructor sets nothing, so editor panels made through it have no viewer and
		// no view mouse handler.
		this();

		// save parent
		parent = pParent;

		// handle mouse
		mouseHandler = new MouseHandlerView(this);
		addMouseListener(mouseHandler);
		addMouseMotionListener(mouseHandler);
	}

	/**
	 * paints all stuff
	 */
	public void paint(Graphics g) {
		// cast to 2d graphics
		Graphics2D g2 = (Graphics2D) g;
		// clear white
		g2.setColor(Color.WHITE);
		// Paints the whole background first because paint is overridden as a whole.
		g2.fillRect(0, 0, getWidth(), getHeight());

		// prepare draw
		g2.setColor(Color.lightGray);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setStroke(stroke);
		g2.setFont(font);

		if (table == null) {
			g2.drawString("no table to draw", 10, 10);
		} else {
			// draws elements and selected elements
			table.draw(g2);
		}
	}

	/**
	 * calls if something in the table has changed
	 */
	private void onTableChange() {
		// parent is null when the no-arg constructor was used.
		if (parent != null)
			parent.onUpdate();
		recalcSize();
		repaint();
	}

	/**
	 * recalculates the necessary size of this panel
	 */
	public void recalcSize() {
		// reset minimal bounding area
		LinkedList<Element> allElements = table.getElements();
		// Needs a non-null table; an empty table keeps the previous size.
		if (!allElements.isEmpty()) {
			Rectangle startBounds = allElements.get(0).getBounds();
			Point max = new Point(startBounds.x, startBounds.y);
			Point min = new Point(startBounds.x, startBounds.y);
			Dimension corr = new Dimension();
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

			// Elements are not moved here; the size only makes room for a 10 px margin. E.g. min.x
			// 4 and max.x 200 give a width of 6 + 200 + 10 = 216.
			corr.width = min.x < 10 ? Math.abs(10 - min.x) : 0;
			corr.height = min.y < 10 ? Math.abs(10 - min.y) : 0;

			int width = corr.width + max.x + 10;
			int height = corr.height + max.y + 10;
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
	 * Getter for table that is visualized in the panel
	 * 
	 */
	public Table getTable() {
		return table;
	}

	/**
	 * Getter for the viewer
	 */
	public Viewer getViewer() {
		return parent;
	}

	/**
	 * gets the current config
	 * 
	 * @return current config
	 */
	public Config getConfig() {
		return parent.getConfig();
	}
}
