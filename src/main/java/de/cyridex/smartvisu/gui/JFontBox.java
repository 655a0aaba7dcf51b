/*
 * Offers a combo box whose entries are the local graphics environment's fonts, backed by an inner
 * model that reads whichever list currentList points to. The constructor installs the model, wraps
 * the font array as a list, points currentList at it and notifies listeners. The model keeps the
 * chosen item itself and reports each selection as a change of the whole contents.
 */
package de.cyridex.smartvisu.gui;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A combo box listing all available fonts.
 */
public class JFontBox extends JComboBox {

	private Font[] allFonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
	private FontModel model = new FontModel();
	private List<Font> fontList;
	private List<Font> currentList;
	/**
	 * Fixed-size list view of allFonts that currentList is set to; the model serves entries from
	 * it.
	 */
	private List<Font> allFontList;
	
	private class FontModel implements ComboBoxModel {
		
		private List<ListDataListener> listDataListeners = new LinkedList<ListDataListener>();
		private Object selected;
		
		public int getSize() {
			return currentList.size();
		}

		public Object getElementAt(int index) {
			return currentList.get(index);
		}

		public void addListDataListener(ListDataListener l) {
			listDataListeners.add(l);
		}

		public void removeListDataListener(ListDataListener l) {
			listDataListeners.remove(l);
		}

		public void setSelectedItem(Object anItem) {
			selected = anItem;
			fireContentsChanged();
		}
		
		public void fireContentsChanged() {
			// The event spans index 0 to getSize(), so listeners reread every entry.
			ListDataEvent lde = new ListDataEvent(JFontBox.this, ListDataEvent.CONTENTS_CHANGED, 0, getSize());
			for (ListDataListener ldl : listDataListeners)
				ldl.contentsChanged(lde);
		}

		public Object getSelectedItem() {
			return selected;
		}
		
	}

	public JFontBox() {
		super();
		setModel(model);
		allFonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
		allFontList = Arrays.asList(allFonts);
		fontList = new LinkedList<Font>();
		setAllFonts(allFonts);
	}
	
	public void setAllFonts(Font[] allFonts) {
		currentList = allFontList;
		model.fireContentsChanged();
	}
	
}
