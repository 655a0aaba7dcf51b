/*
 * Shows a config's tables in a frame of its own, with a toolbar for stepping back and forward
 * through a history of shown tables and for switching to the editor. The owning editor calls open
 * with a config, and close hides the frame, clears history and per-table status, and then either
 * returns control to the editor or, after a language change, disposes the frame and has the server
 * rebuild the editor. The frame is built once in init and reused across open and close cycles;
 * config is non-null only while the viewer is open.
 */
package de.cyridex.smartvisu;

import de.cyridex.smartvisu.config.LanguageHandler;
import de.cyridex.smartvisu.config.OptionsHandler;
import de.cyridex.smartvisu.data.Config;
import de.cyridex.smartvisu.data.Table;
import de.cyridex.smartvisu.gui.GUIHelper;
import de.cyridex.smartvisu.gui.HistoryHandler;
import de.cyridex.smartvisu.gui.TablePanel;
import de.cyridex.smartvisu.gui.WindowClosingListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

public class Viewer implements ActionListener {
	
	private Editor parent;
	
	private Config config;
	
	private JButton btnPrev;
	private JButton btnNext;
	
	/**
	 * Replaced by a fresh instance on every open, so history never spans two openings.
	 */
	private HistoryHandler historyHandler;
	
	private JFrame frame;
	private TablePanel tablePanel;
	
	public Viewer(Editor pParent) {
		parent = pParent;
		init();
	}
	
	private void init() {
		Tools.debug("init");
		tablePanel = new TablePanel(this);
		historyHandler = new HistoryHandler(this, tablePanel);
		
		frame = new JFrame();
		// Closing from the window decoration goes through close(), which may ask about unsaved
		// changes and can be cancelled.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		Tools.setWindowIcon(frame);
		frame.addWindowListener(new WindowClosingListener() {
			@Override
			public void windowClosing(WindowEvent arg0) {
				close();
			}
		});
		
		// Panel und Layout:
		JPanel panel = (JPanel)frame.getContentPane();
		panel.setLayout(new BorderLayout());
		panel.add(new JScrollPane(tablePanel), BorderLayout.CENTER);
		
		// Größe der Anwendung hier, da wir ihn nun für den Viewer wissen:
		frame.setSize(new Dimension(800, 600));
		frame.setLocationRelativeTo(null);
		Tools.restoreWindowProperty(frame, this);
		
		// Toolbar
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		// The action commands given here are the strings matched in actionPerformed.
		toolbar.add(btnPrev = GUIHelper.createToolbarButton("history-prev", Tools.loadText("viewer.tooltip.back"), "history_prev", this));
		toolbar.add(btnNext = GUIHelper.createToolbarButton("history-next", Tools.loadText("viewer.tooltip.forward"), "history_next", this));
		toolbar.addSeparator();
		toolbar.add(GUIHelper.createToolbarButton("mode-edit", Tools.loadText("viewer.tooltip.editmode"), "editor", this));
		panel.add(toolbar, BorderLayout.NORTH);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals("history_prev")) {
			this.historyHandler.goPrev();
			updateButtons();
		} else if (cmd.equals("history_next")) {
			this.historyHandler.goNext();
			updateButtons();
		} else if (cmd.equals("editor")) {
			// Startup switches to editor mode, and close(true) closes without the unsaved-changes
			// prompt and hands control back to the editor.
			OptionsHandler.getInstance().getOptions().setStartInViewMode(false);
			close(true);
		}
	}
	
	public void open(Config cfg, Table table) {
		// A null table falls back to the config's first table.
		Table tbl = table != null ? table : cfg.getTables().getFirst();
		this.config = cfg;
		frame.setTitle(cfg.getId() + " - " + Tools.loadText("viewer.title"));
		tablePanel.setTable(tbl);
		historyHandler = new HistoryHandler(this, tablePanel);
		frame.setVisible(true);
		// Asks the editor's status updater to refresh right away.
		parent.getStatusUpdater().updateNow();
	}
	
	public void open(Config cfg) {
		open(cfg, cfg.getTables().getFirst());
	}
	
	/**
	 * Opens the viewer for the given config.
	 * 
	 * @param cfg
	 * @param loadLastTable
	 *		load the last used Table instead of the first one (if there is one)
	 */
	public void open(Config cfg, boolean loadLastTable) {
		Table lastUsedTable = cfg.getLastUsedTable();
		if (loadLastTable && lastUsedTable != null) {
			open(cfg, lastUsedTable);
		} else {
			open(cfg);
		}
	}
	
	/**
	 * Closes this viewer.<br />
	 * If switchToEditor is false, you'll be asked to save or discard unsaved changes
	 * 
	 * @param switchToEditor
	 * @return true, when the viewer is successfully closed. false when closing was cancelled
	 */
	public boolean close(boolean switchToEditor) {
		// Switching to the editor never prompts; otherwise the editor's unsaved-changes check
		// decides, and a false result leaves everything untouched.
		boolean doClose = switchToEditor || parent.confirmUnsavedConfig();
		if (doClose) {
			// Geometry is saved before hiding, so the next open restores it.
			saveWindowProperty();
			historyHandler.reset();
			// Uses config, so open must have run before close.
			for (Table tbl : config.getTables()) {
				tbl.resetStatus();
			}
			config = null;
			frame.setVisible(false);
			parent.setOpened(false);
			if (switchToEditor) {
				parent.onViewerClose();
			// language has changed and all translateable objects have to be reloaded
			} else if (LanguageHandler.getInstance().hasLanguageChanged()) {
				// Disposing instead of only hiding lets the reset editor build fresh windows with
				// texts in the new language.
				frame.dispose();
				parent.getStatusUpdater().stop();
				SmartVisuSrv.getInstance().resetEditor();
			}
		}
		return doClose;
	}
	
	public void close() {
		close(false);
	}
	
	public void saveWindowProperty() {
		Tools.addWindowProperty(this, frame);
	}
	
	public void onUpdate() {
		// Does nothing until a table has been set on the panel.
		if (tablePanel.getTable() == null) {
			return;
		}
		tablePanel.getTable().updateStatus(0);
		updateButtons();
		tablePanel.repaint();
	}
	
	public void bringToFront() {
		Tools.bringToFront(this.frame);
	}
	
	private void updateButtons() {
		this.btnPrev.setEnabled(historyHandler.canPrev());
		this.btnNext.setEnabled(historyHandler.canNext());
	}
	
	// getters
	
	public Editor getEditor() {
		return this.parent;
	}
	
	public HistoryHandler getHistoryHandler() {
		return this.historyHandler;
	}
	
	/**
	 * Gets the currently opened config
	 */
	public Config getConfig() {
		return config;
	}
}
