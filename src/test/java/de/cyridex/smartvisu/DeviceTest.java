/*
 * Checks how the program finds, polls and shows devices, against a separate Java process run from
 * stubs/SmartCheckDevice.java that answers as the devices listed in a text file. The process
 * starts first, then the program is launched with a loopback scan address and a short update
 * interval, and every test begins from a fresh Config. scanAndAddBoth adds both listed devices as
 * a user would; the tests then read states from polling, from UDP packets built by send and from
 * pixels painted by the viewer. The device file is rewritten during a test and restored
 * afterwards, because the process and the file are shared by all tests.
 */
package de.cyridex.smartvisu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import de.cyridex.smartvisu.config.OptionsHandler;
import de.cyridex.smartvisu.data.Config;
import de.cyridex.smartvisu.data.Element;
import de.cyridex.smartvisu.data.SmartCheck;
import de.cyridex.smartvisu.data.Table;
import de.cyridex.smartvisu.elements.VisuEllipse;
import de.cyridex.smartvisu.elements.VisuRectangle;
import de.cyridex.smartvisu.gui.SmartCheckContextFrame;
import de.cyridex.smartvisu.gui.SmartCheckHandler;
import de.cyridex.smartvisu.gui.SmartCheckScanner;
import de.cyridex.smartvisu.gui.TablePanel;

/** Devices, scans, status and the viewer against the device stand-in in stubs/. */
public class DeviceTest {

	/**
	 * Read by the device process; devices() rewrites it while the tests run, and the next poll
	 * reflects each edit.
	 */
	static final File DEVICES = new File("target/devices.txt");
	/**
	 * One device per line as semicolon fields: kind, address, name, user, password and status;
	 * this device's status is appended by devices().
	 */
	static final String A = "device;127.0.0.2;Pump A;admin;admin123;";
	/**
	 * Fan B has status 2 and two job lines, each giving device address, job id, job name and job
	 * state: job 7 is Bearing with state 3, job 8 is Gear with state 1.
	 */
	static final String B = "device;127.0.0.3;Fan B;admin;admin123;2\njob;127.0.0.3;7;Bearing;3\njob;127.0.0.3;8;Gear;1\n";
	static Process standIn;
	static Editor editor;
	static SmartCheckScanner scanner;

	/**
	 * Only the first device's status changes; for example devices(3) makes the pump report 3 at
	 * its next poll.
	 */
	static void devices(int statusA) throws Exception {
		Files.write(DEVICES.toPath(), (A + statusA + "\n" + B).getBytes("UTF-8"));
	}

	@BeforeClass
	public static void start() throws Exception {
		// The file must exist before the process starts, because its path is passed on the command
		// line.
		devices(1);
		// the stand-in pushes its packets to a port the program does not listen on, so polling
		// alone drives the states here
		standIn = new ProcessBuilder("java", "stubs/SmartCheckDevice.java", DEVICES.getPath(), "18001", "19013").inheritIO().start();
		// The process counts as ready once something accepts a TCP connection on port 80 at the
		// fan's address.
		App.waitFor("stand-in", () -> {
			try {
				new Socket("127.0.0.3", 80).close();
				return true;
			} catch (Exception e) {
				return false;
			}
		});
		// Options are set between reset, which empties the program folder, and launch, so the
		// program starts with them.
		App.reset();
		OptionsHandler.getInstance().getOptions().setScanAddress("127.0.0.1");
		OptionsHandler.getInstance().getOptions().setUpdateInterval(10);
		App.launch();
		editor = App.editor();
		scanner = editor.getSmartCheckHandler().getSmartCheckScanner();
	}

	@AfterClass
	public static void stop() {
		// Ends the device process so it does not outlive the test class.
		standIn.destroy();
	}

	@Before
	public void newConfig() throws Exception {
		App.run(() -> editor.loadConfig(new Config()));
	}

	static Config cfg() {
		return editor.getConfig();
	}

	/** Scans and adds the stand-in's devices, as a user does. */
	static void scanAndAddBoth() throws Exception {
		// The scanner's private result list is taken before opening, so the wait can watch it fill
		// while the scan runs.
		LinkedList<SmartCheck> found = App.field(scanner, "devices");
		App.run(() -> scanner.open());
		App.waitFor("scan results", () -> found.size() == 2);
		// The result table is the one with exactly two rows; setting column 0 to true ticks both
		// devices.
		JTable table = App.find(JTable.class, t -> t.getRowCount() == 2);
		App.run(() -> {
			table.setValueAt(true, 0, 0);
			table.setValueAt(true, 1, 0);
		});
		App.click("OK");
		App.waitFor("devices added", () -> cfg().getSources().size() == 2);
	}

