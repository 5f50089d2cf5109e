package candle.fw.pres.dialogs;

import candle.fw.model.PBased;
import candle.fw.pres.ResString;
import candle.fw.resources.KfwBundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows the properties of a navigator item and of the navigator view it belongs
 * to; the view section is enabled as the caller says.
 */
public class NavigatorItemPropertiesDialog extends JDialog {

	private NavigatorItemPropertiesDialog(Frame frame, String title, PBased item, PBased viewDef,
			boolean enableSection) {
		super(frame, title, true);
		JPanel itemSection = new JPanel(new GridLayout(0, 2, 8, 2));
		itemSection.setBorder(BorderFactory.createTitledBorder(KfwBundle.getBundle().getString("KFWc0508")));
		addRow(itemSection, "Name", item.getProperty("-1022"));
		addRow(itemSection, "DESCRIPTION", item.getProperty("-1023"));
		addRow(itemSection, "Type", item.getProperty("-1021"));
		addRow(itemSection, "ID", item.getProperty("-1020"));
		JPanel viewSection = new JPanel(new GridLayout(0, 2, 8, 2));
		viewSection.setBorder(BorderFactory.createTitledBorder(KfwBundle.getBundle().getString("KFWc0501")));
		if (viewDef != null) {
			addRow(viewSection, "Name", viewDef.getProperty("-1022"));
			addRow(viewSection, "DESCRIPTION", viewDef.getProperty("-1023"));
		}
		Component[] viewRows = viewSection.getComponents();
		for (int i = 0; i < viewRows.length; i++)
			viewRows[i].setEnabled(enableSection);

		JButton ok = new JButton(ResString.getString("OK"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		getContentPane().add(itemSection, BorderLayout.NORTH);
		getContentPane().add(viewSection, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	public static NavigatorItemPropertiesDialog make(Frame frame, String title, PBased item, PBased viewDef,
			boolean enableSection) {
		return new NavigatorItemPropertiesDialog(frame, title, item, viewDef, enableSection);
	}

	private static void addRow(JPanel section, String labelKey, Object value) {
		section.add(new JLabel(ResString.getString(labelKey)));
		section.add(new JLabel(value == null ? "" : value.toString()));
	}

	/**
	 * Shows the dialog and waits until it is closed.
	 */
	public void run() {
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	public void end() {
		dispose();
	}
}
