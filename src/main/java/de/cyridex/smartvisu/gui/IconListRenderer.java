/*
 * Renders each list cell as the default label text plus an icon taken from the classpath images
 * folder, with the file chosen by the status of the cell's smart check.
 */
package de.cyridex.smartvisu.gui;

import de.cyridex.smartvisu.data.SmartCheck;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Icon renderer for list of smart checks.
 */
public class IconListRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = -4247377526074141442L;

	@Override
	public JComponent getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHashFocus) {
		// The cast expects every list value to be a SmartCheck; any other value ends rendering
		// with a ClassCastException.
		final SmartCheck sc = (SmartCheck)value;
		JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHashFocus);
		label.setIcon(new ImageIcon(getClass().getResource("/images/status_"+sc.getStatus()+".png")));
		return label;
	}
	
}
