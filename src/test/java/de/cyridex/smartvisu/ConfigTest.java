/*
 * Drives the launched editor the way a user would, through its buttons, File menu and file
 * chooser, to check that configs are created, saved, reopened and listed as recent files. The
 * program starts once for the class, and each test first loads a fresh Config on the event thread,
 * so the title reads "Neu - ..." before any change. Most checks wait on the window title, because
 * saving and opening finish on the event thread after the click returns; a "*" after the name
 * marks unsaved changes.
 */
package de.cyridex.smartvisu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.LinkedList;

import javax.imageio.ImageIO;
import javax.swing.JMenu;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import de.cyridex.smartvisu.data.Config;
import de.cyridex.smartvisu.data.Element;
import de.cyridex.smartvisu.data.SmartCheck;
import de.cyridex.smartvisu.data.Table;
import de.cyridex.smartvisu.elements.VisuEllipse;
import de.cyridex.smartvisu.elements.VisuImage;
import de.cyridex.smartvisu.elements.VisuRectangle;
import de.cyridex.smartvisu.elements.VisuText;

/** New, save, open and recent files of configs. */
public class ConfigTest {

	/**
	 * Shared by all tests, since the program is launched only once per class.
	 */
	static Editor editor;

	@BeforeClass
	public static void start() {
		App.start();
		editor = App.editor();
	}

	@Before
	public void newConfig() throws Exception {
		App.run(() -> editor.loadConfig(new Config()));
	}

	static String title() {
		return editor.getFrame().getTitle();
	}

	/**
	 * The wait needs the name followed by a space, which only the clean title "name - ..." has; an
	 * unsaved one reads "name* - ...".
	 */
	static File saveAs(String name) throws Exception {
		// The name is appended straight to the configs directory, so that path is expected to end
		// in a separator.
		File file = new File(Tools.getConfigsDir() + name + ".xml");
		App.click("save_as");
		App.choose(file);
		App.waitFor("saved", () -> title().startsWith(name + " "));
		return file;
	}

