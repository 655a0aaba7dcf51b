package de.cyridex.smartvisu.gui;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;

/**
 * Shared constraint templates for form rows. GridBagLayout copies the constraints when a component
 * is added, so one instance can serve many components. Changing a field here changes every later
 * add.
 */
public class GUIHelper {
	
	/**
	 * Starts a new row in column 0 and takes no extra width. Used for the label of a row.
	 */
	public static GridBagConstraints con_left;
	static {
		con_left = new GridBagConstraints();
		con_left.gridx = 0;													// start on direct left edge
		con_left.gridy = GridBagConstraints.RELATIVE;				// always start new at the left
		con_left.weightx = 0.0;												// no weight
		con_left.weighty = 0.0;
		con_left.anchor = GridBagConstraints.LINE_START;			// anchor
		con_left.insets = new Insets(0, 10, 0, 10);				// some margins
	}

	/**
	 * gridx and gridy keep their RELATIVE defaults, so the component goes right of the previous
	 * one in the same row and takes the spare width.
	 */
	public static GridBagConstraints con_middle;
	static {
		con_middle = new GridBagConstraints();
		con_middle.anchor = GridBagConstraints.LINE_START;			// anchor
		con_middle.gridwidth = 1;
		con_middle.weightx = 1.0;												// high weight
		con_middle.weighty = 0.0;
		con_middle.fill = GridBagConstraints.HORIZONTAL;			// full width
	}
	public static GridBagConstraints con_right;
	static {
		con_right = new GridBagConstraints();
		con_right.gridx = GridBagConstraints.RELATIVE;												// next to the previous element
		con_right.gridy = GridBagConstraints.RELATIVE;
		// REMAINDER ends the row, so the next con_left component starts a new one.
		con_right.gridwidth = GridBagConstraints.REMAINDER;
		con_right.weightx = 1.0;												// high weight
		con_right.weighty = 0.0;
		con_right.fill = GridBagConstraints.HORIZONTAL;			// full width
		con_right.insets = new Insets(0, 0, 0, 10);				// some margins
	}
	
	/**
	 * A single component filling a whole row, left-aligned with the label margins.
	 */
	public static GridBagConstraints con_single;
	static {
		con_single = new GridBagConstraints();
		con_single.gridx = 0;													// start on direct left edge
		con_single.gridy = GridBagConstraints.RELATIVE;				// always start new at the left
		con_single.weightx = 0.0;												// no weight
		con_single.weighty = 0.0;
		con_single.gridwidth = GridBagConstraints.REMAINDER;
		con_single.anchor = GridBagConstraints.LINE_START;			// anchor
		con_single.insets = new Insets(0, 10, 0, 10);			// some margins
	}
	
	/**
	 * weightx stays 0, so headers do not take spare width from the columns.
	 */
	public static GridBagConstraints con_head;
	static {
		con_head = new GridBagConstraints();
		con_head.gridx = GridBagConstraints.RELATIVE;
		con_head.gridy = GridBagConstraints.RELATIVE;
		con_head.gridwidth = GridBagConstraints.REMAINDER;
		con_head.weighty = 0.0;												// no weight
		con_head.insets = new Insets(5, 5, 5, 20);			// some margins
		con_head.fill = GridBagConstraints.HORIZONTAL;				// full width
	}
	
	/**
	 * Invisible filler added last. weighty 1.0 takes all leftover height, which keeps the rows
	 * above pinned to the top.
	 */
	public static GridBagConstraints con_end;
	static {
		con_end = new GridBagConstraints();
		con_end.gridx = 0;													// invisible element
		con_end.gridy = GridBagConstraints.RELATIVE;					// always at the bottom
		con_end.gridwidth = 2;											// take them double width so right column doesn't expand
		con_end.weighty = 1.0;
		con_end.fill = GridBagConstraints.VERTICAL;					// only in vertical way
	}

	/**
	 * Creates a button with resource image or text if image is not found.
	 * @param sImageName Name of the image without the ".png" extension
	 * @param sToolTip Tooltip of the button
	 * @param sActionCommand Action command for the button
	 * @param ac ActionListener
	 * @return A new button filled with image or text.
	 */
	public static JButton createToolbarButton(String sImageName, String sToolTip, String sActionCommand, ActionListener ac) {
		JButton button = new JButton();
		// Clicking a toolbar button does not take keyboard focus from the edited content.
		button.setFocusable(false);
		button.setToolTipText(sToolTip);
		button.setActionCommand(sActionCommand);
		button.addActionListener(ac);
		// The absolute path is resolved from the classpath root. If the image is missing, the
		// action command is shown as text, so the button is never blank.
		URL res = GUIHelper.class.getResource("/images/"+sImageName+".png");
		if (res != null) {
			button.setIcon(new ImageIcon(res));
		} else {
			button.setText(sActionCommand);
		}
		return button;
	}

	public static JMenuItem createMenuItem(String sTitle, String sActionCommand, ActionListener ac) {
		JMenuItem item = new JMenuItem(sTitle);
		item.setActionCommand(sActionCommand);
		item.addActionListener(ac);
		return item;
	}
	
}
