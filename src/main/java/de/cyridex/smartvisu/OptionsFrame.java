/*
 * Edits two UDP port numbers held in the Options object from OptionsHandler. init builds the form
 * and listeners once. open loads the current values into the fields, clears error marks, packs,
 * restores the saved geometry and shows the frame. The OK button, Enter in either field, or an
 * "ok" action command runs validation. Only when both ports lie in 1024–65535 are they written to
 * Options and the frame closed. Cancel and the window close button just save the geometry and
 * hide, and the next open reloads the stored values, which discards unsaved edits.
 */
package de.cyridex.smartvisu;

import de.cyridex.smartvisu.config.OptionsHandler;
import de.cyridex.smartvisu.data.Options;
import de.cyridex.smartvisu.gui.GUIHelper;
import de.cyridex.smartvisu.gui.JIntField;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

@SuppressWarnings ("serial")
public class OptionsFrame extends JFrame {

	private static final long serialVersionUID = 307779997912222370L;
	// Obtained once in init; open reads from it and save writes to it.
	private Options options;
	private Editor parent;
	private ActionListener actionListener;
	private KeyListener enterListener;
	private JLabel lblError;
	private Color errorColor;
	private JIntField txtDataPort;
	private JIntField txtScanPort;

	public OptionsFrame(Editor editor) {
		super(Tools.loadText("optionsFrame.title"));
		// Light red background used to mark a field with an out-of-range port.
		errorColor = new Color(255, 160, 160);
		this.parent = editor;
		init();
	}
	
	public void open() {
		// Fields are reloaded on every open, so values typed before a cancel are not kept.
		txtDataPort.setInt(options.getDataPort());
		txtScanPort.setInt(options.getScanPort());
		clearErrors();
		pack();
		// pack sets the preferred size, so the saved geometry is applied again after it.
		Tools.restoreWindowProperty(this, this);
		this.setVisible(true);
	}
	
	public void close() {
		// The geometry is stored before hiding, so the next open can restore it.
		saveWindowProperty();
		this.setVisible(false);
		// Error marks are cleared as well, and open clears them again before showing.
		clearErrors();
	}


	public void saveWindowProperty() {
		Tools.addWindowProperty(this, this);
	}
	
	private void init() {
		options = OptionsHandler.getInstance().getOptions();
		Tools.setWindowIcon(this);
		// The window close button goes through close, so the geometry is saved there too.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
		actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The OK and Cancel buttons set the commands "ok" and "abort"; any other command
				// is ignored.
				String cmd = e.getActionCommand();
				if (cmd.equals("ok")) {
					onClickOkay();
				} else if (cmd.equals("abort")) {
					close();
				}
			}
		};
		
		enterListener = new KeyListener() {
			
			@Override
			public void keyTyped(KeyEvent e) {}
			
			@Override
			public void keyReleased(KeyEvent e) {}
			
			@Override
			public void keyPressed(KeyEvent e) {
				// Enter in either port field validates the same way as the OK button.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					onClickOkay();
				}
			}
		};
		
		// The content pane uses BorderLayout, which the "Center" and "South" constraints below
		// rely on.
		JPanel panel = (JPanel) getContentPane();
		JPanel editPanel = new JPanel(new GridBagLayout());
		editPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		JLabel lblPorts = new JLabel(Tools.loadText("optionsFrame.label.udpPorts"));
		lblPorts.setFont(lblPorts.getFont().deriveFont(Font.BOLD));
		editPanel.add(lblPorts, GUIHelper.con_head);
		
		
		txtScanPort = new JIntField();
		txtScanPort.addActionListener(actionListener);
		txtScanPort.addKeyListener(enterListener);
		// The formatter only bounds what the field accepts at 0–999999; the narrower port range is
		// checked in onClickOkay.
		txtScanPort.getFormatter().setMinimum(0);
		txtScanPort.getFormatter().setMaximum(999999);
		editPanel.add(new JLabel(Tools.loadText("optionsFrame.label.smartCheckSearch") + ":"), GUIHelper.con_left);
		editPanel.add(txtScanPort, GUIHelper.con_middle);
		// An empty Container fills the right-hand cell of this row.
		editPanel.add(new Container(), GUIHelper.con_right);
		
		txtDataPort = new JIntField();
		txtDataPort.addActionListener(actionListener);
		txtDataPort.addKeyListener(enterListener);
		txtDataPort.getFormatter().setMinimum(0);
		txtDataPort.getFormatter().setMaximum(999999);
		editPanel.add(new JLabel(Tools.loadText("optionsFrame.label.smartCheckConfig") + ":"), GUIHelper.con_left);
		editPanel.add(txtDataPort, GUIHelper.con_middle);
		editPanel.add(new Container(), GUIHelper.con_right);
		
		// A single space keeps the label's height reserved, so the form does not shift when an
		// error text appears.
		lblError = new JLabel(" ");
		lblError.setForeground(new Color(255, 50, 50));
		editPanel.add(lblError, GUIHelper.con_single);

		editPanel.add(new Container(), GUIHelper.con_end);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton button;
		button = new JButton(Tools.loadText("optionsFrame.button.ok"));
		button.setActionCommand("ok");
		button.addActionListener(actionListener);
		buttonPanel.add(button);
		button = new JButton(Tools.loadText("optionsFrame.button.cancel"));
		button.setActionCommand("abort");
		button.addActionListener(actionListener);
		buttonPanel.add(button);

		panel.add(editPanel,"Center");
		panel.add(buttonPanel,"South");

		// pack in open sizes the frame to this preferred 400x300; it cannot shrink below 350x200.
		setPreferredSize(new Dimension(400,300));
		setMinimumSize(new Dimension(350, 200));
		
		// The saved geometry is applied here and again in open after pack.
		Tools.restoreWindowProperty(this, this);
	}
	
	private void clearErrors() {
		// Resets any errorColor background set by a previous failed validation.
		txtDataPort.setBackground(Color.white);
		txtScanPort.setBackground(Color.white);
		
		setError(" ");
	}
	
	private void setError(String error) {
		lblError.setText(error);
	}
	
	private void onClickOkay() {
		// Both ports are checked independently, so both fields can be marked at once. For example,
		// a data port of 80 and a scan port of 70000 both fail, while 1024 and 65535 pass.
		boolean doSave = true;
		
		int dataPort = txtDataPort.getInt();
		int scanPort = txtScanPort.getInt();
		
		if (dataPort < 1024 || dataPort > 65535) {
			txtDataPort.setBackground(errorColor);
			setError(Tools.loadText("optionsFrame.error.portOutOfRange"));
			doSave = false;
		}

		if (scanPort < 1024 || scanPort > 65535) {
			txtScanPort.setBackground(errorColor);
			setError(Tools.loadText("optionsFrame.error.portOutOfRange"));
			doSave = false;
		}
		
		// Only when both ports pass are they saved and the frame closed; otherwise it stays open
		// with the marks shown.
		if (doSave) {
			save();
			close();
		}
	}
	
	private void save() {
		// The values are read again from the fields, which onClickOkay has just checked.
		int dataPort = txtDataPort.getInt();
		int scanPort = txtScanPort.getInt();
		options.setDataPort(dataPort);
		options.setScanPort(scanPort);
	}
	
}