	@Test
	public void saveAsSaveAndOpenBringTheWholeConfigBack() throws Exception {
		Config cfg = editor.getConfig();
		Table first = editor.getTablePanel().getTable();
		Table second = new Table(cfg, "Hall");
		SmartCheck sc = new SmartCheck("Pump", "127.0.0.2");
		App.run(() -> {
			cfg.addTable(second);
			cfg.addSmartCheck(sc);
		});
		App.click("add_rect");
		App.click("add_ellipse");
		App.click("add_text");
		// A real 20 x 30 picture is written so the image element can load it; its width is
		// compared after reopening.
		File png = new File(App.DIR, "logo.png");
		ImageIO.write(new BufferedImage(20, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		App.click("add_image");
		App.choose(png);
		// The image element appears only after the chooser is approved, so the count of four is
		// awaited.
		App.waitFor("image", () -> first.getElements().size() == 4);
		Element rect = first.getElements().get(0);
		Element ellipse = first.getElements().get(1);
		VisuText text = (VisuText) first.getElements().get(2);
		// The rectangle moves 40 right and 20 down, so after reopening it lies exactly 40 to the
		// right of the ellipse, which kept its starting x.
		App.run(() -> {
			rect.setStatusMode(Element.STATUSMODE_SMARTCHECK);
			rect.setStatusSmartCheck(sc);
			ellipse.setLinkedTable(second);
			text.setText("Hello");
			rect.move(40, 20);
		});
		assertEquals("Neu* - SmartVisual Editor", title());

		File file = saveAs("home");
		assertEquals("home - SmartVisual Editor", title());
		// Saving copies the picture into an images folder named after the config.
		assertTrue(new File(App.DIR, "configs/images/home/logo.png").isFile());
		// Adding an element dirties the title again; Save then writes to the known file without
		// asking.
		App.run(() -> first.addElement(new VisuRectangle()));
		assertEquals("home* - SmartVisual Editor", title());
		App.click("save");
		App.waitFor("saved", () -> title().equals("home - SmartVisual Editor"));
		String xml = new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
		assertTrue(xml, xml.contains("<rect") && xml.contains("<ellipse") && xml.contains("<text")
				&& xml.contains("<image") && xml.contains("<device") && xml.contains("<panel"));

		// With nothing unsaved, New replaces the config without a dialog.
		App.menu("New");
		App.waitFor("new config", () -> editor.getConfig() != cfg);
		assertEquals("Neu - SmartVisual Editor", title());

		App.click("open");
		App.choose(file);
		App.waitFor("opened", () -> title().startsWith("home"));
		Config loaded = editor.getConfig();
		assertEquals(2, loaded.getTables().size());
		Table t1 = loaded.getTableById(1);
		Table t2 = loaded.getTableById(2);
		assertEquals("Hall", t2.getName());
		LinkedList<Element> elems = t1.getElements();
		// Five elements: the four added by buttons plus the rectangle added after the first save,
		// in their original order.
		assertEquals(5, elems.size());
		// VisuEllipse extends VisuRectangle, so the first element must also be checked not to be
		// an ellipse.
		assertTrue(elems.get(0) instanceof VisuRectangle && !(elems.get(0) instanceof VisuEllipse));
		assertTrue(elems.get(1) instanceof VisuEllipse);
		assertEquals("Hello", ((VisuText) elems.get(2)).getText());
		assertTrue(elems.get(3) instanceof VisuImage);
		assertEquals(20, elems.get(3).getWidth(), 0.01);
		assertNotNull(App.field(elems.get(3), "image"));
		assertEquals(40, elems.get(0).getX() - elems.get(1).getX(), 0.01);
		SmartCheck loadedSc = loaded.getSmartCheckById(1);
		assertEquals("127.0.0.2", loadedSc.getIP());
		// References come back as the very objects of the loaded config, not as copies with equal
		// data.
		assertSame(loadedSc, elems.get(0).getStatusSmartCheck());
		assertSame(t2, elems.get(1).getLinkedTable());
		// With tables 1 and 2 loaded, the next table id is 3.
		assertEquals(3, loaded.getNextTableId());

		// a config saved without table 1 loads without it
		java.nio.file.Files.write(file.toPath(), "<smartvisu id=\"home\"><panel id=\"2\" name=\"Hall\"/></smartvisu>".getBytes("UTF-8"));
		assertEquals(1, Config.loadFromFile(file).getTables().size());
	}

	@Test
	public void newAsksAboutUnsavedChanges() throws Exception {
		Config cfg = editor.getConfig();
		App.click("add_rect");
		App.menu("New");
		// Cancel leaves the config and its rectangle in place.
		App.click("Cancel");
		assertSame(cfg, editor.getConfig());
		assertEquals(1, editor.getTablePanel().getTable().getElements().size());

		App.menu("New");
		App.click("No");
		App.waitFor("discarded", () -> editor.getConfig() != cfg);
		assertEquals(0, editor.getTablePanel().getTable().getElements().size());

		App.click("add_ellipse");
		Config unsaved = editor.getConfig();
		App.menu("New");
		// Yes asks for a file; cancelling that chooser aborts New, so the unsaved config stays.
		App.click("Yes");
		App.choose(null);
		assertSame(unsaved, App.edt(() -> editor.getConfig()));
		App.menu("New");
		// Choosing a file saves to it and then starts the new config, whose clean title ends the
		// wait.
		App.click("Yes");
		App.choose(new File(Tools.getConfigsDir() + "asked.xml"));
		App.waitFor("saved and new", () -> title().startsWith("Neu -"));
		Config saved = Config.loadFromFile(new File(Tools.getConfigsDir() + "asked.xml"));
		assertTrue(saved.getTableById(1).getElements().getFirst() instanceof VisuEllipse);
	}

	@Test
	public void recentFilesOpenAnEntryAndClear() throws Exception {
		saveAs("recent");
		App.click("add_text");
		// Loading a config directly replaces the changed one without the dialog that New shows.
		App.run(() -> editor.loadConfig(new Config()));
		JMenu history = App.field(editor, "fileHistoryMenu");
		assertEquals("recent", history.getItem(0).getText());
		App.later(() -> history.getItem(0).doClick());
		App.waitFor("opened from history", () -> title().startsWith("recent"));

		// The last history entry clears the list, which then holds only the "<empty>" placeholder.
		App.later(() -> history.getItem(history.getItemCount() - 1).doClick());
		App.waitFor("cleared", () -> history.getItemCount() == 1);
		assertEquals("<empty>", history.getItem(0).getText());
	}
}
