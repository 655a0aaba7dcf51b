package de.cyridex.smartvisu.gui;

import de.cyridex.smartvisu.Tools;
import de.cyridex.smartvisu.config.OptionsHandler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.border.EmptyBorder;

/**
 * shows the splash screen
 */
public class SplashScreen extends JFrame {

	/** serials */
	private static final long serialVersionUID = -4669981101014163146L;
	
	/** path to splashscreen */
	private static final String IMAGE = "/images/splashscreen.png";
	
	/** shows up the splash screen for a time */
	private static ShowSplash thread;
	
	/** set when the splash screen may be closed */
	private static volatile boolean closed = false;
	
	/** singleton instance */
	public static SplashScreen instance;
	
	/**
	 * thread that shows up the splash screen for a time
	 */
	public static class ShowSplash extends Thread {
		
		/**
		 * initialize
		 */
		private void init() {
			// Runs on the calling thread before start(), so instance already exists when run()
			// hides and disposes it.
			instance = new SplashScreen();
			instance.setVisible(true);
		}

		/**
		 * waits until the splash screen may be closed, then disposes it
		 */
		public void run() {
			// Without the image resource the wait and dispose are skipped and only an error is
			// logged.
			if (Tools.resourceExists(IMAGE)) {
				Tools.debug("showing up splashscreen");
				try {
					// Keeps the splash up for at least the configured number of seconds;
					// multiplying by 1000L does the math in long milliseconds.
					Thread.sleep(OptionsHandler.getInstance().getOptions().getSplashDuration() * 1000L);
					// After the minimum time it keeps waiting, checking every millisecond, until
					// close() or join() sets closed.
					while (!closed) {
						Thread.sleep(1);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				instance.setVisible(false);
				instance.dispose();
				Tools.debug("splashscreen disposed of");
			} else {
				Tools.error("Splashscreen could not be shown because the file '" + IMAGE + "' does not exists in the resource folder.");
			}
		}
	}
	
	/**
	 * show up a splashscreen
	 * 
	 * @see #join()
	 */
	public static void showUp() {
		thread = new ShowSplash();
		thread.init();
		thread.start();
	}
	
	/**
	 * wait for the showing up of splashscreen
	 * 
	 * @see #showUp()
	 */
	public static void join() {
		// Calling join before showUp returns at once and leaves closed unset.
		if (thread == null) return;
		// close splashscreen
		closed = true;
		// join
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * close the splashscreen
	 */
	public static void close() {
		// Does not wait; the splash thread disposes the window once the minimum duration has also
		// passed.
		closed = true;
	}
	
	/**
	 * constructor
	 */
	public SplashScreen() {
		// set window icon
		Tools.setWindowIcon(this);
		
		setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		
		// undecorated
		this.setUndecorated(true);
		getRootPane().setWindowDecorationStyle(JRootPane.NONE);
		
		// get imagepanel
		ImagePanel panel = new ImagePanel(IMAGE);
		panel.setBorder(new EmptyBorder(0, 0, 0, 0));
		add(panel);
		
		// set layout manager
		panel.setLayout(new BorderLayout());
		
		// create panel for labels
		JPanel labelPane = new JPanel();
		// Replaces the zero border set above, giving 32 px margins on three sides and 47 px at the
		// bottom around the label pane.
		panel.setBorder(new EmptyBorder(32, 32, 47, 32));
		labelPane.setOpaque(false);
		labelPane.setLayout(new GridBagLayout());
		
		GridBagConstraints gbc = new GridBagConstraints();
		
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.BOTH;
		// add registration info pane
		labelPane.add(new RegInfoPane(Tools.getRegistration(), true), gbc);
		
		// Zero weight for this cell lets the registration pane take all spare width; the insets
		// keep the text 10 px from the right edge.
		gbc.insets = new Insets(0, 0, 2, 10);
		gbc.weightx = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.EAST;
		// add some space to the right of text
		labelPane.add(new JLabel(), gbc);
		
		// add panel to layout manager
		panel.add(labelPane, BorderLayout.SOUTH);
		
		// pack
		pack();
			
		// move to front
		toFront();
		setAlwaysOnTop(true);
		
		// configure window
		setResizable(false);
		// Window close requests are ignored; only the ShowSplash thread disposes this frame.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setLocationRelativeTo(null);
		
		// The constructor leaves the frame hidden; ShowSplash.init() makes it visible.
		setVisible(false);
	}
}
