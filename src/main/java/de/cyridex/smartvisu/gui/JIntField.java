/*
 * Provides a text field for whole numbers. Each constructor runs the superclass constructor and
 * then init, which installs a factory that always returns one NumberFormatter for Integer values,
 * replacing any format or factory passed in. getInt and setInt convert directly between the field
 * text and an int.
 */
package de.cyridex.smartvisu.gui;

import java.text.Format;
import java.text.NumberFormat;

import javax.swing.JFormattedTextField;
import javax.swing.text.NumberFormatter;

public class JIntField extends JFormattedTextField {

	private static final long serialVersionUID = -6296709984167744808L;
	private NumberFormat numberFormat;
	private NumberFormatter numberFormatter;

	public JIntField() {
		super();
		init();
	}

	public JIntField(Format format) {
		super(format);
		init();
	}

	public JIntField(AbstractFormatter formatter) {
		super(formatter);
		init();
	}

	public JIntField(AbstractFormatterFactory factory) {
		super(factory);
		init();
	}

	public JIntField(Object value) {
		super(value);
		init();
	}

	public JIntField(AbstractFormatterFactory factory, Object currentValue) {
		super(factory, currentValue);
		init();
	}

	public NumberFormat getFormat() {
		return numberFormat;
	}
	
	public NumberFormatter getFormatter() {
		return numberFormatter;
	}
	
	/**
	 * Integer.valueOf throws NumberFormatException when the text is empty or is not a plain
	 * integer.
	 */
	public int getInt() {
		return Integer.valueOf(getText());
	}
	
	public void setInt(int i) {
		setText(String.valueOf(i));
	}
	
	private void init() {
		numberFormat = NumberFormat.getNumberInstance();
		// No fraction digits and no grouping, so 1234 is shown as 1234 rather than with a
		// separator.
		numberFormat.setMaximumFractionDigits(0);
		numberFormat.setGroupingUsed(false);
		numberFormatter = new NumberFormatter(numberFormat);
		numberFormatter.setValueClass(Integer.class);
		// With invalid input disallowed, edits that do not parse or fall outside the bounds are
		// rejected while typing.
		numberFormatter.setAllowsInvalid(false);
		numberFormatter.setMaximum(Integer.MAX_VALUE);
		numberFormatter.setMinimum(Integer.MIN_VALUE);
		AbstractFormatterFactory factory = new AbstractFormatterFactory() {          
			
			@Override
			public AbstractFormatter getFormatter(JFormattedTextField tf) {
				return numberFormatter;
			}
		};
		setFormatterFactory(factory);
	}
}
