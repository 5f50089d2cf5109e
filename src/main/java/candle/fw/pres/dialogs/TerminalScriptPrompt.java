package candle.fw.pres.dialogs;

import candle.fw.model.PropertySet;
import candle.fw.pres.adapters.TerminalScriptMgr;
import candle.fw.resources.TerminalBundle;
import candle.kjr.resource.Bundle;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Asks the name of a script about to be recorded and the time each of its
 * steps waits for the host. A name already in use is replaced only once the
 * user agrees.
 */
public class TerminalScriptPrompt implements ActionListener {

	private static Bundle bundle = TerminalBundle.getBundle();

	private TerminalScriptMgr mgr;
	private JDialog dialog;
	private JTextField nameField = new JTextField(20);
	/**
	 * The timeout is typed in seconds and starts at 60.
	 */
	private JTextField timeoutField = new JTextField("60", 6);
	private String scriptName = null;
	private int timeout = 0;

	public TerminalScriptPrompt(Applet owner, TerminalScriptMgr mgr, String title) {
		this.mgr = mgr;
		dialog = TerminalEmulatorDialog.makeDialog(owner, title, new String[] {"TRM301", "TRM302"},
				new Component[] {nameField, timeoutField}, this);
	}

	public void run() {
		dialog.setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		if ("OK".equals(e.getActionCommand())) {
			String name = nameField.getText().trim();
			int seconds;
			try {
				seconds = Integer.parseInt(timeoutField.getText().trim());
			} catch (NumberFormatException ex) {
				// Text that is no number is rejected like zero.
				seconds = -1;
			}
			if (name.length() == 0 || seconds <= 0) {
				Toolkit.getDefaultToolkit().beep();
				return;
			}
			// Answering No keeps the prompt open so another name can be typed.
			if (mgr.getScript(name) != null
					&& JOptionPane.showConfirmDialog(dialog, bundle.getString("TRM303", name),
							dialog.getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				return;
			// the recording is kept in the workplace's scripts: make them when there are none
			if (mgr.getGlobalScripts() == null)
				mgr.putGlobalScripts(new PropertySet());
			// These are set only on a valid OK, so Cancel leaves the name null and the timeout 0.
			scriptName = name;
			// Seconds become milliseconds, for example 60 becomes 60000.
			timeout = seconds * 1000;
		}
		dialog.dispose();
	}

	/** the name given, or null when the prompt was cancelled. */
	public String getScriptName() {
		return scriptName;
	}

	/** the wait timeout given, in milliseconds. */
	public int getTimeout() {
		return timeout;
	}
}
