/*
 * Asks for a host, port and terminal type in a modal dialog. run blocks until the dialog is
 * disposed; afterwards getReturnCode tells whether OK was accepted, and the getters read the
 * fields. makeDialog is also used by TerminalScriptPrompt. It lays out label and field pairs over
 * OK and Cancel and routes both buttons to one listener, which tells them apart by the "OK" action
 * command.
 */
package candle.fw.pres.dialogs;

import candle.fw.pres.ResString;
import candle.fw.resources.TerminalBundle;
import candle.kjr.resource.Bundle;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks the host, port and terminal type a terminal view connects to.
 */
public class TerminalEmulatorDialog implements ActionListener {

	/**
	 * getTerminalType returns the chosen entry of this list exactly as shown.
	 */
	private static final String[] TERMINAL_TYPES = {"IBM 3270 (24x80)",
			"IBM 3270 (32x80)", "IBM 3270 (43x80)", "IBM 3270 (27x132)",
			"IBM 5250 (24x80)", "IBM 5250 (27x132)"};

	private static Bundle bundle = TerminalBundle.getBundle();

	private JDialog dialog;
	private JTextField hostField = new JTextField(20);
	/**
	 * The port field starts at 23.
	 */
	private JTextField portField = new JTextField("23", 6);
	private JComboBox typeBox = new JComboBox(TERMINAL_TYPES);
	/**
	 * Stays false unless OK passes the checks in actionPerformed; Cancel leaves it false.
	 */
	private boolean ok = false;

	public TerminalEmulatorDialog(Applet owner) {
		dialog = makeDialog(owner, bundle.getString("TRM200"), new String[] {"TRM201", "TRM202", "TRM203"},
				new Component[] {hostField, portField, typeBox}, this);
	}

	/**
	 * @return a modal dialog of the fields, each beside its label (a key of the
	 *         bundle), over OK (action command "OK") and Cancel buttons that the
	 *         listener hears.
	 */
	static JDialog makeDialog(Applet owner, String title, String[] labels, Component[] fields,
			ActionListener listener) {
		JDialog dialog = new JDialog(JOptionPane.getFrameForComponent(owner), title,
				Dialog.ModalityType.APPLICATION_MODAL);
		JPanel form = new JPanel(new GridLayout(0, 2, 6, 6));
		form.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// Labels and fields are paired by index, so labels needs at least as many entries as
		// fields.
		for (int i = 0; i < fields.length; i++) {
			form.add(new JLabel(bundle.getString(labels[i])));
			form.add(fields[i]);
		}
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton okButton = new JButton(ResString.getString("OK"));
		JButton cancelButton = new JButton(ResString.getString("Cancel"));
		okButton.setActionCommand("OK");
		okButton.addActionListener(listener);
		// Cancel keeps its default action command, its label, so the listener treats it as not OK.
		cancelButton.addActionListener(listener);
		buttons.add(okButton);
		buttons.add(cancelButton);
		dialog.getContentPane().add(form, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		// Enter presses OK.
		dialog.getRootPane().setDefaultButton(okButton);
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		return dialog;
	}

	/** shows the dialog until OK, with a host and a port, or Cancel. */
	public void run() {
		dialog.setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		if ("OK".equals(e.getActionCommand())) {
			// Bad input only beeps; returning before dispose keeps the dialog open for a
			// correction.
			if (getHost().length() == 0 || getPort() == null) {
				Toolkit.getDefaultToolkit().beep();
				return;
			}
			ok = true;
		}
		dialog.dispose();
	}

	public boolean getReturnCode() {
		return ok;
	}

	public String getHost() {
		return hostField.getText().trim();
	}

	/** the port, or null when what was typed is no port number. */
	public Integer getPort() {
		try {
			int port = Integer.parseInt(portField.getText().trim());
			// Accepts 1 to 65535. For example "8080" gives 8080, while "0" or "70000" give null.
			return (port > 0 && port < 65536) ? new Integer(port) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public String getTerminalType() {
		return (String) typeBox.getSelectedItem();
	}
}
