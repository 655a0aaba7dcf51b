package de.cyridex.smartvisu.gui;

import de.cyridex.smartvisu.Editor;
import de.cyridex.smartvisu.Tools;
import de.cyridex.smartvisu.data.Config;
import de.cyridex.smartvisu.data.Element;
import de.cyridex.smartvisu.data.JobStatus;
import de.cyridex.smartvisu.data.SmartCheck;
import de.cyridex.smartvisu.data.Table;
import de.cyridex.smartvisu.elements.VisuText;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.border.EmptyBorder;

/**
 * Dialog Window to let the User edit VisuElements
 */
public class EditHandler {

	private Editor editor;
	private TablePanelEdit tablePanel;
	private Element editElem;
	
	// *** Edit Window and Controls
	private JFrame frame; 				// window for element editing
	private JTabbedPane tabs; 			// holds all the tabs
	private JComboBox boxFontFamily; 	// font family box in text tab
	private JComboBox boxFontSize; 		// font size box in text tab
	private ColorButton btnFontColor; 	// color chooser button in text tab
	private JTextField txtText; 		// text textbox in text tab
	
	/**
	 * All four buttons share one ButtonGroup; their order in getSelectedStatusMode maps them to
	 * modes 1 to 3, with 0 for off.
	 */
	private JRadioButton rbOff, rbDevice, rbJob, rbTable;
	private DefaultComboBoxModel modelDevices;
	private DefaultComboBoxModel modelTables;
	private DefaultListModel modelJobs;
	private JComboBox cboxDevices; 		// device box in status tab
	private JComboBox cboxTables; 		// table box in status tab
	private JScrollPane jobListScrollPane;
	private JobList listJobs; 			// job box in status tab
	private JLabel labelDevices;
	private JLabel labelJobs;
	private JLabel labelTable; 			// labels of different status mode
	private JButton selectAllJobsButton;
	private JButton deselectAllJobsButton;
	private DefaultComboBoxModel modelLinkTables;
	private JComboBox cboxLinkTables; 	// table box in link tab

	/**
	 * The window is built once here and kept hidden until open is called.
	 */
	public EditHandler(Editor pEditor, TablePanelEdit tTablePanel) {
		editor = pEditor;
		tablePanel = tTablePanel;
		init();
	}

