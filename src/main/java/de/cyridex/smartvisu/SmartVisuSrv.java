/*
 * Serves as the application entry point and holds the single instance. main sets the system look
 * and feel (a failure is printed and startup goes on), sets the locale, creates the instance and
 * calls start. start shows the splash, creates the config and service handlers and starts the
 * service, exiting if that fails. It then checks the registration, creates the tray, waits on the
 * splash and opens the editor. The editor is created lazily and can be reset. stop lets the editor
 * veto shutdown before it stops the service, removes the tray and exits the JVM.
 */
package de.cyridex.smartvisu;

import de.cyridex.smartvisu.config.ConfigHandler;
import de.cyridex.smartvisu.config.OptionsHandler;
import de.cyridex.smartvisu.gui.SplashScreen;
import de.cyridex.smartvisu.gui.TrayHandler;
import de.cyridex.smartvisu.service.ServiceHandler;

import javax.swing.UIManager;

public class SmartVisuSrv {

	/**
	 * Set in main; getInstance returns null until then.
	 */
	private static SmartVisuSrv instance;
	
	private ConfigHandler configHandler;
	private ServiceHandler serviceHandler;
	private TrayHandler trayHandler;
	
	public static final String VERSION = "1.24.1.1";
	
	private Editor editor;
	
	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel(UIManager
					.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		Tools.setLocaleFromLanguage();
		instance = new SmartVisuSrv();
		instance.start();
	}
	
	public void start() {
		Tools.debug("cyridex SmartVisu Server/Configurator");
		Tools.debug("Version \n" + SmartVisuSrv.VERSION);
		Tools.debug("starting ...");
		
		SplashScreen.showUp();
		
		configHandler = new ConfigHandler(this);
		serviceHandler = new ServiceHandler(this);
		// If the service fails to start, the process ends with status 0 before the tray or editor
		// exist.
		boolean ret = serviceHandler.start();
		
		if (!ret) {
			System.exit(0);
		}
		checkRegistration();
		trayHandler = new TrayHandler(this);
		
		SplashScreen.join();
		
		startEditor();
	}
	
	private void checkRegistration() {
		// show registration alert when the demo has expired
		if (Tools.isExpired()) {
			// The splash is the parent, so FAGFrame.setVisible centers the alert over it.
			new RegAlertFrame(SplashScreen.instance).setVisible(true);
		}
	}
	
	public void startEditor() {
		Tools.debug("startEditor");
		// The editor is reused across calls. After resetEditor, the next call builds a new one and
		// registers it with OptionsHandler.
		if (editor == null) {
			Tools.debug("new editor");
			editor = new Editor(this);
			OptionsHandler.getInstance().setEditor(editor);
		}
		editor.open();
	}
	
	public void onLanguageChanged() {
		trayHandler.reloadTrayMenu();
		Tools.setLocaleFromLanguage();
	}
	
	public void resetEditor() {
		editor = null;
	}
	
	public void stop() {
		boolean reallyStop = true;
		if (editor != null) {
			editor.saveAllWindowProperties();
			// Window properties are saved first. If close returns false, shutdown is cancelled and
			// the service and tray keep running.
			reallyStop = editor.close();
		}
		
		if (reallyStop) {
			Tools.debug("stopping ...");
			serviceHandler.stop();
			trayHandler.kill();
			System.exit(0);
		}
	}
	
	public static SmartVisuSrv getInstance() {
		return instance;
	}

	public ConfigHandler getConfigHandler() {
		return configHandler;
	}

	public boolean isServerStarted() {
		return serviceHandler.isServerStarted();
	}

	public void setEditor(Editor editor) {
		this.editor = editor;
	}

	public Editor getEditor() {
		return editor;
	}
	
}
