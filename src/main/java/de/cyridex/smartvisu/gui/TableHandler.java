package de.cyridex.smartvisu.gui;

import de.cyridex.smartvisu.Editor;
import de.cyridex.smartvisu.Tools;
import de.cyridex.smartvisu.config.OptionsHandler;
import de.cyridex.smartvisu.data.Config;
import de.cyridex.smartvisu.data.Table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * handles the table JComponent to add / edit / delete tables and showing up
 * of tables in a JList
 */
public class TableHandler {

	/** parent */
	private Editor parent;
	/** main panel */
	private JPanel panel;
	/** table model (lists the tables) */
	private DefaultListModel model;
	/** list for tables */
	private JList list;
	
	/**
	 * Enabled only while a table is selected; the list selection listener toggles them.
	 */
	private JButton delButton;
	private JButton editButton;
	
	/** window for adding / editing tables */
	private JFrame frame;
	/** name field in window */
	private JTextField nameField;
	/** edited table */
	private Table editTable;
	/**
	 * Background for a blank name field; gaining focus resets it to white.
	 */
	private Color errorColor = new Color(255, 160, 160);
	
	/**
	 * constructor
	 * 
	 * @param pParent
	 */
	public TableHandler(Editor pParent) {
		parent = pParent;
		init();
	}
	