	@Test
	public void scanAddsCheckedDevicesAndManualAddEditDeleteWork() throws Exception {
		scanAndAddBoth();
		SmartCheck fan = cfg().getSmartCheckByIP("127.0.0.3");
		assertEquals("Fan B", fan.getName());

		JTextField name = App.field(scanner, "txtName");
		JTextField ip = App.field(scanner, "txtIP");
		JLabel error = App.field(scanner, "lblError");
		JTabbedPane tabs = App.field(scanner, "tabs");
		App.run(() -> scanner.open());
		App.run(() -> {
			// Tab 1 is manual entry; the next three attempts, with an empty name, an incomplete
			// address and the fan's address, are all rejected, the last with the duplicate
			// message, so the count stays 2.
			tabs.setSelectedIndex(1);
			name.setText("");
			ip.setText("127.0.0.9");
		});
		App.click("OK");
		App.run(() -> {
			name.setText("Manual");
			ip.setText("127.0.0");
		});
		App.click("OK");
		App.run(() -> ip.setText("127.0.0.3"));
		App.click("OK");
		assertEquals("A device with this IP address already exists.", error.getText());
		assertEquals(2, cfg().getSources().size());
		// A zero-padded address is accepted and stored in plain form, as the lookup by the short
		// form shows.
		App.run(() -> ip.setText("127.000.000.009"));
		App.click("OK");
		App.waitFor("manual device", () -> cfg().getSources().size() == 3);
		SmartCheck manual = cfg().getSmartCheckByIP("127.0.0.9");
		assertEquals("Manual", manual.getName());

		// Opening with a device edits that device in place instead of adding one.
		App.run(() -> scanner.open(manual));
		App.run(() -> name.setText("Renamed"));
		App.click("OK");
		App.waitFor("edited", () -> manual.getName().equals("Renamed"));

		SmartCheckHandler handler = editor.getSmartCheckHandler();
		JList<?> list = App.field(handler, "list");
		JButton del = App.field(handler, "delButton");
		App.run(() -> list.setSelectedValue(manual, false));
		// Deletion runs entirely on the event thread, so the count can be checked at once.
		App.run(() -> del.doClick());
		assertEquals(2, cfg().getSources().size());
		assertFalse(cfg().getSources().contains(manual));
	}

	@Test
	public void pollingSetsStatusAndJobsAndAWrongPasswordGivesZero() throws Exception {
		scanAndAddBoth();
		SmartCheck pump = cfg().getSmartCheckByIP("127.0.0.2");
		SmartCheck fan = cfg().getSmartCheckByIP("127.0.0.3");
		// Polling fills status and jobs asynchronously, so all three are awaited together.
		App.waitFor("states", () -> pump.getStatus() == 1 && fan.getStatus() == 2 && fan.getJobStates().size() == 2);
		assertEquals("Bearing", fan.getJobStates().get(0).getName());
		assertEquals(3, fan.getJobStates().get(0).getState());

		// an edit of the device file shows at the next update interval
		devices(3);
		App.waitFor("next update", () -> pump.getStatus() == 3);

		// A wrong password makes the poll fail, which sets status 0 and clears the jobs; updateNow
		// polls without waiting for the interval.
		fan.setUserpass("wrong");
		editor.getStatusUpdater().updateNow();
		App.waitFor("status 0", () -> fan.getStatus() == 0 && fan.getJobStates().isEmpty());
		// Restores the pump's status 1 for the other tests.
		devices(1);
	}

	/**
	 * Sends one status packet to the program's UDP port from a socket bound to from, so the
	 * program sees that as the sender, while inPacket is written into the packet body; only a
	 * packet whose two addresses match sets the status.
	 */
	static void send(String from, String inPacket, int status) throws Exception {
		byte[] p = new byte[624];
		p[84] = 3;
		// The status sits two bits up in its byte, so status 3 gives 12.
		p[94] = (byte) (status << 2);
		System.arraycopy(InetAddress.getByName(inPacket).getAddress(), 0, p, 96, 4);
		try (DatagramSocket s = new DatagramSocket(new InetSocketAddress(from, 0))) {
			s.send(new DatagramPacket(p, p.length, InetAddress.getByName("127.0.0.1"), 19003));
		}
	}

	@Test
	public void statusPacketsSetTheMatchingDevicesStatus() throws Exception {
		// Nothing answers at this address, so polling first sets status 0, which makes a later
		// change to 3 visible.
		SmartCheck sc = new SmartCheck("Offline", "127.0.0.20");
		App.run(() -> cfg().addSmartCheck(sc));
		App.waitFor("poll failed", () -> sc.getStatus() == 0);
		send("127.0.0.21", "127.0.0.20", 3);
		// The pause gives the program time to handle, and ignore, the mismatched packet.
		Thread.sleep(300);
		assertEquals("sender differs from the packet", 0, sc.getStatus());
		send("127.0.0.20", "127.0.0.20", 3);
		App.waitFor("status from packet", () -> sc.getStatus() == 3);
	}

