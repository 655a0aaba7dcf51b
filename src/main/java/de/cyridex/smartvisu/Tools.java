/*
 * Static helpers shared across the application: data paths under the APPDATA environment directory
 * that are created on demand, file and directory checks, Swing dialog and window helpers,
 * caller-tagged console logging, placeholder translation, IPv4 address lookup, locale setup and
 * registration and demo-period handling. Path getters cache their strings in static fields but
 * re-check and re-create the directories on every call. Each nested path builds on the one above
 * it, so images sit under configs, which sit under the app directory. The registration is read
 * once and cached, then replaced when an import succeeds. Window geometry is stored in and read
 * back from the options handler.
 */
package de.cyridex.smartvisu;

import de.cyridex.commons.utils.EnumIterator;
import de.cyridex.smartvisu.config.LanguageHandler;
import de.cyridex.smartvisu.config.OptionsHandler;
import de.cyridex.smartvisu.data.WindowProperty;
import de.cyridex.smartvisu.register.Registration;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class Tools {
	
	private static final String slash = File.separator;
	
	/**
	 * Each cached path stays null until its getter first runs and ends with a separator, so
	 * callers can append names directly.
	 */
	private static String appDir;
	private static String configsDir;
	private static String imagesDir;
	private static String langFile;
	
	public static String companyName = "FAG";
	public static String appName = "SmartVisual";
	
	/**
	 * Makes getRegistration read the registration file at most once, even when the file is missing
	 * or unreadable and registration stays null.
	 */
	private static boolean registrationChecked = false;
	private static Registration registration;
	/**
	 * Null until setLocaleFromLanguage runs.
	 */
	private static Locale locale;
	
	public static String getNormalizedIP(String ip) {
		String ret = ip;
		if (ret.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
			ret = ret.replaceAll("(?<=^|\\.)0+(?=\\d)", "");
		}
		return ret;
	}
	
	/**
	 * Glue goes only between elements, so [a, b, c] with "," gives "a,b,c" and an empty collection
	 * gives ""; toString is called on each element, so a null element throws NullPointerException.
	 */
	public static String join(String glue, Collection<?> c) {
		String ret = "";
		Iterator<?> it = c.iterator();
		while (it.hasNext()) {
			ret += it.next().toString() + (it.hasNext() ? glue : "");
		}
		return ret;
	}
	
	/*
	 * Static paths and files
	 */
	
	public static String getAppDir() {
		if (appDir == null) {
			appDir = System.getenv("APPDATA") + slash + companyName + slash + appName + slash;
		}
		// Checked on every call, so a directory removed while running is recreated; a failure is
		// only logged and the path is still returned.
		if (!checkDirectoryCreate(new File(appDir))) {
			error("Directory '" + appDir + "' does not exist!");
		}
		return appDir;
	}
	
	public static String getConfigsDir() {
		if (configsDir == null) {
			// Going through getAppDir first ensures the parent directory exists before this level
			// is checked.
			configsDir = getAppDir() + "configs" + slash;
		}
		if (!checkDirectoryCreate(new File(configsDir))) {
			error("Directory '" + configsDir + "' does not exist!");
		}
		return configsDir;
	}
	
	public static String getImagesDir() {
		if (imagesDir == null) {
			// Going through getConfigsDir ensures the whole parent chain exists before the images
			// directory is checked.
			imagesDir = getConfigsDir() + "images" + slash;
		}
		if (!checkDirectoryCreate(new File(imagesDir))) {
			error("Directory '" + imagesDir + "' does not exist!");
		}
		return imagesDir;
	}
	
	public static String getImagesDir(String configName) {
		// The per-config subdirectory is only named here, neither created nor checked.
		return getImagesDir() + configName + slash;
	}
	
	public static String getLangFile() {
		if (langFile == null) {
			langFile = getAppDir() + "langs.csv";
		}
		// An empty file is created when none exists.
		if (!checkFileCreate(new File(langFile))) {
			error("File '" + langFile + "' does not exist or is empty!");
		}
		return langFile;
	}
	
	public static String getRegistrationFile(){
		return getAppDir() + "registration.dat";
	}
	
	public static Locale getLocale() {
		return locale;
	}
	
	//---------- file checks ----------
	
	/**
	 * Prüft, ob die Layout-Datei für dieses Config-Projekt existiert
	 */
	public static boolean configExists(String confName) {
        // Looks for "<confName>.xml" in the configs directory, which getConfigsDir creates if it
        // is missing.
        return checkFile(new File(getConfigsDir() + confName + ".xml"));
	}
	
	/**
	 * Prüft, ob die Resource 'resName' existiert
	 */
	public static boolean resourceExists(String resName) {
		// Test, ob Resource gefunden wird:
		return Tools.class.getResourceAsStream(resName) != null;
	}
	
	/**
	 * File is not null and 'isFile() == true'
	 */
	public static boolean checkFile(File f) {
		return checkFileObject(f, false, false);
	}
	
	/**
	 * File is not null and 'isDirectory() == true'
	 */
	public static boolean checkDirectory(File f) {
		return checkFileObject(f, true, false);
	}
	
	/**
	 * File already exists or was created when not. Same as 'checkFile'
	 */
	public static boolean checkFileCreate(File f) {
		return checkFileObject(f, false, true);
	}
	
	/**
	 * File already exists or was created when not. Same as 'checkDirectory'
	 */
	public static boolean checkDirectoryCreate(File f) {
		return checkFileObject(f, true, true);
	}
	
	//---------- gui helpers ----------
	
	public static void setComboBoxContent(JComboBox box, Object[] content) {
		// Clearing first makes the box hold exactly the given array, in order; an empty array
		// leaves it empty.
		box.removeAllItems();
		for (Object obj : content) {
			box.addItem(obj);
		}
	}
	
	public static void alert(String text, String title) {
		// With a null parent, Swing places the dialog relative to a default frame instead of an
		// application window.
		JOptionPane.showMessageDialog(null, text, title, JOptionPane.INFORMATION_MESSAGE);
	}
	
	public static void alert(String text) {
		alert(text, "");
	}
	
	public static void alert(Object o1, Object o2) {
		// toString is called on both arguments, so neither may be null.
		alert(o1.toString(), o2.toString());
	}
	
	public static void alert(Object o) {
		alert(o.toString());
	}
	
	//---------- debugging ----------
	
	public static void debug(String text) {
		// Index 1 of a freshly created stack trace is the method that called debug, so the printed
		// class, method and line point at the logging code and not at this helper.
		debug(text, new Exception().getStackTrace()[1], System.out);
	}
	
	public static void error(String text) {
		// Same caller lookup as debug, but printed to standard error.
		debug(text, new Exception().getStackTrace()[1], System.err);
	}
		
	//---------- window property ----------
	
	public static void addWindowProperty(WindowProperty property) {
		// The options keep the property, and the restore methods later look it up by the same key
		// object.
		OptionsHandler.getInstance().getOptions().addWindowProperty(property);
	}
	
	public static void addWindowProperty(Object obj, Component comp) {
		addWindowProperty(new WindowProperty(obj, comp));
	}
	
	public static void addWindowProperty(Object obj, int height, int width, int x, int y) {
		addWindowProperty(new WindowProperty(obj, height, width, x, y));
	}
	
	public static void addWindowProperty(String name, Component comp) {
		addWindowProperty(new WindowProperty(name, comp));
	}
	
	public static void addWindowProperty(String name, int height, int width, int x, int y) {
		addWindowProperty(new WindowProperty(name, height, width, x, y));
	}
	
	public static void restoreWindowProperty(Component comp, Object obj) {
		// Restores both size and location; the two sibling methods pass one flag as false to
		// restore only location or only size.
		_restoreWindowProperty(comp, OptionsHandler.getInstance().getOptions().getWindowProperty(obj), true, true);
	}
	
	public static void restoreWindowLocation(Component comp, Object obj) {
		_restoreWindowProperty(comp, OptionsHandler.getInstance().getOptions().getWindowProperty(obj), false, true);
	}
	
	public static void restoreWindowSize(Component comp, Object obj) {
		_restoreWindowProperty(comp, OptionsHandler.getInstance().getOptions().getWindowProperty(obj), true, false);
	}
	
	public static boolean setWindowIcon(Frame frame){
		boolean iconSet = false;
		try {
			// Any failure, such as a missing resource or an unreadable image, is printed and
			// reported as false, leaving the icon unchanged.
			frame.setIconImage(ImageIO.read(Tools.class.getResource("/images/icon.png")));
			iconSet = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iconSet;
	}
	
	public static void bringToFront(JFrame frame) {
		// A minimized frame is restored to normal first so that raising it has a visible effect.
		frame.setExtendedState(JFrame.NORMAL);
		boolean alwaysOnTopBefore = frame.isAlwaysOnTop();
		// Briefly forcing always-on-top pushes the frame above other windows; the earlier setting
		// is put back afterwards, so the frame's own always-on-top choice is kept.
		frame.setAlwaysOnTop(true);
		frame.toFront();
		frame.requestFocus();
		frame.setAlwaysOnTop(alwaysOnTopBefore);
	}
	
	//---------- sprach-handling ----------
	
	public static String loadText(String pName) {
		return LanguageHandler.getInstance().loadText(pName);
	}
	
	public static String handlePlaceholders(String input){
		// Gibt es einen Text für laden(*), so wird dieser ersetzt.
		// (*) Pattern für zielsuche ist:[$]translate[(]"payload"[)]
		Pattern pattern = Pattern.compile("[$]translate[(]\"(.*?)\"[)]");
		Matcher m = pattern.matcher(input);
		while(m.find()){
			String identifier = m.group(1);
			// The identifier is quoted so regex characters in it match literally; replaceAll then
			// swaps every copy of this placeholder at once, and since the matcher still scans the
			// original string, a repeated placeholder is found again but the second replaceAll
			// changes nothing.
			String target = "[$]translate[(]\""+Pattern.quote(identifier)+"\"[)]";
			String replacement = loadText(identifier);
			// quoteReplacement keeps "$" or a backslash in the translated text from being read as
			// a group reference.
			input = input.replaceAll(target, Matcher.quoteReplacement(replacement));
		}
		return input;
	}
	
	//---------- misc ----------
	
	public static String getFileName(String s) {
		// Cuts at the last dot, so "a.b.txt" gives "a.b"; the name must contain a dot, because
		// lastIndexOf returns -1 otherwise and substring then throws.
		return s.substring(0, s.lastIndexOf('.'));
	}
	
	public static String getFileName(File f) {
		return getFileName(f.getName());
	}
	
	public static String getFileExtension(String s) {
		// Needs at least one character before and after a dot, so ".bashrc" and "name." give ""
		// while "a.b.txt" gives "txt".
		return s.matches(".+?[.].+") ? s.substring(s.lastIndexOf('.') + 1) : "";
	}
	
	public static String getFileExtension(File f) {
		return getFileExtension(f.getName());
	}
	
	/**
	 * Returns a list of non-localhost V4-Adresses
	 */
	public static List<InterfaceAddress> getLocalV4Addresses() {
		List<InterfaceAddress> ret = new LinkedList<InterfaceAddress>();
		try {
			// If the interfaces cannot be listed, the SocketException is printed and an empty list
			// is returned.
			Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
			for (NetworkInterface iface : EnumIterator.wrap(ifaces)) {
				for (InterfaceAddress addr : iface.getInterfaceAddresses()) {
					// IPv6 and loopback addresses are skipped; each kept InterfaceAddress also
					// carries its prefix length.
					if (addr.getAddress() instanceof Inet4Address && !addr.getAddress().isLoopbackAddress()) {
						ret.add(addr);
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static void setLocaleFromLanguage() {
		// Takes the first two characters of the configured language name, e.g. "Deutsch" gives
		// "DE", which Locale stores as "de"; the name must have at least two characters.
		String shortLang = OptionsHandler.getInstance().getOptions().getCurrentLanguage().substring(0, 2).toUpperCase();
		locale = new Locale(shortLang);
		// Sets both the Swing component default and the JVM default, so components and formatting
		// created afterwards use it.
		JComponent.setDefaultLocale(locale);
		Locale.setDefault(locale);
	}
	
	public static void showRegistrationImportDialog(JFrame parent) {
		JFileChooser jfc = new JFileChooser();
		int ret = jfc.showOpenDialog(parent);
		switch (ret) {
		case JFileChooser.APPROVE_OPTION:
			// import it and react depending on whether it worked
			Registration r = null;
			try {
				// An IOException is printed and leaves r null, which leads to the same failure
				// dialog as a null result.
				r = Registration.readFrom(jfc.getSelectedFile());
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (r == null) {
				JOptionPane.showMessageDialog(parent,
					loadText("demo.activation.failed"),
					loadText("demo.activation.title"),
					JOptionPane.ERROR_MESSAGE);
			} else {
				JOptionPane.showMessageDialog(parent,
					loadText("demo.activation.ok"),
					loadText("demo.activation.title"),
					JOptionPane.INFORMATION_MESSAGE);
				// The import becomes the cached registration and is saved into the application
				// directory, where getRegistration looks on later starts; a failed save is only
				// printed.
				registration = r;
				try {
					r.saveTo(new File(getRegistrationFile()));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		break;
		// Cancel falls through to the error case, and both return without notifying the editor.
		case JFileChooser.CANCEL_OPTION:
			// user cancelled
		case JFileChooser.ERROR_OPTION:
			// an error occured
			return;
		default:
			// this should never happen anway
		}
		// Reached after an import attempt or an unexpected result code; the editor is notified
		// whenever any registration is held, including one loaded earlier when this import failed.
		if (registration != null) {
			SmartVisuSrv.getInstance().getEditor().onActivation();
		}
	}
	
	public static Registration getRegistration() {
		if (!registrationChecked) {
			// A missing file leaves registration null, and read errors are printed and also leave
			// it null; either way the flag stops further reads until an import replaces the cached
			// value.
			File regFile = new File(getAppDir() + slash + "registration.dat");
			if (regFile.exists()) {
				try {
					registration = Registration.readFrom(regFile);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			registrationChecked = true;
		}
		return registration;
	}
	
	public static boolean isExpired() {
		long firstRun = OptionsHandler.getInstance().getOptions().getFirstruntime();
		// Example: 61 days after the first run, timeRun is 5,270,400,000 ms and timeLeft is
		// -86,400,000, so the demo counts as expired unless a registration exists.
		long timeRun = System.currentTimeMillis() - firstRun;
		// demo period of 60 days in milliseconds
		long timeLeft = 5184000000L - timeRun;
		return getRegistration() == null && timeLeft < 0;
	}
	
	//---------- private section ----------
	
	private static boolean checkFileObject(File f, boolean directory, boolean create) {
		boolean alright = false;
		if (f != null) {
			// For files, parent directories are made first so createNewFile can succeed;
			// createNewFile does nothing if the file already exists.
			File dir = f.getParentFile();
			if (create) {
				if (directory) {
					f.mkdirs();
				} else { 
					dir.mkdirs();
					try {
						f.createNewFile();
					} catch (IOException e) {
						debug("Error while trying to create '" + f.getAbsolutePath() + "'");
					}
				}
			}
			// The result depends only on the final state: mkdirs and createNewFile results are not
			// checked, and an existing entry of the wrong kind, such as a directory where a file
			// is expected, gives false.
			boolean isFile = !directory && f.isFile();
			boolean isDir = directory && f.isDirectory();
			if (f.exists() && (isFile || isDir)) {
				alright = true;
			}
		}
		return alright;
	}
	
	private static void debug(String text, StackTraceElement ste, PrintStream stream) {
		// Keeps only the simple class name, giving output such as "[Viewer] [init] (Viewer.java:n)
		// init".
		String className = "[" + ste.getClassName().substring(ste.getClassName().lastIndexOf('.') + 1) + "] ";
		String methodName = "[" + ste.getMethodName() + "] ";
		String line = "(" + ste.getFileName() + ":" + ste.getLineNumber() + ") ";
		stream.println(className + methodName + line +  text);
	}
	
	private static void _restoreWindowProperty(Component comp, WindowProperty property, boolean doSize, boolean doLocation) {
		// Without a saved property, frames and dialogs are centered on screen while other
		// components are left as they are.
		if (comp != null) {
			if (property != null) {
				if (doSize) {
					comp.setSize(property.getDimension());
				}
				if (doLocation) {
					comp.setLocation(property.getPoint());
				}
			} else if (comp instanceof JFrame || comp instanceof JDialog) {
				((Window)comp).setLocationRelativeTo(null);
			}
		}
	}
}
