/*
 * Shows the registration state as read-only HTML with a transparent background. buildContent makes
 * the markup. Without a registration it reports the build as unregistered and gives either the
 * days left of a 60-day period since the first run or an expired notice. With a registration it
 * shows the date and the description, only the first line in short mode. setRegistration rebuilds
 * the text with the mode kept from construction.
 */
package de.cyridex.smartvisu.gui;

import de.cyridex.smartvisu.Tools;
import de.cyridex.smartvisu.config.OptionsHandler;
import de.cyridex.smartvisu.register.Registration;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.JEditorPane;

public class RegInfoPane extends JEditorPane {
	
	private static final long serialVersionUID = -5507858167539920826L;
	private boolean shortMode;

	public RegInfoPane(Registration r, boolean shortMode) {
		super("text/html", "<font face=\"sans-serif\">" + buildContent(r, shortMode));
		setEditable(false);
		setOpaque(false);
		setBackground(null);
		this.shortMode = shortMode;
	}
	
	public RegInfoPane(boolean shortMode) {
		this(Tools.getRegistration(), shortMode);
	}
	
	public static String buildContent(Registration r, boolean shortMode) {
		StringBuilder sb = new StringBuilder();
		if (r == null) {
			// unregistered version
			long firstRun = OptionsHandler.getInstance().getOptions().getFirstruntime();
			long timeRun = System.currentTimeMillis() - firstRun;
			// 60 days is 5,184,000,000 ms, which the long literals keep from overflowing int; the
			// elapsed time is subtracted from it.
			long timeLeft = 60L * 24L * 60L * 60L * 1000L - timeRun;
			sb.append("<b><font color=\"#990000\">");
			sb.append(Tools.loadText("registration.unregistered"));
			sb.append("</font><br>");
			if (timeLeft > 0) {
				// Integer division rounds down, so 1.9 days left shows as 1.
				int daysLeft = (int) (timeLeft / 1000L / 60L / 60L / 24L);
				sb.append(String.format(Tools.loadText("registration.expires"), daysLeft));
			} else {
				sb.append(Tools.loadText("registration.expired"));
			}
		} else {
			// this is a registered version
			DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
			sb.append("<font color=\"#006600\">");
			sb.append(String.format(Tools.loadText("registration.header"), "<b>" + df.format(new Date(r.getTimestamp())) + "</b>"));
			sb.append("<font color=\"#000000\">");
			sb.append("<br>");
			if (shortMode)
				sb.append(r.getDescription().split("\n")[0]); // first line only
			else
				sb.append(r.getDescription().replace("\n", "<br>")); // all lines
		}
		return sb.toString();
	}

	public void setRegistration(Registration registration) {
		setText("<font face=\"sans-serif\">" + buildContent(registration, shortMode));
	}
	
}
