package de.cyridex.smartvisu.gui;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders an icon or, if no icon is found, the text centered in a table cell.
 */
public class IconTableCellRenderer extends DefaultTableCellRenderer {
	
	private static final long serialVersionUID = -311191686965679962L;

	public IconTableCellRenderer() {
		super.setHorizontalAlignment(SwingConstants.CENTER);
	}
	
	@Override
	public JComponent getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The inherited label brings the table's selection and focus colours.
		final JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		//Try to load icon or use a text
		String imgName = value instanceof Integer ? "status_" + value.toString() : value.toString();
		URL res = getClass().getResource("/images/"+imgName+".png");
		if (res != null && res.getFile() != null) {
			label.setIcon(new ImageIcon(res));
			label.setText("");
		} else {
			// If no image exists, the value's text is shown centered instead.
			label.setIcon(null);
			label.setText(value.toString());
		}
		return label;
	}	
}
