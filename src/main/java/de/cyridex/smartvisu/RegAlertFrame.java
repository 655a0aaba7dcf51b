/*
 * Shows an alert when the demo has expired, reusing FAGFrame's layout and buttons but supplying
 * its own HTML: a contact phone and mail line, the version and a red expiry notice. The frame
 * stays on top and is disposed when closed. After the base class handles a button, it hides itself
 * once a registration exists.
 */
package de.cyridex.smartvisu;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;

/**
 * Frame to alert user of registration status
 * Overrides {@link FAGFrame} for Visuals
 *
 */
public class RegAlertFrame extends FAGFrame {

	private static final long serialVersionUID = 2357854118653225258L;

	public RegAlertFrame(Frame parent) {
		super(parent);
		
		setAlwaysOnTop(true);
		// This replaces the base class's HIDE_ON_CLOSE, so closing releases the frame.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		
	}

	/**
	 * Overrides {@link FAGFrame#buildContentHtml()}
	 */
	protected String buildContentHtml() {
		String email = Tools.loadText("about.email");
		String tel = Tools.loadText("about.tel");
		String generaltel = Tools.loadText("about.general.tel");
		String generalmail = Tools.loadText("about.general.mail");
		String br = "<br/>";
		String hr = "<hr/>";
		// The address fills both %s slots, once as the mailto target and once as the visible text.
		// FAGFrame.hyperlinkUpdate opens it in the mail client.
		String mailPattern = email + ": <a href=\"mailto:%s\">%s</a>" + br;
		String telPattern = tel + ": %s" + br;

		StringBuilder html = new StringBuilder();
		html.append(String.format(telPattern, generaltel ));
		html.append(String.format(mailPattern, generalmail, generalmail));
		
		html.append(hr);
		html.append(Tools.loadText("about.version") + ": " + SmartVisuSrv.VERSION);
		html.append(hr);
		
		// The expiry text is shown bold in dark red.
		html.append("<b><font color=\"#aa0000\">");
		html.append(Tools.loadText("registration.demo.expired.1"));
		html.append(br);
		html.append(Tools.loadText("registration.demo.expired.2"));
		
		return html.toString();
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
		
		// This check runs after the base handling, so a registration imported through the register
		// button hides the alert right away.
		if (Tools.getRegistration() != null) {
			setVisible(false);
		}
	}

	
}
