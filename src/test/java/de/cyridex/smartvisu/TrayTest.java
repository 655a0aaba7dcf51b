/*
 * Drives the tray menu by calling the icon's listeners with a synthetic right click, then goes
 * through exit twice: once cancelled with unsaved changes and once confirmed. A security manager
 * turns System.exit into a counted exception so the test JVM survives the exit.
 */
package de.cyridex.smartvisu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.security.Permission;

import javax.swing.JLabel;

import org.junit.Test;

import de.cyridex.smartvisu.elements.VisuText;

/** The tray menu opens the editor, and exit asks about unsaved changes, then stops. */
public class TrayTest {

	static void rightClickTray() throws Exception {
		TrayIcon icon = SystemTray.getSystemTray().getTrayIcons()[0];
		// BUTTON3 with a click count of one makes a right click; the label only serves as the
		// event source the constructor needs.
		MouseEvent e = new MouseEvent(new JLabel(), MouseEvent.MOUSE_CLICKED, 0, 0, 100, 100, 1, false, MouseEvent.BUTTON3);
		App.run(() -> {
			for (MouseListener l : icon.getMouseListeners()) {
				l.mouseClicked(e);
			}
		});
	}

	@Test
	public void trayMenuOpensEditorAndExitStopsAfterTheQuestion() throws Exception {
		App.start();
		Editor editor = App.editor();
		App.run(() -> editor.close());

		rightClickTray();
		App.click("Start editor");
		App.waitFor("editor", () -> editor.getFrame().isVisible());

		// an unsaved change: cancel keeps the program running
		App.run(() -> editor.getTablePanel().getTable().addElement(new VisuText()));
		rightClickTray();
		App.click("Exit");
		App.click("Cancel");
		// After Cancel the service still answers and the icon stays.
		assertEquals("200", App.get("/configs/")[0]);
		assertEquals(1, SystemTray.getSystemTray().getTrayIcons().length);

		int[] exits = { 0 };
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exits[0]++;
				// Throwing stops System.exit and keeps the JVM alive for the checks that follow.
				throw new SecurityException("exit " + status);
			}
		});
		rightClickTray();
		App.click("Exit");
		// "No" declines saving and lets the exit go on.
		App.click("No");
		App.waitFor("exit", () -> exits[0] == 1);
		assertEquals(0, SystemTray.getSystemTray().getTrayIcons().length);
		String code;
		try {
			code = App.get("/configs/")[0];
		} catch (Exception e) {
			// A refused connection also counts as a stopped service.
			code = "refused";
		}
		// Removed before the assertion, so a failure leaves no manager installed.
		System.setSecurityManager(null);
		assertTrue("service stopped: " + code, !code.equals("200"));
	}
}
