package de.cyridex.smartvisu;

import de.cyridex.smartvisu.config.OptionsHandler;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.MenuElement;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Test helper: starts the program through its own main and drives its windows and dialogs.
 */
public class App {

	public static final File DIR = new File(System.getenv("APPDATA"), "FAG" + File.separator + "SmartVisual");

	/** Empties the program's folder and keeps the splash short; options may be set after this. */
	public static void reset() {
		delete(new File(System.getenv("APPDATA")));
		OptionsHandler.getInstance().getOptions().setSplashDuration(0);
	}

	/** Starts the program as its users do. */
	public static SmartVisuSrv launch() {
		SmartVisuSrv.main(new String[0]);
		return SmartVisuSrv.getInstance();
	}

	public static SmartVisuSrv start() {
		reset();
		return launch();
	}

	public static Editor editor() {
		return SmartVisuSrv.getInstance().getEditor();
	}

	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	/** Runs on the event thread and waits for the result. */
	public static <T> T edt(Callable<T> c) throws Exception {
		AtomicReference<T> ret = new AtomicReference<T>();
		AtomicReference<Exception> err = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				ret.set(c.call());
			} catch (Exception e) {
				err.set(e);
			}
		});
		if (err.get() != null) {
			throw err.get();
		}
		return ret.get();
	}

	public static void run(Runnable r) throws Exception {
		edt(() -> {
			r.run();
			return null;
		});
	}

	/** Runs on the event thread without waiting, for actions that open a modal dialog. */
	public static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, String name) throws Exception {
		Class<?> c = o.getClass();
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
				if (c == null) {
					throw e;
				}
			}
		}
	}

	public static void waitFor(String what, BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	/** The first component of the type in a showing window that matches, or null. */
	public static <T extends Component> T find(Class<T> type, Predicate<T> p) throws Exception {
		return edt(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing()) {
					T found = find(w, type, p);
					if (found != null) {
						return found;
					}
				}
			}
			return null;
		});
	}

	@SuppressWarnings("unchecked")
	static <T extends Component> T find(Component c, Class<T> type, Predicate<T> p) {
		if (type.isInstance(c) && p.test((T) c)) {
			return (T) c;
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type, p);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits for a showing button with this text and clicks it, without waiting for a dialog it opens. */
	public static void click(String text) throws Exception {
		AtomicReference<AbstractButton> b = new AtomicReference<AbstractButton>();
		waitFor("button '" + text + "'", () -> {
			try {
				b.set(find(AbstractButton.class, x -> text.equals(x.getText()) && x.isShowing()));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return b.get() != null;
		});
		later(() -> b.get().doClick());
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	/** Clicks the editor's menu item with this text, as a user would through its menu. */
	public static void menu(String text) throws Exception {
		JMenuItem found = menuItem(editor().getFrame().getJMenuBar().getSubElements(), text);
		later(() -> found.doClick());
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	static JMenuItem menuItem(MenuElement[] elements, String text) {
		for (MenuElement e : elements) {
			if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText())) {
				return (JMenuItem) e;
			}
			JMenuItem found = menuItem(e.getSubElements(), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Waits for a showing file chooser and approves the file, or cancels with null. */
	public static void choose(File file) throws Exception {
		AtomicReference<JFileChooser> fc = new AtomicReference<JFileChooser>();
		waitFor("file chooser", () -> {
			try {
				fc.set(find(JFileChooser.class, x -> true));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return fc.get() != null;
		});
		run(() -> {
			if (file == null) {
				fc.get().cancelSelection();
			} else {
				fc.get().setSelectedFile(file);
				fc.get().approveSelection();
			}
		});
	}

	/** GET on the program's REST service; returns the status code and the body. */
	public static String[] get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:47136/smartapp" + path).openConnection();
		int code = c.getResponseCode();
		StringBuilder sb = new StringBuilder();
		if (code < 400) {
			try (BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"))) {
				for (String line; (line = br.readLine()) != null;) {
					sb.append(line).append('\n');
				}
			}
		}
		return new String[] { String.valueOf(code), sb.toString() };
	}
}
