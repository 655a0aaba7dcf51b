package de.cyridex.smartvisu.gui;

import de.cyridex.smartvisu.Viewer;
import de.cyridex.smartvisu.data.Table;

import java.util.ArrayList;

/**
 * Registers visited tables and provides stepping them by back and forward button.
 * At start, the current table is registered as first table in the history.<br>
 * <br>
 * Hint: Each call of "step" to a new table discards all tows in the history behind the current index.
 */
public class HistoryHandler {

	private ArrayList<Table> history;
	private Viewer parent;
	/**
	 * -1 means the history is empty. Otherwise it is the index of the shown table.
	 */
	private int curIndex;
	private TablePanel tablePanel;
	
	public HistoryHandler(Viewer sViewer, TablePanel sTablePanel) {
		parent = sViewer;
		tablePanel = sTablePanel;
		history = new ArrayList<Table>();
		if (tablePanel == null || tablePanel.getTable() == null) {
			curIndex = -1;
		} else {
			history.add(tablePanel.getTable());
			curIndex = 0;
		}
	}
	
	/**
	 * Steps to a new table and discards all forward entries.
	 */
	public void step(Table table) {
		// cut at current index (the list is to long)
		if (curIndex < history.size() - 1) {
			// Removing at curIndex + 1 each time works because the list shifts left after each
			// removal. Example: size 5 and curIndex 1 remove 3 entries, leaving 2.
			int size = history.size();
			for (int i = curIndex + 1; i < size; i++) // instead of from i=curIndex down to size-1
				history.remove(curIndex + 1);
		}
		// add new and go front
		history.add(table);
		// After reset, -1 becomes 0, so the first stepped table becomes the start of the history.
		curIndex++;
	}
	
	public void goPrev() {
		if (tablePanel != null) {
			if (curIndex > 0)
				tablePanel.setTable(history.get(--curIndex));
		}
	}
	
	public void goNext() {
		if (tablePanel != null) {
			if (curIndex < history.size() - 1)
				tablePanel.setTable(history.get(++curIndex));
		}
	}
	
	/**
	 * Clear history to start from the current table one time.
	 * curIndex is got by the parent by calling "step"
	 */
	public void reset() {
		// The caller must call step with the current table, or back and forward have nothing to
		// show.
		history.clear();
		curIndex = -1;
	}
	
	public boolean canPrev() {
		return curIndex > 0;
	}
	
	public boolean canNext() {
		return curIndex < history.size() - 1;
	}
	
	public Viewer getViewer() {
		return parent;
	}
}
