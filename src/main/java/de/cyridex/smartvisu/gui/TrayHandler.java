/*
 * Creates the system tray icon and its popup menu, through which the user can start the editor or
 * stop the server via the parent. The constructor runs init, which checks tray support, loads the
 * icon, builds the menu with reloadTrayMenu and then adds the icon to the tray. If any of these
 * steps fails, the whole process exits. reloadTrayMenu may be called again later, and kill takes
 * the icon off the tray.
 */
package de.cyridex.smartvisu.gui;

import de.cyridex.smartvisu.SmartVisuSrv;
import de.cyridex.smartvisu.Tools;

import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * handles the system tray menu / icon
 */
public class TrayHandler {

	/** parent */
	private SmartVisuSrv parent;
	/** tray icon */
	private TrayIcon trayIcon;
	
	/**
	 * constructor
	 * 
	 * @param pParent
	 */
	public TrayHandler(SmartVisuSrv pParent) {
		parent = pParent;
		// init runs inside the constructor, so an unsupported tray or a failing icon load ends the
		// process before the object is returned.
		init();
	}
	
	/**
	 * kills the tray icon
	 */
	public void kill() {
		if (trayIcon != null) SystemTray.getSystemTray().remove(trayIcon);
		// Clearing the field makes a second kill do nothing.
		trayIcon = null;
	}
	
	/**
	 * reloads the tray menu
	 */
	public void reloadTrayMenu() {
		final JPopupMenu menu = new JPopupMenu();
		
		// create action listener for menu items
		ActionListener menuListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// get command
				String cmd = e.getActionCommand();
				if (cmd.equals("exit")) {
					parent.stop();
					menu.setVisible(false);
				}
				if (cmd.equals("editor")) {
					parent.startEditor();
					menu.setVisible(false);
				}
			}
		};
		
		menu.addMouseListener(new MouseAdapter() {
			public void mouseExited(MouseEvent e) {
				if (!menu.getBounds().contains(e.getX(), e.getY())) {
					menu.setVisible(false);
				}				
			}
		});
		
		menu.addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}
			public void popupMenuCanceled(PopupMenuEvent e) {
				menu.setVisible(false);
			}

		});
		
		// create menu items
		JMenuItem item = new JMenuItem(Tools.loadText("trayHandler.menuitem.startEditor"));
		item.setActionCommand("editor");
		item.addActionListener(menuListener);
		menu.add(item);
		
		item = new JMenuItem(Tools.loadText("trayHandler.menuitem.exit"));
		item.setActionCommand("exit");
		item.addActionListener(menuListener);
		menu.add(item);
		
		// reset old popupmenu and the listener that showed it
		trayIcon.setPopupMenu(null);
		// Dropping every earlier mouse listener means repeated reloads leave exactly one click
		// handler, so one click cannot open several menus.
		for (MouseListener l : trayIcon.getMouseListeners()) trayIcon.removeMouseListener(l);
		
		// add menu listener
		
		trayIcon.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					menu.setInvoker(e.getComponent());
					menu.setVisible(true);
					// The location is set after the menu is made visible and so has a size.
					// Shifting by that size puts the menu's lower right corner at the click point:
					// a 120x50 menu clicked at (500,300) lands at (380,250).
					menu.setLocation(e.getX() - menu.getWidth(), e.getY() - menu.getHeight());	
				} else if (SwingUtilities.isLeftMouseButton(e)) {
					// Only a double left click opens the editor; a single left click does nothing.
					if (e.getClickCount() > 1) {
						parent.startEditor();
						menu.setVisible(false);
					}
				}
			}
		});
	}
	
	/**
	 * initialize / create the TrayIcon
	 */
	private void init() {
		// check system tray support
		if (!SystemTray.isSupported()) {
			Tools.error("system does not support system tray icons. aborting...");
			System.exit(-1);
		}
		
		try {
			URL url = getClass().getResource("/images/icon.png");
			trayIcon = new TrayIcon(ImageIO.read(url));
			trayIcon.setToolTip(Tools.loadText("trayHandler.tooltip.smartVisuServer"));
			trayIcon.setImageAutoSize(true);
			
			// This must run after trayIcon is assigned, because reloadTrayMenu attaches the menu's
			// listeners to it.
			reloadTrayMenu();
			
			// add tray icon to system tray
			SystemTray tray = SystemTray.getSystemTray();
			tray.add(trayIcon);
		} catch (Exception e) {
			Tools.error("could not set system tray icon. aborting ...");
			e.printStackTrace();
			System.exit(-1);
		}
	}
}
