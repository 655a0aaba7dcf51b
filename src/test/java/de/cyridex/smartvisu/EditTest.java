/*
 * Edits tables and elements through the editor's dialogs, buttons and edit panel, with mouse and
 * key events built by hand and dispatched straight to the panel on the event thread, so no real
 * pointer or focus is needed. The program is launched once for the class and each test loads a
 * fresh Config, so the panel shows table 1 with no elements. Click and drag positions follow from
 * the rectangle's default bounds of 10..110 by 10..70, and the selection is read from the select
 * handler's private list.
 */
package de.cyridex.smartvisu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import de.cyridex.smartvisu.data.Config;
import de.cyridex.smartvisu.data.Element;
import de.cyridex.smartvisu.data.JobStatus;
import de.cyridex.smartvisu.data.SmartCheck;
import de.cyridex.smartvisu.data.Table;
import de.cyridex.smartvisu.elements.VisuEllipse;
import de.cyridex.smartvisu.elements.VisuRectangle;
import de.cyridex.smartvisu.elements.VisuText;
import de.cyridex.smartvisu.gui.ColorButton;
import de.cyridex.smartvisu.gui.EditHandler;
import de.cyridex.smartvisu.gui.SelectHandler;
import de.cyridex.smartvisu.gui.TableHandler;
import de.cyridex.smartvisu.gui.TablePanelEdit;

/** Tables, elements, editing on the panel, layers and the element dialog. */
public class EditTest {

	static Editor editor;
	static TablePanelEdit panel;

	@BeforeClass
	public static void start() {
		App.start();
		editor = App.editor();
		panel = editor.getTablePanel();
	}

	@Before
	public void newConfig() throws Exception {
		App.run(() -> editor.loadConfig(new Config()));
	}

	static Table table() {
		return panel.getTable();
	}

	static void mouse(int id, int x, int y, int modifiers, int clicks) throws Exception {
		App.run(() -> panel.dispatchEvent(new MouseEvent(panel, id, System.currentTimeMillis(), modifiers, x, y, clicks, false, MouseEvent.BUTTON1)));
	}

