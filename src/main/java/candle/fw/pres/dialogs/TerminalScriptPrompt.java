package candle.fw.pres.dialogs;

import candle.fw.model.PropertySet;
import candle.fw.pres.ResString;
import candle.fw.pres.adapters.TerminalScriptMgr;
import candle.fw.resources.TerminalBundle;
import candle.kjr.resource.Bundle;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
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
	private JTextField timeoutField = new JTextField("60", 6);
	private String scriptName = null;
	private int timeout = 0;

	public TerminalScriptPrompt(Applet owner, TerminalScriptMgr mgr, String title) {
		this.mgr = mgr;
		dialog = new JDialog(JOptionPane.getFrameForComponent(owner), title,
				Dialog.ModalityType.APPLICATION_MODAL);
		JPanel fields = new JPanel(new GridLayout(0, 2, 6, 6));
		fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		fields.add(new JLabel(bundle.getString("TRM301")));
		fields.add(nameField);
		fields.add(new JLabel(bundle.getString("TRM302")));
		fields.add(timeoutField);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton okButton = new JButton(ResString.getString("OK"));
		JButton cancelButton = new JButton(ResString.getString("Cancel"));
		okButton.setActionCommand("OK");
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		buttons.add(okButton);
		buttons.add(cancelButton);
		dialog.getContentPane().add(fields, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.getRootPane().setDefaultButton(okButton);
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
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
				seconds = -1;
			}
			if (name.length() == 0 || seconds <= 0) {
				Toolkit.getDefaultToolkit().beep();
				return;
			}
			if (mgr.getScript(name) != null
					&& JOptionPane.showConfirmDialog(dialog, bundle.getString("TRM303", name),
							dialog.getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				return;
			// the recording is kept in the workplace's scripts: make them when there are none
			if (mgr.getGlobalScripts() == null)
				mgr.putGlobalScripts(new PropertySet());
			scriptName = name;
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
