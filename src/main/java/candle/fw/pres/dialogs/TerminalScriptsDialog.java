/*
 * Manages a TerminalScriptMgr's scripts in a modeless window. run builds the window, registers as
 * a script listener and fills the list, and the listener is removed when the window is disposed.
 * Selecting a name loads that script's text and timeout. The buttons, told apart by the bundle key
 * used as their action command, add, save, delete, toggle the startup script, play and stop.
 * Button states follow the selection and whether the manager's player is active, and script events
 * refresh them on the event thread.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.PropertySet;
import candle.fw.pres.adapters.TerminalScript;
import candle.fw.pres.adapters.TerminalScriptMgr;
import candle.fw.resources.TerminalBundle;
import candle.kjr.resource.Bundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The script manager of a terminal view: lists the scripts, edits the text
 * and wait timeout of the one selected, adds and deletes scripts, makes one
 * the view's startup script, and plays and stops them on the view's terminal.
 */
public class TerminalScriptsDialog implements ActionListener, ListSelectionListener,
		TerminalScript.RuntimeListener {

	private static Bundle bundle = TerminalBundle.getBundle();

	private Component parent;
	private TerminalScriptMgr mgr;
	/**
	 * Null until run is called, which close checks for.
	 */
	private JDialog dialog = null;
	private JList list = new JList();
	private JTextArea text = new JTextArea(12, 40);
	private JTextField timeoutField = new JTextField(6);
	private JLabel startup = new JLabel(" ");
	/**
	 * Only the buttons whose enabled state changes are kept; the add and close buttons are always
	 * on.
	 */
	private JButton save, delete, setStartup, play, stop;

	public TerminalScriptsDialog(Component parent, TerminalScriptMgr mgr) {
		this.parent = parent;
		this.mgr = mgr;
	}

	/** shows the dialog; it stays open beside the terminal. */
	public void run() {
		dialog = new JDialog(SwingUtilities.getWindowAncestor(parent), bundle.getString("TRM111"),
				Dialog.ModalityType.MODELESS);
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		dialog.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				// Unregisters on dispose so the manager stops sending events to a window that is
				// gone.
				mgr.removeScriptListener(TerminalScriptsDialog.this);
			}
		});
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addListSelectionListener(this);
		text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		JPanel editor = new JPanel(new BorderLayout(6, 6));
		editor.add(new JScrollPane(text), BorderLayout.CENTER);
		JPanel timeout = new JPanel(new FlowLayout(FlowLayout.LEFT));
		timeout.add(new JLabel(bundle.getString("TRM302")));
		timeout.add(timeoutField);
		editor.add(timeout, BorderLayout.SOUTH);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(list), editor);
		split.setDividerLocation(160);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		addButton(buttons, "TRM311");
		save = addButton(buttons, "TRM312");
		delete = addButton(buttons, "TRM313");
		setStartup = addButton(buttons, "TRM314");
		play = addButton(buttons, "TRM315");
		stop = addButton(buttons, "TRM117");
		// Its command matches no case in actionPerformed, so it lands in the final else, which
		// closes.
		addButton(buttons, "TRM316");
		JPanel south = new JPanel(new BorderLayout());
		startup.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 6));
		south.add(startup, BorderLayout.CENTER);
		south.add(buttons, BorderLayout.SOUTH);
		dialog.getContentPane().add(split, BorderLayout.CENTER);
		dialog.getContentPane().add(south, BorderLayout.SOUTH);
		// Registered before the first fill, so a script event during setup still refreshes the
		// buttons.
		mgr.addScriptListener(this);
		updateComponentFromState();
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
	}

	private JButton addButton(JPanel buttons, String key) {
		JButton button = new JButton(bundle.getString(key));
		button.setActionCommand(key);
		button.addActionListener(this);
		buttons.add(button);
		return button;
	}

	public Object getWindow() {
		return dialog;
	}

	public void close() {
		if (dialog != null)
			dialog.dispose();
	}

	/** shows the scripts and the startup script as they are now. */
	public void updateComponentFromState() {
		// The selection is remembered and selected again by value after the list is rebuilt. A
		// name that no longer exists, such as a deleted one, leaves nothing selected.
		Object selected = list.getSelectedValue();
		Vector names = new Vector();
		for (Enumeration e = mgr.scripts(); e.hasMoreElements();)
			names.addElement(e.nextElement());
		list.setListData(names);
		list.setSelectedValue(selected, true);
		String name = mgr.getStartupScript();
		// With no startup script, an empty name is shown.
		startup.setText(bundle.getString("TRM317", (name == null) ? "" : name));
		updateButtons();
	}

	private void updateButtons() {
		boolean selected = list.getSelectedValue() != null;
		boolean playing = mgr.isPlayerActive();
		save.setEnabled(selected);
		delete.setEnabled(selected);
		setStartup.setEnabled(selected);
		// Play is off while a script plays, and Stop is on only then.
		play.setEnabled(selected && !playing);
		stop.setEnabled(playing);
	}

	/** shows the text and timeout of the script selected. */
	public void valueChanged(ListSelectionEvent e) {
		// Intermediate events while the selection is still changing are skipped.
		if (e.getValueIsAdjusting())
			return;
		TerminalScript script = mgr.getScript((String) list.getSelectedValue());
		text.setText((script == null) ? "" : script.getText());
		// Timeouts are held in milliseconds and shown in seconds, so 60000 shows as "60".
		timeoutField.setText((script == null) ? "" : String.valueOf(script.getDefaultTimeout() / 1000));
		updateButtons();
	}

	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		String name = (String) list.getSelectedValue();
		if (command.equals("TRM311")) {
			name = JOptionPane.showInputDialog(dialog, bundle.getString("TRM301"));
			if (name == null || name.trim().length() == 0)
				return;
			// Reusing an existing name replaces that script only after the user agrees.
			if (mgr.getScript(name.trim()) != null
					&& JOptionPane.showConfirmDialog(dialog, bundle.getString("TRM303", name.trim()),
							dialog.getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				return;
			// Creates the global scripts holder when the manager has none, as TerminalScriptPrompt
			// does.
			if (mgr.getGlobalScripts() == null)
				mgr.putGlobalScripts(new PropertySet());
			TerminalScript script = new TerminalScript();
			script.setName(name.trim());
			// The new script is tied to the terminal type now active.
			script.setScriptTerminalType(mgr.getActiveTerminalType());
			mgr.putScript(script);
			updateComponentFromState();
			// Selecting the new name fires valueChanged, which loads its still empty text.
			list.setSelectedValue(name.trim(), true);
		} else if (command.equals("TRM312")) {
			TerminalScript script = mgr.getScript(name);
			try {
				// Seconds become milliseconds, so "45" is stored as 45000. A non-number beeps and
				// returns before the text is set, so nothing is saved.
				script.setDefaultTimeout(Integer.parseInt(timeoutField.getText().trim()) * 1000);
			} catch (NumberFormatException ex) {
				Toolkit.getDefaultToolkit().beep();
				return;
			}
			script.setText(text.getText());
			mgr.putScript(script);
		} else if (command.equals("TRM313")) {
			mgr.removeScript(name);
			// Deleting the startup script also clears the startup setting.
			if (name.equals(mgr.getStartupScript()))
				mgr.setStartupScript("");
			updateComponentFromState();
		} else if (command.equals("TRM314")) {
			// Toggles the startup setting: pressing it on the current startup script clears it,
			// otherwise the selected script becomes the startup script.
			mgr.setStartupScript(name.equals(mgr.getStartupScript()) ? "" : name);
			updateComponentFromState();
		} else if (command.equals("TRM315")) {
			mgr.startPlayer(name);
			updateButtons();
		} else if (command.equals("TRM117")) {
			mgr.stopPlayer();
			updateButtons();
		} else {
			close();
		}
	}

	/** a script started or ended on the terminal. */
	public void scriptStateEvent(TerminalScript.StateEvent tse) {
		// Script events are handled on the Swing event thread. The displayable check skips events
		// that arrive after the window is disposed.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (dialog != null && dialog.isDisplayable())
					updateButtons();
			}
		});
	}
}
