package candle.kjr.swing;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Gives a text field an entry assistant: Ctrl+Space opens an EntryAssistDialog
 * with the choices of the handler.
 */
public class AssistedTextComponent
{
	private static final String ASSIST = "EntryAssist";

	private JTextField field;

	public AssistedTextComponent(final String title, final JTextField field,
								 final EntryAssistDialog.DataHandler handler, final Component parent)
	{
		this.field = field;
		// Ctrl+Space runs the EntryAssist action; the dialog is application-modal, so setVisible
		// returns only once it closes.
		field.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK), ASSIST);
		field.getActionMap().put(ASSIST, new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				// A new dialog each time, so the choices are fetched again.
				new EntryAssistDialog(parent, title, field, handler).setVisible(true);
			}
		});
		field.setToolTipText(title + " (Ctrl+Space)");
	}

/**
 * Removes the hints this assistant put on the field.
 */
	public void clearAllTips()
	{
		// The key binding stays; only the tooltip goes.
		field.setToolTipText(null);
	}
}