	/**
	 * Paints the panel into an off-screen picture on the event thread and reads one pixel;
	 * TYPE_INT_RGB has no alpha, so the result equals opaque colours such as Color.green.
	 */
	static Color colourAt(TablePanel panel, int x, int y) throws Exception {
		BufferedImage img = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		App.run(() -> {
			Graphics2D g = img.createGraphics();
			panel.paint(g);
			g.dispose();
		});
		return new Color(img.getRGB(x, y));
	}

	@Test
	public void viewerShowsStatesPopupLinksHistoryAndReturnsToTheEditor() throws Exception {
		scanAndAddBoth();
		SmartCheck pump = cfg().getSmartCheckByIP("127.0.0.2");
		SmartCheck fan = cfg().getSmartCheckByIP("127.0.0.3");
		App.waitFor("states", () -> pump.getStatus() == 1 && fan.getJobStates().size() == 2);
		Table first = editor.getTablePanel().getTable();
		Table second = new Table(cfg(), "Hall");
		Element rect = new VisuRectangle();
		Element ellipse = new VisuEllipse();
		Element link = new VisuRectangle();
		Element under = new VisuRectangle();
		// Default rectangles span 10..110 by 10..70; the pump's rectangle stays there, the ellipse
		// moves to 160..260 and shows fan job 7, and both linked rectangles move to 310..410, link
		// being added after under.
		App.run(() -> {
			cfg().addTable(second);
			first.addElement(rect);
			first.addElement(ellipse);
			first.addElement(under);
			first.addElement(link);
			under.move(300, 0);
			under.setLinkedTable(first);
			rect.setStatusMode(Element.STATUSMODE_SMARTCHECK);
			rect.setStatusSmartCheck(pump);
			ellipse.move(150, 0);
			ellipse.setStatusMode(Element.STATUSMODE_JOB);
			ellipse.setStatusSmartCheck(fan);
			ellipse.setJobIds(Arrays.asList("7"));
			link.move(300, 0);
			link.setLinkedTable(second);
		});

		App.click("viewer");
		de.cyridex.smartvisu.Viewer viewer = App.field(editor, "viewer");
		JFrame frame = App.field(viewer, "frame");
		TablePanel panel = App.field(viewer, "tablePanel");
		App.waitFor("viewer", () -> frame.isShowing());
		assertFalse(editor.getFrame().isVisible());
		assertTrue(editor.inViewMode());
		// The pump's status 1 is expected in green and job 7's state 3 in red, sampled inside each
		// shape.
		assertEquals(Color.green, colourAt(panel, 50, 40));
		assertEquals(Color.red, colourAt(panel, 210, 40));

		// A click inside the ellipse opens a popup whose job table lists only the one selected
		// job.
		App.run(() -> panel.dispatchEvent(new java.awt.event.MouseEvent(panel, java.awt.event.MouseEvent.MOUSE_CLICKED,
				0, 0, 210, 40, 1, false, java.awt.event.MouseEvent.BUTTON1)));
		SmartCheckContextFrame popup = App.find(SmartCheckContextFrame.class, f -> true);
		JTable jobs = App.find(JTable.class, t -> t.getRowCount() == 1);
		assertEquals("Bearing", jobs.getValueAt(0, 0));
		assertTrue(popup.isShowing());
		// dragging the bottom edge where the job table's scroll pane lies makes the popup taller
		JScrollPane scroll = App.find(JScrollPane.class, s -> s.getTopLevelAncestor() == popup);
		// The press lands one pixel above the scroll pane's bottom edge and the drag ends 40
		// pixels below it.
		int height = popup.getHeight();
		App.run(() -> {
			scroll.dispatchEvent(new java.awt.event.MouseEvent(scroll, java.awt.event.MouseEvent.MOUSE_PRESSED,
					0, 0, 10, scroll.getHeight() - 1, 1, false, java.awt.event.MouseEvent.BUTTON1));
			scroll.dispatchEvent(new java.awt.event.MouseEvent(scroll, java.awt.event.MouseEvent.MOUSE_DRAGGED,
					0, 0, 10, scroll.getHeight() + 40, 1, false, java.awt.event.MouseEvent.BUTTON1));
		});
		assertTrue(popup.getHeight() > height);
		App.run(() -> popup.dispose());

		// Both linked rectangles lie under this point; the panel switches to the table that link,
		// the later one, points to.
		App.run(() -> panel.dispatchEvent(new java.awt.event.MouseEvent(panel, java.awt.event.MouseEvent.MOUSE_CLICKED,
				0, 0, 350, 40, 1, false, java.awt.event.MouseEvent.BUTTON1)));
		assertSame(second, panel.getTable());
		App.click("history_prev");
		assertSame(first, panel.getTable());
		App.click("history_next");
		assertSame(second, panel.getTable());

		// The editor button hides the viewer frame and shows the editor again.
		App.click("editor");
		App.waitFor("editor back", () -> editor.getFrame().isShowing());
		assertFalse(frame.isVisible());
		assertTrue(editor.inEditMode());
	}
}