	/**
	 * Init the edit window
	 */
	private void init() {

		// *** Listener
		// shared listener
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				String cmd = e.getActionCommand();

				// *** check buttons
				if (cmd.equals("ok") && saveElement()) {
					// The window only closes when saving succeeds; saveElement as shown always
					// returns true.
					close();
				}
				
				if (cmd.equals("delete")) {
					// The selection is released before closing so the select handler no longer
					// points at the deleted element.
					editElem.onChange();
					editElem.delete();
					tablePanel.getSelectHandler().releaseSelection();
					close();
				}

				if (cmd.equals("abort"))
					close();

			}
		};

		// listen for 'enter' in different controls
		KeyListener enterListener = new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {

			}

			@Override
			public void keyReleased(KeyEvent e) {

			}

			@Override
			public void keyPressed(KeyEvent e) {

				if (e.getKeyCode() == KeyEvent.VK_ENTER) {

					// Enter in any registered control saves and closes, the same as the OK button.
					if (saveElement()) {
						close();
					}

				}

			}

		};

		// *** FRAME
		frame = new JFrame(Tools.loadText("editHandler.title.editElement"));
		Tools.setWindowIcon(frame);
		JPanel panel = (JPanel) frame.getContentPane();
		
		frame.addWindowListener(new WindowClosingListener() {
			
			@Override
			public void windowClosing(WindowEvent e) {
				// Closing the window behaves like cancel: nothing entered is saved.
				close();				
			}
		});

		// *** Layout Constraints !

		GridBagConstraints end_constraints = new GridBagConstraints();
		end_constraints.gridx = GridBagConstraints.RELATIVE;
		end_constraints.gridy = GridBagConstraints.RELATIVE;
		end_constraints.gridwidth = GridBagConstraints.REMAINDER; // end row
		end_constraints.weightx = 0;
		end_constraints.weighty = 0;
		end_constraints.fill = GridBagConstraints.HORIZONTAL;
		// The 10 pixel right inset keeps the filler cell away from the window edge.
		end_constraints.insets = new Insets(0, 0, 0, 10); // offset field

		// *** CONTENT: Status Information
		JPanel statusPanel = new JPanel(new GridBagLayout());

		String showStatusText = Tools.loadText("editHandler.label.showStatus")
				+ ": ";
		String jobLabelText = Tools.loadText("editHandler.label.job") + ":";
		String deviceLabelText = Tools.loadText("editHandler.label.device")
				+ ":";

		ButtonGroup modeGroup = new ButtonGroup();

		// ***** radio buttons
		ActionListener rbListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onStatusModeChange();
			}
		};

		// off
		JLabel label = new JLabel(showStatusText);
		statusPanel.add(label, GUIHelper.con_left);
		rbOff = new JRadioButton(Tools.loadText("editHandler.radio.off"));
		rbOff.setActionCommand("off");
		rbOff.addActionListener(rbListener);
		rbOff.addKeyListener(enterListener);
		modeGroup.add(rbOff);
		statusPanel.add(rbOff, GUIHelper.con_right);
		// Empty containers close each GridBag row so the next control starts a new line.
		statusPanel.add(new Container(), GUIHelper.con_left); // fill row

		// from device
		rbDevice = new JRadioButton(Tools.loadText("editHandler.radio.device"));
		rbDevice.setActionCommand("sc");
		rbDevice.addActionListener(rbListener);
		rbDevice.addKeyListener(enterListener);
		modeGroup.add(rbDevice);
		statusPanel.add(rbDevice, GUIHelper.con_right);
		statusPanel.add(new Container(), GUIHelper.con_left); // fill row

		// from job
		rbJob = new JRadioButton(Tools.loadText("editHandler.radio.job"));
		rbJob.setActionCommand("job");
		rbJob.addActionListener(rbListener);
		rbJob.addKeyListener(enterListener);
		modeGroup.add(rbJob);
		statusPanel.add(rbJob, GUIHelper.con_right);
		statusPanel.add(new Container(), GUIHelper.con_left); // fill row

		// from visutable
		rbTable = new JRadioButton(
				Tools.loadText("editHandler.radio.visuTable"));
		rbTable.setActionCommand("tbl");
		rbTable.addActionListener(rbListener);
		rbTable.addKeyListener(enterListener);
		modeGroup.add(rbTable);
		statusPanel.add(rbTable, GUIHelper.con_right);

		Container con = new Container();
		con.setPreferredSize(new Dimension(10, 10));
		statusPanel.add(con, GUIHelper.con_right);

		// ***** device select box incl. label
		modelDevices = new DefaultComboBoxModel();
		cboxDevices = new JComboBox(modelDevices);
		cboxDevices.addKeyListener(enterListener);
		cboxDevices.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Changing the device discards the current job list and every tick in it; entries
				// are recreated unchecked for the new device.
				updateJobComboboxes();
			}
		});

		labelDevices = new JLabel(deviceLabelText);
		statusPanel.add(labelDevices, GUIHelper.con_left);
		statusPanel.add(cboxDevices, GUIHelper.con_middle);
		statusPanel.add(new Container(), end_constraints); // fill row

		Container measurementJobSpacer = new Container();
		measurementJobSpacer.setPreferredSize(new Dimension(10, 10));
		statusPanel.add(measurementJobSpacer, GUIHelper.con_right);

		// ***** job select list incl. label
		modelJobs = new DefaultListModel();
		listJobs = new JobList(modelJobs);
		listJobs.addKeyListener(enterListener);

		GridBagConstraints jobLabelConstraints = (GridBagConstraints) GUIHelper.con_left
				.clone();
		jobLabelConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
		labelJobs = new JLabel(jobLabelText);
		statusPanel.add(labelJobs, jobLabelConstraints);
		jobListScrollPane = new JScrollPane(listJobs);
		// Minimum height of 256 keeps the job list usable when the GridBag shrinks the dialog.
		jobListScrollPane.setMinimumSize(new Dimension(0, 256));
		jobListScrollPane.setBackground(listJobs.getBackground());
		GridBagConstraints pane_constraints = new GridBagConstraints();
		pane_constraints.anchor = GridBagConstraints.LINE_START;
		pane_constraints.gridwidth = 1;
		pane_constraints.gridheight = 1;
		pane_constraints.weightx = 1.0;
		pane_constraints.weighty = 1.0;
		pane_constraints.fill = GridBagConstraints.BOTH;
		statusPanel.add(jobListScrollPane, pane_constraints);
		statusPanel.add(new Container(), end_constraints); // fill row

		statusPanel.add(new JLabel(""), GUIHelper.con_left);

		GridBagConstraints buttonConstraints = (GridBagConstraints) GUIHelper.con_middle
				.clone();
		buttonConstraints.insets = new Insets(5, 0, 0, 0);

		selectAllJobsButton = new JButton(
				Tools.loadText("editHandler.label.selectAllJobs"));
		selectAllJobsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectAllJobs(true);
			}
		});
		statusPanel.add(selectAllJobsButton, buttonConstraints);
		statusPanel.add(new Container(), end_constraints); // fill row

		statusPanel.add(new JLabel(""), GUIHelper.con_left);
		deselectAllJobsButton = new JButton(
				Tools.loadText("editHandler.label.deselectAllJobs"));
		deselectAllJobsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectAllJobs(false);
			}
		});
		statusPanel.add(deselectAllJobsButton, buttonConstraints);
		statusPanel.add(new Container(), end_constraints); // fill row

		// ***** state chooser table select box incl. label
		modelTables = new DefaultComboBoxModel();
		cboxTables = new JComboBox(modelTables);
		cboxTables.addKeyListener(enterListener);
		labelTable = new JLabel(Tools.loadText("editHandler.label.table") + ":");

		statusPanel.add(labelTable, GUIHelper.con_left);
		statusPanel.add(cboxTables, GUIHelper.con_middle);
		statusPanel.add(new Container(), end_constraints); // fill row

		// This last cell takes all remaining vertical weight, pushing the rows above it to the
		// top.
		GridBagConstraints bottom_constraint = new GridBagConstraints();
		bottom_constraint.gridx = 0
		;
		bottom_constraint.gridy = GridBagConstraints.RELATIVE;
		bottom_constraint.gridwidth = 2; // fill bottom
		bottom_constraint.weighty = 1.0;
		bottom_constraint.fill = GridBagConstraints.NONE;

		Container c = new Container();
		c.setMaximumSize(new Dimension(0, 10));
		statusPanel.add(c, bottom_constraint); // glue to bottom

		// *** CONTENT: Link Information
		JPanel linkPanel = new JPanel(new GridBagLayout());

		linkPanel.add(
				new JLabel(Tools.loadText("editHandler.label.linkedTable")
						+ ":"), GUIHelper.con_left);

		modelLinkTables = new DefaultComboBoxModel();
		cboxLinkTables = new JComboBox(modelLinkTables);
		cboxLinkTables.addKeyListener(enterListener);

		linkPanel.add(cboxLinkTables, GUIHelper.con_middle);
		linkPanel.add(new Container(), GUIHelper.con_right);
		linkPanel.add(new Container(), GUIHelper.con_end); // fill row

		// *** CONTENT: Text Edit
		JPanel textPanel = new JPanel(new GridBagLayout());
		JLabel lblFontFamily = new JLabel(Tools
				.loadText("editHandler.label.fontfamily"));
		JLabel lblFontSize = new JLabel(Tools
				.loadText("editHandler.label.fontsize"));
		JLabel lblFontColor = new JLabel(Tools
				.loadText("editHandler.label.fontcolor"));
		JLabel lblText = new JLabel(Tools.loadText("editHandler.label.text"));

		// set up all components
		boxFontFamily = new JComboBox(GraphicsEnvironment
				.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());

		// produce number-list for the combo-box
		ArrayList<Integer> sizes = new ArrayList<Integer>();
		// Font sizes 10 to 500 inclusive, i.e. 491 entries; the items are Integers, which
		// saveElement relies on when casting.
		for (Integer i = VisuText.MIN_SIZE; i <= VisuText.MAX_SIZE; i++) {
			sizes.add(i);
		}
		boxFontSize = new JComboBox(sizes.toArray(new Integer[0]));

		btnFontColor = new ColorButton(frame);
		txtText = new JTextField();
		btnFontColor.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		// listener
		txtText.addKeyListener(enterListener);
		boxFontSize.addKeyListener(enterListener);
		boxFontFamily.addKeyListener(enterListener);
		btnFontColor.addKeyListener(enterListener);

		// assemble all components
		textPanel.add(lblText, GUIHelper.con_left);
		textPanel.add(txtText, GUIHelper.con_right);
		textPanel.add(lblFontSize, GUIHelper.con_left);
		textPanel.add(boxFontSize, GUIHelper.con_right);
		textPanel.add(lblFontFamily, GUIHelper.con_left);
		textPanel.add(boxFontFamily, GUIHelper.con_right);
		textPanel.add(lblFontColor, GUIHelper.con_left);
		textPanel.add(btnFontColor, GUIHelper.con_right);

		textPanel.add(new Container(), GUIHelper.con_end);

		// *** ASSEMBLE EVERYTHING..
		// assemble all tabs on tabpane
		tabs = new JTabbedPane();
		tabs.setPreferredSize(new Dimension(350, 200));
		tabs.setBorder(new EmptyBorder(5, 5, 5, 5));

		tabs.addTab(Tools.loadText("editHandler.tabTitle.status"), statusPanel);
		tabs.addTab(Tools.loadText("editHandler.tabTitle.link"), linkPanel);
		tabs.addTab(Tools.loadText("editHandler.tabTitle.text"), textPanel);
		panel.add(tabs, BorderLayout.CENTER);

		// assemble OK-CANCEL buttons
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(new EmptyBorder(0, 5, 5, 5));

		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

		// create button with given action listener and assemble them to the panel
		JButton button = new JButton(Tools.loadText("editHandler.button.delete"));
		button.setActionCommand("delete");
		button.addActionListener(listener);
		buttonPanel.add(button);
		buttonPanel.add(Box.createHorizontalGlue());

		button = new JButton(Tools.loadText("editHandler.button.ok"));
		button.setActionCommand("ok");
		button.addActionListener(listener);
		buttonPanel.add(button);

		button = new JButton(Tools.loadText("editHandler.button.cancel"));
		button.setActionCommand("abort");
		button.addActionListener(listener);
		buttonPanel.add(button);

		// add to handler panel
		panel.add(buttonPanel, BorderLayout.PAGE_END);

		frame.pack();
		// *** SET LAST WINDOW POSITION
		Tools.restoreWindowProperty(frame, this);

	}

	/**
	 * returns the current element
	 */
	public Element getCurrentElement() {
		return editElem;
	}

	/**
	 * Opens the Edit-Dialog, fills the ComboBoxes and loads the settings of
	 * the given element
	 * 
	 * @param pEditElem
	 */
	public void open(Element pEditElem) {

		// fill comboboxes every time in case the config has changed
		updateComboboxes();

		// Combo boxes are filled before the element is assigned and loaded, so loadElement can
		// select its stored items in them.
		editElem = pEditElem;

		// load current settings from element
		loadElement();

		// choose proper tab to display
		if (!tabs.isEnabledAt(tabs.getSelectedIndex())) {
			// Loading may disable the text or link tab that was left selected from the previous
			// element; the status tab is never disabled, so it is the fallback.
			tabs.setSelectedIndex(0);
		}

		// show
		frame.setVisible(true);
	}

	/**
	 * Close the editing-dialog or cancel the changes
	 */
	public void close() {

		// save properties
		saveWindowProperty();
		// editElem is only non-null while the dialog is open; open sets it again before loading.
		editElem = null;
		// The colour chooser belongs to this dialog and is hidden with it.
		btnFontColor.getColorDialog().setVisible(false);
		frame.setVisible(false);

	}
	
	public void saveWindowProperty() {
		Tools.addWindowProperty(this, frame);
		// Positions of both this frame and the colour dialog are stored on every close.
		Tools.addWindowProperty(btnFontColor.getColorChooser(), btnFontColor.getColorDialog());
	}

	/**
	 * Load the current element and all data to the dialog
	 */
	public void loadElement() {

		// reset all ComboBoxes
		cboxTables.setSelectedIndex(0);
		// Index 0 is the placeholder entry added by updateComboboxes, so this resets each box to
		// "nothing chosen".
		cboxDevices.setSelectedIndex(0);
		cboxLinkTables.setSelectedIndex(0);

		// TEXT
		boolean isText = editElem instanceof VisuText;
		// The text tab must stay the last tab (see the addTab order in init) because it is
		// addressed by index; it is enabled only for VisuText elements.
		tabs.setEnabledAt(tabs.getTabCount() - 1, isText); // text panel at the end
		if (isText) {

			VisuText textElem = (VisuText) editElem;

			Color color = textElem.getColor();
			txtText.setText(textElem.getText());
			// A size outside 10 to 500, or a family not installed on this machine, is not in the
			// list, so it is selected through the model, which the uneditable JComboBox would refuse.
			boxFontSize.getModel().setSelectedItem(textElem.getFontSize());
			boxFontFamily.getModel().setSelectedItem(textElem.getFontFamily());
			btnFontColor.setColor(color);

		} // /TEXT

		// STATUS
		tabs.setEnabledAt(tabs.getTabCount() - 2, editElem.getStatusMode() == Element.STATUSMODE_OFF); // link panel
																					// second last
		switch (editElem.getStatusMode()) {
		case Element.STATUSMODE_OFF:
			rbOff.setSelected(true);
			break;

		case Element.STATUSMODE_SMARTCHECK:
			rbDevice.setSelected(true);

			if (editElem.getStatusSmartCheck() != null)
				cboxDevices.setSelectedItem(editElem.getStatusSmartCheck());

			break;

		case Element.STATUSMODE_TABLE:
			rbTable.setSelected(true);

			if (editElem.getStatusTable() != null)
				cboxTables.setSelectedItem(editElem.getStatusTable());

			break;

		case Element.STATUSMODE_JOB:
			rbJob.setSelected(true);

			if (editElem.getStatusSmartCheck() != null)
				cboxDevices.setSelectedItem(editElem.getStatusSmartCheck());

			// The list is rebuilt from the device selected just above, before any ids are marked,
			// because every rebuild creates fresh unchecked entries.
			updateJobComboboxes();

			// With no stored ids all entries stay unchecked.
			if (editElem.getJobIds() != null)
				updateActiveJobComboboxItems();

			break;

		}

		// Selecting a radio button from code fires no ActionEvent, so visibility of the mode
		// controls and the link tab state must be refreshed explicitly here.
		onStatusModeChange();

		// / STATUS

		// LINK
		if (editElem.getLinkedTable() != null)
			cboxLinkTables.setSelectedItem(editElem.getLinkedTable());
		// /LINK

	}

	/**
	 * Saves the current settings from the window to the element set as
	 * editElem. Returns true on success
	 */
	public boolean saveElement() {

		// text data only exists on text elements
		boolean isText = editElem instanceof VisuText;

		if (isText) {

			VisuText textElem = (VisuText) editElem;

			// VALIDATE & SAVE
			String text = txtText.getText();
			int fontSize = (Integer) boxFontSize.getSelectedItem();
			String fontFamily = (String) boxFontFamily.getSelectedItem();
			Color fontColor = btnFontColor.getColor();

			// save text element data

			if (!text.equals(textElem.getText())) {
				textElem.setText(text);
				// Only changes that alter the drawn text trigger a repaint; a colour change does
				// not repaint here.
				tablePanel.repaint();
			}

			if (fontSize != textElem.getFontSize()) {
				textElem.setFontSize(fontSize);
				tablePanel.repaint();
			}
			
			if (!fontFamily.equals(textElem.getFontFamily())) {
				textElem.setFontFamily(fontFamily);
				tablePanel.repaint();
			}

			if (fontColor != textElem.getColor())
				textElem.setColor(fontColor);

		} // /TEXT

		// Save: Status
		int statusMode = getSelectedStatusMode();
		editElem.setStatusMode(statusMode);

		// save other data depending on mode
		if (statusMode == Element.STATUSMODE_SMARTCHECK) {

			// smartcheck
			editElem.setStatusSmartCheck(getSelectedSmartCheck());
			// Each mode clears the fields of the other modes, so an element only ever holds the
			// data of its current mode.
			editElem.setStatusTable(null);
			editElem.setLinkedTable(null);
			editElem.setJobIds(null);

		} else if (statusMode == Element.STATUSMODE_TABLE) {

			// table
			editElem.setStatusTable(getSelectedStatusTable());
			// Table mode also stores the status table as the linked table, which keeps the link
			// consistent while the link tab is disabled.
			editElem.setLinkedTable(getSelectedStatusTable()); // save as
																// linked table
			editElem.setStatusSmartCheck(null);
			editElem.setJobIds(null);
		} else if (statusMode == Element.STATUSMODE_JOB) {

			// job
			editElem.setStatusSmartCheck(getSelectedSmartCheck());
			// If no job is ticked this stores an empty list, not null.
			editElem.setJobIds(getSelectedJobIds());
			editElem.setStatusTable(null);
			editElem.setLinkedTable(null);
		} else if (statusMode == Element.STATUSMODE_OFF) {

			// no status
			editElem.setStatusSmartCheck(null);
			editElem.setStatusTable(null);
			editElem.setJobIds(null);
			// A linked table is only saved in mode 0, matching the link tab being enabled only
			// when "off" is selected.
			editElem.setLinkedTable(getSelectedLinkTable()); // allow only to
																// save link
																// data with no
																// status status
		}
		// / STATUS

		// call on change
		editElem.onChange();

		return true; // successful

	}
	
	/**
	 * updates the comboboxes with the items
	 */
	public void updateComboboxes() {

		// get config
		Config cfg = editor.getConfig();

		// return if there is no config loaded
		if (cfg == null)
			return;

		// create list of devices
		modelDevices.removeAllElements();
		// The placeholder is a String, not a SmartCheck, so the getSelected helpers return null
		// while it is chosen.
		modelDevices.addElement("<" + Tools.loadText("editHandler.list.chooseDevice") + ">");
		for (SmartCheck sc : cfg.getSources()) {
			modelDevices.addElement(sc);
		}

		// create list of tables
		modelTables.removeAllElements();
		modelTables.addElement("<" + Tools.loadText("editHandler.list.chooseTable") + ">");

		// create list of tables for linked table selection
		modelLinkTables.removeAllElements();
		modelLinkTables.addElement("<" + Tools.loadText("editHandler.list.chooseTable") + ">");

		// The same Table objects go into both the status and the link model, so setSelectedItem
		// can find the element's table in either.
		for (Table tbl : cfg.getTables()) {
			modelTables.addElement(tbl);
			modelLinkTables.addElement(tbl);
		}

	}

	/**
	 * Updates the jobs-combobox with the jobs of the currently selected device.
	 * For every state a special object is created in order to make selection and
	 * display possible
	 */
	public void updateJobComboboxes() {
		modelJobs.removeAllElements();
		SmartCheck currentSmartCheck = getSelectedSmartCheck();
		if (currentSmartCheck != null) {
			// No device selected leaves the job list empty.
			for (JobStatus jobs : currentSmartCheck.getJobStates()) {
				modelJobs.addElement(new JobListEntry(jobs));
			}
		}
	}

	/**
	 * Updates the selected states in the combobox of the current element
	 * 
	 */
	public void updateActiveJobComboboxItems() {
		List<String> jobIds = editElem.getJobIds();
		if (jobIds != null) {
			for (int i = 0; i < modelJobs.getSize(); i++) {
				JobListEntry entry = (JobListEntry) modelJobs.getElementAt(i);
				// Entries are matched to the element by job id, so ids that the current device no
				// longer has are silently dropped on the next save.
				entry.isSelected = jobIds.contains(entry.jobState.getId());
			}
		}
	}

	/**
	 * (De)selects all jobs
	 * 
	 * @param select
	 */
	public void selectAllJobs(boolean select) {
		for (int i = 0; i < modelJobs.getSize(); i++) {
			JobListEntry entry = (JobListEntry) modelJobs.getElementAt(i);
			entry.isSelected = select;
		}
		// Entries are changed directly, not through the model, so the list must be told to redraw.
		listJobs.updateUI();
	}

	public void onStatusModeChange() {
		boolean jobModeActive = rbJob.isSelected();
		boolean deviceSelectionActive = rbDevice.isSelected()
				|| jobModeActive;

		labelDevices.setVisible(deviceSelectionActive);
		cboxDevices.setVisible(deviceSelectionActive);

		labelJobs.setVisible(jobModeActive);
		jobListScrollPane.setVisible(jobModeActive);
		selectAllJobsButton.setVisible(jobModeActive);
		deselectAllJobsButton.setVisible(jobModeActive);
		listJobs.setVisible(jobModeActive);

		// Only the controls of the selected mode are visible; device selection is shared by device
		// and job mode.
		boolean tableModeActive = rbTable.isSelected();
		labelTable.setVisible(tableModeActive);
		cboxTables.setVisible(tableModeActive);

		// disable linked-table tab if a status source exists
		tabs.setEnabledAt(tabs.getTabCount() - 2, rbOff.isSelected());
		
	}

	/**
	 * gets a button from the editor
	 * 
	 * @param btnName
	 */
	public JButton getButton(String btnName) {
		return editor.getButton(btnName);
	}

	/**
	 * returns the box for font size
	 */
	public JComboBox getFontSizeBox() {
		return boxFontSize;
	}

	/**
	 * returns the currently selected status table
	 */
	private Table getSelectedStatusTable() {
		// The placeholder or an empty box yields null.
		Object obj = cboxTables.getSelectedItem();
		if (obj instanceof Table)
			return (Table) obj;
		else
			return null;
	}

	/**
	 * returns the currently selected linked table
	 */
	private Table getSelectedLinkTable() {
		Object obj = cboxLinkTables.getSelectedItem();
		if (obj instanceof Table)
			return (Table) obj;
		else
			return null;
	}

	/**
	 * returns the currently selected device's smartcheck object
	 */
	private SmartCheck getSelectedSmartCheck() {
		Object obj = cboxDevices.getSelectedItem();
		if (obj instanceof SmartCheck)
			return (SmartCheck) obj;
		else
			return null;
	}

	/**
	 * Returns the IDs of the selected jobs from a device
	 */
	private List<String> getSelectedJobIds() {
		// Returns an empty list when no job is ticked.
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < modelJobs.getSize(); i++) {
			JobListEntry entry = (JobListEntry) modelJobs.getElementAt(i);
			if (entry.isSelected)
				result.add(entry.jobState.getId());
		}
		return result;
	}

	/**
	 * returns the current status mode from the radio buttons
	 * (0 = none, 1 = device, 2 = table, 3 = job)
	 * 
	 * @return Status Mode const
	 */
	private int getSelectedStatusMode() {
		// Checks run in this order; with rbOff or no button selected the mode is STATUSMODE_OFF.
		if (rbDevice.isSelected())
			return Element.STATUSMODE_SMARTCHECK;
		else if (rbTable.isSelected())
			return Element.STATUSMODE_TABLE;
		else if (rbJob.isSelected())
			return Element.STATUSMODE_JOB;
		else
			return Element.STATUSMODE_OFF;
	}

	/**
	 * Item of the job ListBox used to select (true) jobs to be integrated as a
	 * condition. isSelected is used for rendering in the JobList.
	 * 
	 */
	class JobListEntry {
		/**
		 * A list entry wrapping one job state with its tick state; a new entry always starts
		 * unchecked.
		 */
		public JobStatus jobState; // jobState reference
		public boolean isSelected;

		public JobListEntry(JobStatus jobState) {
			this.jobState = jobState;
			this.isSelected = false; // default
		}
	}

	/**
	 * This ListBox is used to simulate checkboxes and allowed for multi select
	 * 
	 * 
	 */
	class JobList extends JList {

		/**
		 * this renderer renders the single list item elements in the select job box
		 * 
		 * 
		 */
		class Renderer extends JCheckBox implements ListCellRenderer {

			@Override
			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus) {

				// The same checkbox instance is reused for every cell; all its state is set from
				// the entry on each call.
				JobListEntry entry = (JobListEntry) value;

				setText(entry.jobState.getName());
				setBackground(list.getBackground());
				setBorder(new EmptyBorder(5, 5, 5, 0));
				// The tick reflects entry.isSelected, not the JList selection, so the list's own
				// selection never marks a job.
				setSelected(entry.isSelected);
				return this;
			}

		}

		/**
		 * Listener for mouse events focused on joblist
		 * 
		 * 
		 */
		class Listener extends MouseAdapter {

			@Override
			public void mousePressed(MouseEvent e) {

				// locationToIndex returns the cell closest to the point, so a click in blank space
				// below the items is checked against that cell's bounds and toggles nothing.
				int index = locationToIndex(e.getPoint()); // get index with
															// positional

				if (index != -1 && getCellBounds(index, index).contains(e.getPoint())) {
					JobListEntry entry = (JobListEntry) getModel().getElementAt(
							index);
					// Each press toggles the entry; this replaces JList's own multi-select
					// handling.
					entry.isSelected = !entry.isSelected;
					repaint();
				}
			}

		}

		/**
		 * Creates a new instance of JobList with current modelJobs as the list
		 * 
		 * @param model
		 */
		public JobList(ListModel model) {
			super(model);
			setCellRenderer(new Renderer());
			addMouseListener(new Listener());
		}

	}

} // / EDITHANDLER