	/**
	 * A click is press, release and click at one point, in the order the toolkit delivers them.
	 */
	static void click(int x, int y, int modifiers) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, x, y, modifiers, 1);
		mouse(MouseEvent.MOUSE_RELEASED, x, y, modifiers, 1);
		mouse(MouseEvent.MOUSE_CLICKED, x, y, modifiers, 1);
	}

	/**
	 * A single drag step, flagged with button 1 held, carries the pointer straight to the end
	 * point before release.
	 */
	static void drag(int x1, int y1, int x2, int y2) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, x1, y1, 0, 1);
		mouse(MouseEvent.MOUSE_DRAGGED, x2, y2, InputEvent.BUTTON1_DOWN_MASK, 0);
		mouse(MouseEvent.MOUSE_RELEASED, x2, y2, 0, 1);
	}

	/**
	 * Keys with a character also send KEY_TYPED, as a real keyboard would; arrows and Delete pass
	 * CHAR_UNDEFINED and send only KEY_PRESSED.
	 */
	static void key(int code, char c) throws Exception {
		App.run(() -> {
			panel.dispatchEvent(new KeyEvent(panel, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, c));
			if (c != KeyEvent.CHAR_UNDEFINED) {
				panel.dispatchEvent(new KeyEvent(panel, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
			}
		});
	}

	static List<Element> selection() throws Exception {
		return App.field(panel.getSelectHandler(), "elements");
	}

	@Test
	public void tablesAreAddedRenamedDeletedAndChosen() throws Exception {
		TableHandler th = App.field(editor, "tableHandler");
		JTextField name = App.field(th, "nameField");
		JList<?> list = App.field(th, "list");

		// Opening without a table starts a new one, proposed as Table2.
		App.run(() -> th.openWindow(null));
		assertEquals("Table2", name.getText());
		// A blank name is rejected and the count stays 1.
		App.run(() -> name.setText("  "));
		App.click("OK");
		assertEquals(1, editor.getConfig().getTables().size());
		App.run(() -> name.setText("Hall"));
		App.click("OK");
		App.waitFor("table added", () -> editor.getConfig().getTables().size() == 2);
		Table hall = editor.getConfig().getTableById(2);
		assertEquals("Hall", hall.getName());

		// Choosing in the list switches the panel to that table.
		App.run(() -> list.setSelectedValue(hall, false));
		assertSame(hall, table());

		App.run(() -> th.openWindow(hall));
		App.run(() -> name.setText("Hall 2"));
		App.click("OK");
		App.waitFor("renamed", () -> hall.getName().equals("Hall 2"));
		assertEquals("Hall 2", list.getModel().getElementAt(1).toString());

		// del removes the table on show, and the panel falls back to table 1.
		App.click("del");
		App.waitFor("deleted", () -> editor.getConfig().getTables().size() == 1);
		assertEquals(1, table().getId());
	}

	@Test
	public void elementsAreAddedSelectedMovedResizedTypedAndDeleted() throws Exception {
		App.click("add_rect");
		App.click("add_ellipse");
		App.click("add_text");
		App.waitFor("elements", () -> table().getElements().size() == 3);
		Element rect = table().getElements().get(0);
		Element ellipse = table().getElements().get(1);
		VisuText text = (VisuText) table().getElements().get(2);
		assertTrue(rect instanceof VisuRectangle && ellipse instanceof VisuEllipse);
		// The ellipse moves to 210..310 by 10..70, and the text moves down out of the rubber band
		// used below.
		App.run(() -> {
			ellipse.move(200, 0);
			text.move(0, 200);
			panel.paintImmediately(panel.getBounds());
		});

		// an ellipse is not picked in its bounding box's corner
		click(212, 12, 0);
		assertTrue(selection().isEmpty());

		// A plain click selects one element, Ctrl adds the ellipse by its centre, and a click on
		// empty space clears the selection.
		click(50, 40, 0);
		assertEquals(Arrays.asList(rect), selection());
		click(260, 40, InputEvent.CTRL_DOWN_MASK);
		assertEquals(Arrays.asList(rect, ellipse), selection());
		click(400, 400, 0);
		assertTrue(selection().isEmpty());

		// rubber band around both shapes
		drag(5, 5, 320, 80);
		assertEquals(Arrays.asList(rect, ellipse), selection());

		// Clearing first and then selecting the rectangle makes the drag a move by 30, 20: x goes
		// from 10 to 40, y from 10 to 30.
		click(400, 400, 0);
		click(50, 40, 0);
		drag(50, 40, 80, 60);
		assertEquals(40, rect.getX(), 0.01);
		assertEquals(30, rect.getY(), 0.01);

		// The right arrow moves the selection by 5, from 40 to 45.
		key(KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED);
		assertEquals(45, rect.getX(), 0.01);

		// the south-east handle of the selection grows the rectangle
		drag(145, 95, 165, 105);
		// The drag of 20 by 10 grows 100 x 60 to 120 x 70, both sides staying above MIN_SIZE.
		assertEquals(120, rect.getWidth(), 0.01);
		assertEquals(70, rect.getHeight(), 0.01);

		key(KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED);
		assertFalse(table().getElements().contains(rect));

		// typing into a text of a saved config
		App.later(() -> editor.getConfig().save());
		App.choose(new File(Tools.getConfigsDir() + "typed.xml"));
		App.run(() -> panel.getSelectHandler().setSelectedElement(text));
		// The typed character is appended to the default text "Text" and marks the config unsaved;
		// backspace then removes it.
		key(KeyEvent.VK_A, '!');
		assertEquals("Text!", text.getText());
		assertEquals("typed* - SmartVisual Editor", editor.getFrame().getTitle());
		key(KeyEvent.VK_BACK_SPACE, '\b');
		assertEquals("Text", text.getText());
	}

	@Test
	public void layersMoveForwardBackwardForegroundBackground() throws Exception {
		Element a = new VisuRectangle(), b = new VisuRectangle(), c = new VisuRectangle();
		App.run(() -> {
			table().addElement(a);
			table().addElement(b);
			table().addElement(c);
			panel.getSelectHandler().setSelectedElement(a);
		});
		App.click("bring_forward");
		// Forward swaps with the next element, foreground moves to the end, backward swaps with
		// the previous one and background moves to the start.
		assertEquals(Arrays.asList(b, a, c), table().getElements());
		App.click("bring_foreground");
		assertEquals(Arrays.asList(b, c, a), table().getElements());
		App.click("bring_backward");
		assertEquals(Arrays.asList(b, a, c), table().getElements());
		App.click("bring_background");
		assertEquals(Arrays.asList(a, b, c), table().getElements());
		// With the selection already at the back, the background button is disabled.
		assertFalse(editor.getButton("background").isEnabled());
	}

	@Test
	public void elementDialogSetsStatusLinkTextAndDeletes() throws Exception {
		Config cfg = editor.getConfig();
		SmartCheck sc = new SmartCheck("Pump", "127.0.0.2");
		// Jobs are set directly so the dialog has jobs to offer without polling.
		sc.setJobStates(Arrays.asList(new JobStatus("7", "Bearing", 3), new JobStatus("8", "Gear", 1)));
		Table hall = new Table(cfg, "Hall");
		VisuText text = new VisuText();
		App.run(() -> {
			cfg.addSmartCheck(sc);
			cfg.addTable(hall);
			table().addElement(text);
		});
		EditHandler eh = panel.getEditHandler();
		JComboBox<?> devices = App.field(eh, "cboxDevices");

		App.run(() -> eh.open(text));
		App.click("Device");
		App.run(() -> devices.setSelectedItem(sc));
		App.click("OK");
		assertEquals(Element.STATUSMODE_SMARTCHECK, text.getStatusMode());
		assertEquals("Arial", text.getFontFamily());
		assertSame(sc, text.getStatusSmartCheck());

		App.run(() -> eh.open(text));
		// Select all jobs takes both ids in list order; from states 3 and 1 the overall job status
		// is 3.
		App.click("Job");
		App.click("Select all jobs");
		App.click("OK");
		assertEquals(Element.STATUSMODE_JOB, text.getStatusMode());
		assertEquals(Arrays.asList("7", "8"), text.getJobIds());
		assertEquals(3, text.getOverallJobStatus());

		App.run(() -> eh.open(text));
		JRadioButton tableMode = App.field(eh, "rbTable");
		// Table mode with Hall sets both the status table and the linked table.
		App.run(() -> tableMode.doClick());
		JComboBox<?> tables = App.field(eh, "cboxTables");
		App.run(() -> tables.setSelectedItem(hall));
		App.click("OK");
		assertEquals(Element.STATUSMODE_TABLE, text.getStatusMode());
		assertSame(hall, text.getStatusTable());
		assertSame(hall, text.getLinkedTable());

		App.run(() -> eh.open(text));
		// Off clears the status mode while the link, text, font size and colour are set in the
		// same dialog.
		App.click("Off");
		JComboBox<?> links = App.field(eh, "cboxLinkTables");
		JTextField txt = App.field(eh, "txtText");
		JComboBox<?> size = App.field(eh, "boxFontSize");
		ColorButton color = App.field(eh, "btnFontColor");
		App.run(() -> {
			links.setSelectedItem(hall);
			txt.setText("Boiler");
			size.setSelectedItem(30);
			color.setColor(Color.red);
		});
		App.click("OK");
		assertEquals(Element.STATUSMODE_OFF, text.getStatusMode());
		assertSame(hall, text.getLinkedTable());
		assertEquals("Boiler", text.getText());
		assertEquals(30, text.getFontSize());
		assertEquals(Color.red, text.getColor());

		App.run(() -> eh.open(text));
		// Deleting from the dialog also drops the element from the selection.
		App.click("Delete");
		App.waitFor("deleted", () -> table().getElements().isEmpty());
		SelectHandler sh = panel.getSelectHandler();
		assertFalse(sh.isElementSelected(text));
	}
}
