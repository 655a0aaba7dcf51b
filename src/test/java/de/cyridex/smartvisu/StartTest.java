/*
 * Starts the program once and checks what a first start sets up, then starts a second JVM on the
 * same class path while the first is running. The second test closes the editor first, so a
 * reappearing window can only come from the second start.
 */
package de.cyridex.smartvisu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.SystemTray;
import java.util.concurrent.TimeUnit;

import javax.swing.JList;

import org.junit.BeforeClass;
import org.junit.Test;

/** Start and second start. */
public class StartTest {

	@BeforeClass
	public static void start() {
		App.start();
	}

	@Test
	public void startShowsEditorTrayAndService() throws Exception {
		Editor editor = App.editor();
		assertNotNull(editor);
		assertTrue(editor.getFrame().isShowing());
		assertEquals("Neu - SmartVisual Editor", editor.getFrame().getTitle());
		assertEquals("File", editor.getFrame().getJMenuBar().getMenu(0).getText());
		JList<?> tables = App.find(JList.class, l -> l.getModel().getSize() > 0);
		assertEquals("Table1", tables.getModel().getElementAt(0).toString());
		// One tray icon, not one per start.
		assertEquals(1, SystemTray.getSystemTray().getTrayIcons().length);
		String[] resp = App.get("/configs/");
		assertEquals("200", resp[0]);
		assertTrue(resp[1], resp[1].startsWith("<configlist>"));
	}

	@Test
	public void secondStartOpensTheRunningEditorAndExits() throws Exception {
		Editor editor = App.editor();
		App.run(() -> editor.close());
		assertFalse(editor.getFrame().isVisible());

		Process second = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
				SmartVisuSrv.class.getName()).inheritIO().start();
		// The second process must end within 60 seconds with status 0, while the first program
		// reopens its own editor, the same instance as before.
		assertTrue(second.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, second.exitValue());
		App.waitFor("editor shown again", () -> editor.getFrame().isVisible());
		assertTrue(App.editor() == editor);
	}
}
