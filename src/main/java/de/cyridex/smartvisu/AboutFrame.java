/*
 * Builds the HTML body of an about dialog from text loaded by key through Tools.loadText, a fixed
 * version string and registration details, and shows it in the frame inherited from FAGFrame. Both
 * constructors end in setRegistration, which stores the registration, wraps the output of
 * buildContentHtml in html and body tags and sets it on contentPane. It then shows regBtn only
 * when no registration is held, and packs the frame. buildContentHtml reads the registration
 * field, so that field must be assigned before the HTML is built.
 */
package de.cyridex.smartvisu;

import de.cyridex.smartvisu.gui.RegInfoPane;
import de.cyridex.smartvisu.register.Registration;

import java.awt.Frame;

public class AboutFrame extends FAGFrame {

	private static final long serialVersionUID = 2357854118653225258L;
	/**
	 * Read by buildContentHtml when building the register section; null makes regBtn visible.
	 */
	private Registration registration;

	/**
	 * Default cont, build's the info frame with a registration instance from the global
	 * tools
	 * @see Tools#getRegistration()
	 */
	public AboutFrame(Frame parent) {
		this(Tools.getRegistration(), parent);
	}

	public AboutFrame(Registration r, Frame parent) {
		super(parent);
		setRegistration(r);
	}

	@Override
	protected String buildContentHtml() {
		StringBuilder sb = new StringBuilder();
		final String firmname = Tools.loadText("about.firmname");
		final String internet = Tools.loadText("about.internet");
		final String url = Tools.loadText("about.internet.url");
		final String urlLinkTitle = Tools.loadText("about.internet.url.title");
		final String email = Tools.loadText("about.email");
		final String tel = Tools.loadText("about.tel");

		final String general = Tools.loadText("about.general");
		final String generaltel = Tools.loadText("about.general.tel");
		final String generalmail = Tools.loadText("about.general.mail");

		final String tecsupport = Tools.loadText("about.tecsupport");
		final String tecsupporttel = Tools.loadText("about.tecsupport.tel");
		final String tecsupportmail = Tools.loadText("about.tecsupport.mail");

		final String br = "<br/>";
		final String hr = "<hr/>";
		// Each pattern puts its label text in front of the value. mailPattern gets the same
		// address twice, once as the mailto target and once as the visible link text.
		final String linkPattern = internet + ": <a href=\"%s\">%s</a>" + br;
		final String mailPattern = email + ": <a href=\"mailto:%s\">%s</a>" + br;
		final String titlePattern = "<b>%s</b>" + br;
		final String telPattern = tel + ": %s" + br;

		// build basic stuff
		sb.append(String.format(titlePattern, firmname));
		// The url fills the href and urlLinkTitle is the text the user sees.
		sb.append(String.format(linkPattern, url, urlLinkTitle));
		sb.append(br);

		sb.append(String.format(titlePattern, general));
		sb.append(String.format(telPattern, generaltel));
		sb.append(String.format(mailPattern, generalmail, generalmail));
		sb.append(br);

		sb.append(String.format(titlePattern, tecsupport));
		sb.append(String.format(telPattern, tecsupporttel));
		sb.append(String.format(mailPattern, tecsupportmail, tecsupportmail));

		// draw line seperator
		sb.append(hr);

		// build version number in
		sb.append(Tools.loadText("about.version") + ": " + "1.24.1.1");

		// draw line seperator
		sb.append(hr);

		// append register information
		sb.append(RegInfoPane.buildContent(registration, false));

		return sb.toString();
	}

	/**
	 * Only delegates, so the footer is the same as FAGFrame's.
	 */
	protected void buildFooter() {
		super.buildFooter();
	}

	
	/**
	 * Updates the registration. Also calls pack() after adjusting the contents.
	 * @param r the new registration instance of the running version 
	 */
	public void setRegistration(Registration r) {
		Tools.debug("updating registration information");
		final String htmlHead = "<html><body style=\"font-family:sans-serif;\"><hr>";
		final String htmlFoot = "<hr></body></html>";
		registration = r;
		// The built content has no html wrapper of its own. The head and foot supply it and frame
		// the text between horizontal rules.
		contentPane.setText(htmlHead + buildContentHtml() + htmlFoot);
		regBtn.setVisible(registration == null);
		pack(); // resize item again
	}

}
