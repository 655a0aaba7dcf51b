/*
 * Starts the program once, adds a small PNG to the current table and saves the config as "plant"
 * in the configs folder. It then queries the REST service through App.get and opens the About
 * window through the menu. Both tests share the one editor kept in the static field.
 */
package de.cyridex.smartvisu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JEditorPane;

import org.junit.BeforeClass;
import org.junit.Test;

import de.cyridex.smartvisu.data.Config;
import de.cyridex.smartvisu.elements.VisuImage;

/** The REST service and the About window with its activation. */
public class ServiceTest {

	static Editor editor;

	@BeforeClass
	public static void start() throws Exception {
		App.start();
		editor = App.editor();
		File png = new File(App.DIR, "logo.png");
		// A 4x4 image is enough to give the config one image file to serve.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		Config cfg = editor.getConfig();
		App.run(() -> {
			try {
				// addElement can throw a checked exception, which the lambda cannot pass on, so it
				// is wrapped.
				editor.getTablePanel().getTable().addElement(new VisuImage(png));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			cfg.setPath(Tools.getConfigsDir());
			cfg.setId("plant");
			cfg.save();
		});
	}

	@Test
	public void restCallsAnswerFromTheConfigsAndAppFolders() throws Exception {
		String list = App.get("/configs/")[1];
		long stamp = new File(Tools.getConfigsDir() + "plant.xml").lastModified();
		// The listing carries the file's modification time, so the expected entry is built from
		// it.
		assertTrue(list, list.contains("<config id=\"plant\" timestamp=\"" + stamp + "\" />"));
		assertTrue(App.get("/configs/plant/")[1].contains("<smartvisu id=\"plant\""));
		assertTrue(App.get("/configs/plant/images")[1].contains("<image id=\"logo.png\" />"));
		// The encoded "%26" reaches the service as "R&D" and must come back escaped as "&amp;".
		assertTrue(App.get("/configs/R%26D/images")[1].contains("<images config=\"R&amp;D\">"));
		String[] image = App.get("/configs/plant/images/logo.png");
		assertEquals("200", image[0]);
		assertTrue(image[1].contains("PNG"));
		String langs = App.get("/languages/")[1];
		assertTrue(langs.contains("ID;English") && langs.contains("editor.menu.file;File"));
		assertTrue(App.get("/options/")[1].contains("<serverPort>47136</serverPort>"));

		// Encoded "../" segments must reach neither the options file nor another config's images.
		assertFalse(App.get("/configs/..%2Foptions/")[0].equals("200"));
		assertEquals("404", App.get("/configs/plant/images/..%2F..%2Foptions.xml")[0]);
		assertFalse(App.get("/configs/..%2Fconfigs%2Fimages%2Fplant/images")[1].contains("logo"));

		App.run(() -> editor.close());
		// /open answers "ok" and shows the closed editor again.
		assertEquals("ok\n", App.get("/open")[1]);
		App.waitFor("editor", () -> editor.getFrame().isShowing());
	}

	@Test
	public void aboutShowsVersionAndTrialAndRefusesAFileThatIsNoRegistration() throws Exception {
		AboutFrame about = App.field(editor, "aboutFrame");
		App.menu("About");
		App.waitFor("about", () -> about.isShowing());
		String html = ((JEditorPane) App.field(about, "contentPane")).getText().replaceAll("\\s+", " ");
		// A fresh start leaves 59 days of the trial.
		assertTrue(html, html.contains("Version: 1.24.1.1"));
		assertTrue(html, html.contains("Unregistered trial version"));
		assertTrue(html, html.contains("The trial period ends in 59 days."));

		File notOne = new File(App.DIR, "not-a-registration.dat");
		// The header differs from the one a registration file carries, so activation must store
		// nothing.
		Files.write(notOne.toPath(), "FAGREX\0\0 whatever".getBytes("UTF-8"));
		App.click("Activate");
		App.choose(notOne);
		App.click("OK");
		assertNull(Tools.getRegistration());
		assertFalse(new File(Tools.getRegistrationFile()).exists());
		App.click("Close");
		App.waitFor("about closed", () -> !about.isShowing());
	}
}
