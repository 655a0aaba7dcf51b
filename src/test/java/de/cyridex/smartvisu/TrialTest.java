/*
 * Backdates the first run time before launch so the trial counts as expired. It then checks the
 * alert window, the disabled save controls, a save that writes nothing, and a new alert on each
 * /open call.
 */
package de.cyridex.smartvisu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JMenuItem;

import org.junit.Test;

import de.cyridex.smartvisu.config.OptionsHandler;
import de.cyridex.smartvisu.data.Config;
import de.cyridex.smartvisu.data.StatusUpdater;

/** After 60 days without registration the alert shows, saving is off and no polling runs. */
public class TrialTest {

	/**
	 * Counts visible RegAlertFrame windows, so a second alert shows as 2.
	 */
	static int alerts() {
		int n = 0;
		for (Window w : Window.getWindows()) {
			if (w instanceof RegAlertFrame && w.isShowing()) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void anExpiredTrialAlertsDisablesSavingAndPolling() throws Exception {
		App.reset();
		// The long literal keeps 61 days in milliseconds, 5,270,400,000, from overflowing int.
		OptionsHandler.getInstance().getOptions().setFirstruntime(System.currentTimeMillis() - 61L * 24 * 60 * 60 * 1000);
		App.launch();
		Editor editor = App.editor();
		assertTrue(Tools.isExpired());
		assertEquals(1, alerts());

		assertFalse(((JMenuItem) App.field(editor, "saveBtn")).isEnabled());
		assertFalse(((JMenuItem) App.field(editor, "saveAsBtn")).isEnabled());
		assertFalse(((JButton) App.field(editor, "saveToolbarBtn")).isEnabled());
		assertFalse(((JButton) App.field(editor, "saveAsToolbarBtn")).isEnabled());
		StatusUpdater updater = editor.getStatusUpdater();
		// Reads the updater's private flag to see that no polling started.
		assertFalse((Boolean) App.field(updater, "isRunning"));

		Config cfg = editor.getConfig();
		App.run(() -> {
			cfg.setPath(Tools.getConfigsDir());
			cfg.setId("expired");
			cfg.save();
		});
		// The file must stay absent even though save was called.
		assertFalse(new File(Tools.getConfigsDir() + "expired.xml").exists());

		assertEquals("ok\n", App.get("/open")[1]);
		// Opening through the REST call shows another alert alongside the first.
		App.waitFor("second alert", () -> alerts() == 2);
	}
}
