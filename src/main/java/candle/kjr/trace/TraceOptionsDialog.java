/*
 * A dialog with one check box that shows whether tracing was on when the dialog was built; OK sets
 * Client's tracing to the box's state, Cancel leaves it unchanged, and both dispose the dialog.
 * Its texts come from TraceOptionsDialog.properties, where a missing key shows as the key itself.
 */
package candle.kjr.trace;

import candle.kjr.resource.Bundle;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Switches the tracing of the program on or off.
 */
public class TraceOptionsDialog extends JDialog implements ActionListener
{
	private static Bundle bundle = new Bundle(TraceOptionsDialog.class);

	private JCheckBox tracing = new JCheckBox(bundle.getString("TRACING"), Client.isTracing());
	private JButton ok = new JButton(bundle.getString("OK"));
	private JButton cancel = new JButton(bundle.getString("CANCEL"));

	public TraceOptionsDialog(Frame owner, boolean modal)
	{
		// The bundle can be used in the super call only because it is static; the instance fields
		// are not yet set at this point.
		super(owner, bundle.getString("TITLE"), modal);
		tracing.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		ok.addActionListener(this);
		cancel.addActionListener(this);
		getContentPane().add(tracing, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
	}

	public void actionPerformed(ActionEvent event)
	{
		if (event.getSource() == ok)
			Client.setTracing(tracing.isSelected());
		dispose();
	}
}
