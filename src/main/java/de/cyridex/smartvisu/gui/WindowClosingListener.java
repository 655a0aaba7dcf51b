package de.cyridex.smartvisu.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Window listener that only reacts when a window is about to be closed.
 */
public abstract class WindowClosingListener extends WindowAdapter {

	@Override
	public abstract void windowClosing(WindowEvent e);
}
