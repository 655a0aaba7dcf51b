/*
 * Builds an about-style window that stacks a logo, an HTML text pane and a footer with two buttons
 * in one white, single-column GridBag panel. The constructor sets the shared default constraints
 * and then calls buildHeader, buildContent and buildFooter in that order. Each of these adds its
 * row through simpleAdd, so the rows appear top to bottom in call order. Subclasses supply the
 * HTML through buildContentHtml. Because that runs from the super constructor, subclass fields are
 * not yet initialized when it is called. Clicked links go to the desktop mail client or browser,
 * and the two buttons hide the frame or open the registration import dialog.
 */
package de.cyridex.smartvisu;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Frame generating an "About"-Information Screen
 *
 */
public abstract class FAGFrame extends JFrame implements HyperlinkListener, ActionListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Assigned in the constructor and used by simpleAdd for every row of mainPane.
	 */
	GridBagLayout layout;
	/**
	 * The defaults are fill BOTH, full horizontal weight, no vertical weight, column 0 and a
	 * RELATIVE row, so each simpleAdd puts its component in the next row down. Header and footer
	 * keep their natural height; only the content row gets vertical weight.
	 */
	GridBagConstraints defConstraints;
	protected JButton regBtn;
	private JButton closeBtn;
	private JPanel mainPane;
	private Frame parFrame;
	
	protected JEditorPane contentPane;

	public FAGFrame(Frame parent) {
		
		parFrame = parent;
		mainPane = new JPanel();
		mainPane.setBackground(Color.WHITE);
		Tools.setWindowIcon(this);
		// An opaque root pane with a white background keeps the area around mainPane white.
		getRootPane().setOpaque(true);
		this.setBackground(Color.WHITE);
		this.getRootPane().setBackground(Color.WHITE);
		mainPane.setLayout(layout = new GridBagLayout());
		defConstraints = new GridBagConstraints();
		defConstraints.fill = GridBagConstraints.BOTH;
		defConstraints.weightx = 1.0d;
		defConstraints.weighty = 0;
		defConstraints.gridx = 0;
		defConstraints.gridy = GridBagConstraints.RELATIVE;

		
		// The order of these three calls is the top-to-bottom order of the rows.
		buildHeader();
		
		buildContent();
		
		buildFooter();
		
		// add MainPane
		add(mainPane);
		
		this.setLocationByPlatform(true);
		// Packing here gives the frame a real size before setVisible uses getWidth and getHeight
		// to center it.
		pack();
		// Closing only hides the frame, so it can be shown again; RegAlertFrame switches this to
		// dispose.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
	}
	
	protected void buildHeader() {
		
		// add logo
		String about = "images/aboutlogo.png";
		Icon aboutIcon = new ImageIcon(ClassLoader.getSystemResource(about));
		JLabel aboutlabel = new JLabel(aboutIcon);

		simpleAdd(aboutlabel);
		
	}
	protected void buildFooter() {
		// Sub-GridBagPane for Footer...
		JPanel footerPane = new JPanel();
		footerPane.setBackground(Color.WHITE);
		GridBagLayout fgbl;
		footerPane.setLayout(fgbl = new GridBagLayout());
		GridBagConstraints fgbc = new GridBagConstraints();
		// The buttons keep their natural size and stack in column 0.
		fgbc.fill = GridBagConstraints.NONE;
		fgbc.weightx = 1.0d;
		fgbc.weighty = 1.0d;
		fgbc.gridx = 0;
		fgbc.gridy = GridBagConstraints.RELATIVE;
		
		// Constraints with Fill for Image
		GridBagConstraints fgbc2 = (GridBagConstraints) fgbc.clone();
		fgbc2.fill = GridBagConstraints.BOTH;
		// The image sits in column 1 and spans the two button rows beside it.
		fgbc2.gridx = 1;
		fgbc2.gridheight = 2;
		
		String footer = "images/aboutfooter.png";
		Icon aboutFooter = new ImageIcon(ClassLoader.getSystemResource(footer));
		JLabel footerLabel = new JLabel(aboutFooter, JLabel.RIGHT);

		// Button
		regBtn = new JButton(Tools.loadText("about.btn.activate"));
		closeBtn = new JButton(Tools.loadText("about.btn.close"));
		// Both buttons report to this frame's actionPerformed, which tells them apart by source
		// identity.
		closeBtn.addActionListener(this);
		regBtn.addActionListener(this);
		fgbl.setConstraints(regBtn, fgbc);
		fgbl.setConstraints(closeBtn, fgbc);
		fgbl.setConstraints(footerLabel, fgbc2);
		
		footerPane.add(regBtn);
		footerPane.add(closeBtn);
		footerPane.add(footerLabel);
		
		simpleAdd(footerPane);
		
	}
	
	protected void buildContent() {
		// Add Info/Content
		String htmlHead = "<html><body style=\"font-family:sans-serif;\"><hr>";
		String htmlFoot = "<hr></body></html>";		
		// The text/html content type makes the pane render the wrapped markup as HTML.
		contentPane = new JEditorPane(
			"text/html", 
			htmlHead + buildContentHtml() + htmlFoot);
		// The clone gives only the content row a vertical weight of 1, so it takes any extra
		// height when the window grows.
		GridBagConstraints gbc = (GridBagConstraints) defConstraints.clone();
		gbc.weighty = 1;
		contentPane.addHyperlinkListener(this);
		// A JEditorPane fires hyperlink events only while it is not editable, so this setting is
		// needed for hyperlinkUpdate.
		contentPane.setEditable(false);
		
		simpleAdd(contentPane, gbc);

	}
	
	/**
	 * Subclasses override this. The result is wrapped between the rules of htmlHead and htmlFoot.
	 */
	protected String buildContentHtml() {
		return "<b>No Content</b>";
	}
	
	protected void simpleAdd(Component c) {
		simpleAdd(c, defConstraints);
	}
	
	private void simpleAdd(Component c, GridBagConstraints gbc) {
		// GridBagLayout stores a copy of the constraints, so the shared defConstraints can be
		// passed for every component.
		layout.setConstraints(c, gbc);
		mainPane.add(c);
	}
	
	@Override
	public void hyperlinkUpdate(HyperlinkEvent e) {
		// Hover enter and exit events are ignored; only a click opens a link.
		if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED)
			return;
		
		URI uri;
		try {
			uri = e.getURL().toURI();
			// mailto links open the mail client and http or https links open the browser; links
			// with any other scheme do nothing.
			if (uri.getScheme().equals("mailto")) {
				Desktop.getDesktop().mail(uri);
			} else if (uri.getScheme().equals("http") || uri.getScheme().equals("https")) {
				Desktop.getDesktop().browse(uri);
			}
		} catch (URISyntaxException e1) {
			// Failures are only printed, and the window stays open.
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == closeBtn) {
			this.setVisible(false);
		}
		if (e.getSource() == regBtn) {
			Tools.showRegistrationImportDialog(this);
		}
	}

	@Override
	public void setVisible(boolean visible) {
		// Centering happens only when the frame goes from hidden to shown and a parent exists. For
		// example, a parent at x=100 with width 800 and this frame 400 wide gives px = 100 + 400 -
		// 200 = 300.
		if (!this.isVisible() && visible && visible && parFrame != null) {
			
			int px = parFrame.getX() + parFrame.getWidth() / 2 -
				this.getWidth() / 2;
			int py = parFrame.getY() + parFrame.getHeight() / 2 -
				this.getHeight() / 2;
			
			this.setLocation(px,py);
		}
		// Every call still reaches JFrame, so hiding and repeated showing work as usual.
		super.setVisible(visible);
	}
	
}
