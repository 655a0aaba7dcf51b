/*
 * Drives the running program through its menus and option window and checks that each choice lands
 * in the shared Options object held by OptionsHandler and changes the windows. The class setup
 * stores a start file, a table and view-mode flags before launch. The tests run in name order on
 * one program instance, so later tests see earlier changes: the data port set to 20000 is the one
 * the language test holds busy, and the table picked in the first test is the one the last test
 * reads back after reloading.
 */
package de.cyridex.smartvisu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.TrayIcon;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import de.cyridex.smartvisu.config.LangFile;
import de.cyridex.smartvisu.config.OptionsHandler;
import de.cyridex.smartvisu.data.Options;
import de.cyridex.smartvisu.gui.JIntField;
import de.cyridex.smartvisu.gui.TablePanel;

/** Option toggles, update interval, ports, language and kept settings. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OptionsTest {

	/**
	 * Start file written by the setup, reused by the last test for the file history.
	 */
	static File last;

	static Options options() {
		return OptionsHandler.getInstance().getOptions();
	}

	@BeforeClass
	public static void start() throws Exception {
		// Reset comes first so the options set below are the ones launch reads.
		App.reset();
		last = new File(Tools.getConfigsDir() + "last.xml");
		// A config with two tables, ids 1 and 2, so nextTableId continues at 3.
		Files.write(last.toPath(), ("<smartvisu id=\"last\" nextTableId=\"3\" nextSmartCheckId=\"1\">"
				+ "<panel id=\"1\" name=\"Front\"/><panel id=\"2\" name=\"Back\"/></smartvisu>").getBytes("UTF-8"));
		options().setLastUsedFile(last);
		// Remembering table 2 together with the two flags below makes the launched program open
		// the viewer on "Back", as the first test checks.
		options().setLastTableId("last", 2);
		options().setShowLastUsedTable(true);
		options().setStartInViewMode(true);
		App.launch();
	}

	@Test
	public void optionTogglesAreStoredAndTakeEffect() throws Exception {
		Editor editor = App.editor();
		Viewer viewer = App.field(editor, "viewer");
		TablePanel viewPanel = App.field(viewer, "tablePanel");
		assertEquals("last", editor.getConfig().getId());
		assertTrue(((JFrame) App.field(viewer, "frame")).isShowing());
		assertEquals("Back", viewPanel.getTable().getName());

		App.click("editor");
		App.waitFor("editor", () -> editor.getFrame().isShowing());
		assertEquals("Back", editor.getTablePanel().getTable().getName());

		// Each menu click flips its stored flag: loading the last file goes from on to off, and
		// showing the current table goes from off to on.
		App.menu("Load last file at start");
		assertFalse(options().getLoadLastUsedFile());
		App.menu("Start view mode with current table");
		assertTrue(options().getShowCurrentTable());
		// With the current-table option now on, switching the editor to table 1 must carry over to
		// the viewer, which then shows "Front".
		App.run(() -> editor.getTablePanel().setTable(editor.getConfig().getTableById(1)));
		App.click("viewer");
		App.waitFor("viewer on the current table", () -> viewPanel.getTable().getName().equals("Front"));
		App.click("editor");
	}

	@Test
	public void updateIntervalIsStored() throws Exception {
		App.menu("10 seconds");
		assertEquals(10, options().getUpdateInterval());
		JMenu menu = App.field(App.editor(), "updateIntervalMenu");
		// Counting checked items shows that exactly one interval stays selected after the click.
		int checked = 0;
		for (int i = 0; i < menu.getItemCount(); i++) {
			if (((JCheckBoxMenuItem) menu.getItem(i)).isSelected()) {
				checked++;
				assertEquals("10 seconds", menu.getItem(i).getText());
			}
		}
		assertEquals(1, checked);
		// Index 2 holds five minutes, the 300 seconds the last test stores.
		assertEquals("5 minutes", menu.getItem(2).getText());
	}

	@Test
	public void portsOutsideTheRangeAreRefused() throws Exception {
		OptionsFrame frame = App.field(App.editor(), "optionsFrame");
		JIntField data = App.field(frame, "txtDataPort");
		JIntField scan = App.field(frame, "txtScanPort");
		App.menu("Further options");
		App.waitFor("options frame", () -> frame.isShowing());
		App.run(() -> {
			// 80 lies below the range while 20001 is valid, yet neither is stored while one field
			// fails: the checks below still see the earlier 19003 and 19002.
			data.setInt(80);
			scan.setInt(20001);
		});
		App.click("OK");
		assertEquals("Ports must lie between 1024 and 65535.", ((JLabel) App.field(frame, "lblError")).getText());
		assertEquals(19003, options().getDataPort());
		assertEquals(19002, options().getScanPort());
		// Only the data port is corrected; the scan port 20001 entered before is kept and saved
		// with it.
		App.run(() -> data.setInt(20000));
		App.click("OK");
		App.waitFor("closed", () -> !frame.isShowing());
		assertEquals(20000, options().getDataPort());
		assertEquals(20001, options().getScanPort());
	}

	@Test
	public void whenALanguageIsImportedAndChosenTheWindowsAreRebuilt() throws Exception {
		// A CSV of this shape adds no language, so the count stays at one.
		importLanguage("bad.csv", "key;value\n", "No");
		assertEquals(1, LanguageHandlerSize());

		importLanguage("de.csv", "ID;Deutsch\neditor.menu.file;Datei\neditor.title;Editor\n", "No");
		App.waitFor("imported", () -> LanguageHandlerSize() == 2);
		// replacing all languages with a file that fails keeps them and the user file
		importLanguage("bad.csv", "key;value\n", "Yes");
		assertEquals(2, LanguageHandlerSize());
		assertTrue(new File(Tools.getLangFile()).isFile());

		App.menu("Deutsch");
		App.click("OK");
		TrayIcon icon = App.field(App.field(SmartVisuSrv.getInstance(), "trayHandler"), "trayIcon");
		// After the language switch rebuilds the windows, the tray icon must carry one mouse
		// listener, not one more per rebuild.
		assertEquals(1, (int) App.edt(() -> icon.getMouseListeners().length));
		assertEquals("Deutsch", options().getCurrentLanguage());
		Editor old = App.editor();
		App.run(() -> old.close());
		// a busy data port is taken once it is free
		java.net.DatagramSocket busy = new java.net.DatagramSocket(options().getDataPort());
		App.run(() -> SmartVisuSrv.getInstance().startEditor());
		Thread.sleep(1500);
		busy.close();
		Editor rebuilt = App.editor();
		assertTrue(rebuilt != old);
		assertEquals("Datei", rebuilt.getFrame().getJMenuBar().getMenu(0).getText());
		// The imported file has texts for only two keys, so the second menu keeps its English
		// label.
		assertEquals("Options", rebuilt.getFrame().getJMenuBar().getMenu(1).getText());
		// the rebuilt editor's updater takes over the data port
		App.waitFor("status server", () -> rebuilt.getStatusUpdater().getServerSocket() != null);
		assertEquals(options().getDataPort(), rebuilt.getStatusUpdater().getServerSocket().getLocalPort());

		File export = new File(App.DIR, "export.csv");
		App.menu("Export language file");
		App.choose(export);
		App.waitFor("exported", () -> export.length() > 0);
		// Reading the export back gives both columns: the imported German text and the built-in
		// English one.
		LangFile again = LangFile.importLangFile(new FileInputStream(export));
		assertEquals("Datei", again.get("Deutsch").get("editor.menu.file"));
		assertEquals("File", again.get("English").get("editor.menu.file"));
	}

	/** Imports a CSV through the menu, answering whether to replace the other languages, and confirms the message. */
	static void importLanguage(String name, String csv, String answer) throws Exception {
		File file = new File(App.DIR, name);
		Files.write(file.toPath(), csv.getBytes("UTF-8"));
		App.menu("Import language file");
		App.choose(file);
		App.click(answer);
		App.click("OK");
	}

	/**
	 * Number of loaded languages, used to see whether an import took effect.
	 */
	static int LanguageHandlerSize() {
		return de.cyridex.smartvisu.config.LanguageHandler.getInstance().getAllLanguages().size();
	}

	@Test
	public void windowPlacesAndOptionsSurviveARestart() throws Exception {
		Editor editor = App.editor();
		App.run(() -> {
			editor.getFrame().setBounds(30, 40, 700, 500);
			// Bounds are stored only when saveAllWindowProperties runs, so it follows the
			// setBounds call on the event thread.
			editor.saveAllWindowProperties();
		});
		options().setUpdateInterval(300);
		options().setScanAddress("127.0.0.1");
		options().getFileHistory().add(last);

		// options() is fetched again after load so the checks read the reloaded values.
		OptionsHandler.getInstance().load();
		Options loaded = options();
		assertEquals(300, loaded.getUpdateInterval());
		assertEquals("127.0.0.1", loaded.getScanAddress());
		assertEquals(last.getAbsoluteFile(), loaded.getLastUsedFile().getAbsoluteFile());
		// Table 1 is the one the first test switched the editor to.
		assertEquals(Integer.valueOf(1), loaded.getLastTableId("last"));
		assertNotNull(loaded.getWindowProperty(editor));
		assertEquals(700, loaded.getWindowProperty(editor).getWidth());
		assertEquals(40, loaded.getWindowProperty(editor).getY());
		assertEquals(1, loaded.getFileHistory().size());
		// Adding the same file again still leaves one entry, so the history holds no duplicates.
		loaded.getFileHistory().add(last);
		assertEquals(1, loaded.getFileHistory().size());
		assertNull(loaded.getLastImageDir());
	}
}
