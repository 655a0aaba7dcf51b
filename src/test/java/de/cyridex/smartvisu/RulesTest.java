/*
 * Checks the rules of Tools, LangFile, Table, SmartCheck, Element and Registration directly on
 * objects built in each test, with no windows or network, after App.reset prepares the files. Each
 * test builds its own data and stands alone.
 */
package de.cyridex.smartvisu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import de.cyridex.smartvisu.config.LangFile;
import de.cyridex.smartvisu.data.Config;
import de.cyridex.smartvisu.data.Element;
import de.cyridex.smartvisu.data.JobStatus;
import de.cyridex.smartvisu.data.SmartCheck;
import de.cyridex.smartvisu.data.Table;
import de.cyridex.smartvisu.elements.VisuRectangle;
import de.cyridex.smartvisu.register.Registration;

/** The rules the jobs rest on, without starting the program. */
public class RulesTest {

	@BeforeClass
	public static void files() {
		App.reset();
	}

	@Test
	public void toolsNormalizeAddressesAndReplacePlaceholders() {
		// Leading zeros in each part are dropped, while a host name passes unchanged.
		assertEquals("127.0.0.9", Tools.getNormalizedIP("127.000.000.009"));
		assertEquals("host.example", Tools.getNormalizedIP("host.example"));
		// Only the text after the last dot counts, and a name whose only dot comes first has no
		// extension.
		assertEquals("gz", Tools.getFileExtension("a.tar.gz"));
		assertEquals("", Tools.getFileExtension(".hidden"));
		// Every occurrence of the placeholder is replaced, and an unknown key comes back as
		// itself.
		assertEquals("File and File", Tools.handlePlaceholders("$translate(\"editor.menu.file\") and $translate(\"editor.menu.file\")"));
		assertEquals("unknown.key", Tools.loadText("unknown.key"));
	}

	@Test
	public void languageFilesImportMergeAndSaveByColumn() throws Exception {
		LangFile lf = LangFile.importLangFile(new BufferedReader(new StringReader(
				"# comment\nID;English;Deutsch\nk1;one;eins\nk2;;zwei\n")));
		assertEquals("one", lf.get("English").get("k1"));
		assertFalse(lf.get("English").containsKey("k2"));
		assertEquals("zwei", lf.get("Deutsch").get("k2"));

		LangFile other = LangFile.importLangFile(new BufferedReader(new StringReader("ID;Deutsch\nk1;EINS\nk3;drei\n")));
		// Without overwrite, merge only adds missing keys (k3) and keeps existing ones (k1 stays
		// "eins"); with overwrite the incoming "EINS" wins.
		lf.merge(other, false);
		assertEquals("eins", lf.get("Deutsch").get("k1"));
		assertEquals("drei", lf.get("Deutsch").get("k3"));
		lf.merge(other, true);
		assertEquals("EINS", lf.get("Deutsch").get("k1"));

		StringWriter sw = new StringWriter();
		// Saving and reading back must give equal maps for each column.
		lf.save(new PrintWriter(sw));
		LangFile again = LangFile.importLangFile(new BufferedReader(new StringReader(sw.toString())));
		assertEquals(lf.get("Deutsch"), again.get("Deutsch"));
		assertEquals(lf.get("English"), again.get("English"));
	}

	/**
	 * A rectangle whose status comes from the given SmartCheck.
	 */
	static Element device(SmartCheck sc) {
		Element e = new VisuRectangle();
		e.setStatusMode(Element.STATUSMODE_SMARTCHECK);
		e.setStatusSmartCheck(sc);
		return e;
	}

	@Test
	public void tableStatusRanksNoAlarmBelowUnknownBelowAlarms() {
		Config cfg = new Config();
		Table inner = cfg.getTableById(1);
		Table outer = new Table(cfg, "outer");
		cfg.addTable(outer);
		assertEquals(0, outer.updateStatus(0));

		inner.getElements().add(device(new SmartCheck("a", "127.0.0.2", 1)));
		// Trace of the expected ranking: {1} gives 1, and adding 0 gives 0, so 0 outranks 1. The
		// outer table reaches 2 from its own device over the linked inner table's 0, and once
		// inner gains a 3, the link carries 3 up to outer.
		assertEquals(1, inner.updateStatus(0));
		inner.getElements().add(device(new SmartCheck("b", "127.0.0.3", 0)));
		assertEquals(0, inner.updateStatus(0));

		Element link = new VisuRectangle();
		link.setStatusMode(Element.STATUSMODE_TABLE);
		link.setStatusTable(inner);
		outer.getElements().add(link);
		outer.getElements().add(device(new SmartCheck("c", "127.0.0.4", 2)));
		assertEquals(2, outer.updateStatus(0));
		inner.getElements().add(device(new SmartCheck("d", "127.0.0.5", 3)));
		assertEquals(3, outer.updateStatus(0));
	}

	@Test
	public void jobStatesDropTheTriggerValidatorAndPutTheSystemAlarmFirst() {
		SmartCheck sc = new SmartCheck("a", "127.0.0.2");
		sc.setJobStates(Arrays.asList(new JobStatus("1", "beta", 1), new JobStatus("2", "$translate(\"measurement_job_trigger_validator\")", 3),
				new JobStatus("3", "Alpha", 2), new JobStatus("4", "$translate(\"measurement_job_system_alarm_state\")", 1)));
		// The trigger validator job is dropped (4 entries become 3), the system alarm job moves
		// first, and the rest follow by name regardless of case, so "Alpha" precedes "beta".
		assertEquals(3, sc.getJobStates().size());
		assertEquals("4", sc.getJobStates().get(0).getId());
		assertEquals("Alpha", sc.getJobStates().get(1).getName());
		assertEquals("System alarm", Tools.handlePlaceholders(sc.getJobStates().get(0).getName()));

		Element e = new VisuRectangle();
		e.setStatusMode(Element.STATUSMODE_JOB);
		e.setStatusSmartCheck(sc);
		e.setJobIds(Arrays.asList("1", "3", "9"));
		// Of the watched ids, 1 has status 1, 3 has status 2 and 9 matches no job; the expected 2
		// is the highest status found.
		assertEquals(2, e.getOverallJobStatus());
	}

	@Test
	public void registrationRefusesAWrongHeaderAndAWrongChecksum() throws Exception {
		File f = new File(App.DIR, "candidate.dat");
		// Three candidate files, each expected to be refused: a wrong header first, then two files
		// with the expected header.
		Files.write(f.toPath(), "NOTREG\0\0abcdefghijklmnop".getBytes("ASCII"));
		assertNull(Registration.readFrom(f));
		Files.write(f.toPath(), "FAGREG\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0".getBytes("ASCII"));
		assertNull(Registration.readFrom(f));
		Files.write(f.toPath(), "FAGREG\1\0abcdefghijklmnop".getBytes("ASCII"));
		assertNull(Registration.readFrom(f));
		assertTrue(f.delete());
	}
}
