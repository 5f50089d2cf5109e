/*
 * A modal dialog listing the choices a DataHandler gives for a text component; OK or a
 * double-click puts the handler's text for the selected choice in place of the component's
 * selection and closes the dialog, while Cancel just closes it.
 */
package candle.kjr.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Offers the choices of a DataHandler for a text component, and inserts the
 * one picked, formatted by the handler, at the caret.
 */
public class EntryAssistDialog extends JDialog implements ActionListener
{
/**
 * Supplies the choices of an assisted text component and their text.
 */
	public interface DataHandler
	{
		public Vector getChoices(JTextComponent text);

		public String formatValue(Object value);
	}

	private JTextComponent text;
	private DataHandler handler;
	private JList list;
	private JButton ok;

	public EntryAssistDialog(Component parent, String title, JTextComponent text, DataHandler handler)
	{
		// The owner is the window holding parent, or the text component's window when parent is
		// null; application modality makes setVisible block until the dialog is disposed.
		super(SwingUtilities.getWindowAncestor(parent != null ? parent : text), title,
			  Dialog.ModalityType.APPLICATION_MODAL);
		this.text = text;
		this.handler = handler;
		// The choices are read once, when the dialog is built.
		list = new JList(handler.getChoices(text));
		list.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
					choose();
			}
		});
		ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		ok.addActionListener(this);
		cancel.addActionListener(this);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(text);
	}

	public void actionPerformed(ActionEvent e)
	{
		// Any other source here is the Cancel button.
		if (e.getSource() == ok)
			choose();
		else
			dispose();
	}

	private void choose()
	{
		Object value = list.getSelectedValue();
		// replaceSelection puts the text at the caret, replacing any selected text; with no choice
		// selected nothing is inserted, but the dialog still closes.
		if (value != null)
			text.replaceSelection(handler.formatValue(value));
		dispose();
	}
}