	/**
	 * initialize
	 */
	private void init() {
		panel = new JPanel(new BorderLayout());
		panel.setPreferredSize(new Dimension(250, 200));

		JLabel label = new JLabel(Tools.loadText("tableHandler.title.tables"));
		label.setBorder(new EmptyBorder(0, 5, 0, 0));
		
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String cmd = e.getActionCommand();
				// "add" needs no selection; "del" and "edit" do nothing when no table is selected.
				if(cmd.equals("add")){ 
					openWindow(null);
					return;						
				}
				Table tbl = (Table) list.getSelectedValue();
				if(tbl == null) return;
				if(cmd.equals("del")) deleteTable(tbl);
				if(cmd.equals("edit")) openWindow(tbl);
			}
		};
		
		JToolBar bar = new JToolBar();
		bar.setFloatable(false);
		bar.add(label);
		bar.add(Box.createHorizontalGlue());
		bar.add(GUIHelper.createToolbarButton("add", Tools.loadText("tableHandler.tooltip.add"), "add", listener));
		bar.add(delButton = GUIHelper.createToolbarButton("del", Tools.loadText("tableHandler.tooltip.delete"), "del", listener));
		bar.add(editButton = GUIHelper.createToolbarButton("edit", Tools.loadText("tableHandler.tooltip.edit"), "edit", listener));

		panel.add(bar, BorderLayout.NORTH);
		
		// create table model
		model = new DefaultListModel();
		// create JList for the tables
		list = new JList(model);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		list.addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e) {
				Table tbl = (Table) list.getSelectedValue();
				if(tbl == null){
					delButton.setEnabled(false);
					editButton.setEnabled(false);					
				}else{
					delButton.setEnabled(true);
					editButton.setEnabled(true);					
					// Passes only settled selections to the table panel, and only when the table
					// differs, because setTable drops the current selection and recalculates the
					// size.
					if(!e.getValueIsAdjusting()){
						TablePanelEdit tP = parent.getTablePanel();
						if(tP.getTable() != tbl) tP.setTable(tbl);						
					}
				}
			}
		});
		
		list.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e) {
				int k = e.getKeyCode();
				// Backspace and Delete both remove the selected table; deleteTable ignores null.
				if(k == KeyEvent.VK_BACK_SPACE || k == KeyEvent.VK_DELETE) deleteTable((Table)list.getSelectedValue());
			}
		});
		
		list.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e) {
				// A double click with nothing selected passes null, which opens the window in add
				// mode.
				if(e.getClickCount() > 1) openWindow((Table) list.getSelectedValue());
			}
		});
		
		panel.add(new JScrollPane(list), BorderLayout.CENTER);
		
		initWindow();
	}
	
	/**
	 * initialize the edit table window
	 */
	private void initWindow() {
		// create window
		frame = new JFrame();
		// set window icon
		Tools.setWindowIcon(frame);
		// set properties
		frame.setResizable(false);
		// Closing by the title bar also goes through close() so the window location is saved.
		frame.addWindowListener(new WindowClosingListener() {
			public void windowClosing(WindowEvent e) {
				close();
			}			
		});
		
		JPanel panel = (JPanel) frame.getContentPane();
		panel.setLayout(new BorderLayout());
				
		/** listener for change background to normal */
		FocusListener fListener = new FocusListener(){

			public void focusLost(FocusEvent fe) {}

			// Clears the error colour that onClickOkay sets once the user returns to the field.
			public void focusGained(FocusEvent fe) {
				((JComponent)fe.getSource()).setBackground(Color.white);				
			}
		};
		
		//create panel for elements
		JPanel editPanel = new JPanel(new FlowLayout());
		
		// add name field
		editPanel.add(new JLabel(Tools.loadText("tableHandler.label.name") + ": "));		
		nameField = new JTextField(20);
		nameField.addFocusListener(fListener);
		nameField.addKeyListener(new KeyListener() {			
			public void keyTyped(KeyEvent e) {}			
			public void keyReleased(KeyEvent e) {}
			public void keyPressed(KeyEvent e) { 
				if(e.getKeyCode() != KeyEvent.VK_ENTER) return;
				// Enter acts like OK; the window closes only if the name was accepted.
				if(onClickOkay()) close(); 
			}
		});
		editPanel.add(nameField);
		
		// add
		panel.add(editPanel, BorderLayout.CENTER);
		
		// create ActionListener for buttons
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String cmd = e.getActionCommand();
				// OK closes the window only when onClickOkay accepted the name.
				if(cmd.equals("ok")) if(onClickOkay()) close();				
				if(cmd.equals("abort")) close();
			}
		};

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		
		JButton button = new JButton(Tools.loadText("tableHandler.button.ok"));
		button.setActionCommand("ok");
		button.addActionListener(listener);
		buttonPanel.add(button);
		button = new JButton(Tools.loadText("tableHandler.button.cancel"));
		button.setActionCommand("abort");
		button.addActionListener(listener);
		buttonPanel.add(button);
		
		panel.add(buttonPanel, BorderLayout.PAGE_END);				
		
		// pack
		frame.pack();
		
		// restore last window location
		Tools.restoreWindowLocation(frame, this);
	}
	
	private void deleteTable(Table table){
		if (table != null) {
			// The list is rebuilt and the config marked changed, then the first entry is selected;
			// JList ignores index 0 on an empty model.
			parent.onDeleteTable(table);
			onConfigChange(true);
			list.setSelectedIndex(0);
		}		
	}
	
	/**
	 * opens the edit table window
	 * 
	 * @param pEditTable if pEditTable is null, then the window is opened up with an empty table
	 */
	public void openWindow(Table pEditTable) {
		editTable = pEditTable;
		if(editTable == null){
			frame.setTitle(Tools.loadText("tableHandler.title.addTable"));
			// The default name is the localized label followed by the next id, e.g. id 3 gives
			// label + "3".
			int nr = parent.getConfig().getNextTableId();
			nameField.setText(Tools.loadText("tableHandler.label.table") + nr);			
		}else{
			frame.setTitle(Tools.loadText("tableHandler.title.editTable"));
			nameField.setText(editTable.getName());
			// Focus is requested only in edit mode.
			nameField.requestFocus();
		}
		frame.setVisible(true);
	}
	
	/**
	 * Getter for the table Panel
	 * @return table list panel
	 */
	public JComponent getComponent() {
		return panel;
	}
	
	/**
	 * called if config has changed (fill table model with current tables in config)
	 */
	public void onConfigChange(boolean changesToSave) {
		// remove all
		model.removeAllElements();
		Config config = parent.getConfig();
		//If there is no configuration the function will be left
		if (config == null) {
			return;
		}
		
		//Add each table to the list
		for (Table tbl : config.getTables()) {
			model.addElement(tbl);
		}

		// true marks the config as changed; false only refreshes the list.
		if (changesToSave) {
			config.onChange();
		}
	}
	
	/**
	 * is called by parent if a new config has been added
	 */
	public void onNewConfig(){
		// Selects the last used table when that option is on and the table is in the list,
		// otherwise the first entry.
		Config cfg = parent.getConfig();
		if(cfg != null){
			
			// create table
			Table tbl = null;
			
			// check if opening the last used table is activated
			if (OptionsHandler.getInstance().getOptions().getShowLastUsedTable()) {
				// get id of last used table
				Integer lastTableId = cfg.getLastUsedTableId();
				// get table which is matching config's id from internal list
				tbl = (lastTableId != null) ? cfg.getLastUsedTable() : null;
			}
			
			// show last used table
			list.setSelectedIndex((tbl != null && model.contains(tbl)) ? model.indexOf(tbl) : 0);
		}
	}
	
	/**
	 * called if okay is clicked, adds / edits the table
	 */
	public boolean onClickOkay(){
		
		// Empty or whitespace-only names are rejected and the window stays open; accepted names
		// are stored trimmed.
		if(nameField.getText().trim().length() == 0){
			nameField.setBackground(errorColor);
			return false;
		}
		
		if(editTable == null){
			Config cfg = parent.getConfig();
			// A new table goes into the current config, which must not be null here.
			cfg.addTable(new Table(cfg, nameField.getText().trim()));
			onConfigChange(true);
		}else{			
			editTable.setName(nameField.getText().trim());
			onConfigChange(true);			
		}
		// onConfigChange rebuilt the model and cleared the selection, so the table shown in the
		// panel is selected again.
		if(parent.getTablePanel().getTable() != null) list.setSelectedValue(parent.getTablePanel().getTable(), true);
		
		return true;
	}
	
	/**
	 * close add / edit window
	 */
	public void close() {
		// save window state / location / size
		saveWindowProperty();
		// close window
		frame.setVisible(false);
	}
	
	/**
	 * save all window properties used by this window
	 */
	public void saveWindowProperty() {
		// Saved under this handler as key, the same key initWindow uses to restore the location.
		Tools.addWindowProperty(this, frame);
	}
}
