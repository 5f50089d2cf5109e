package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.pres.Adapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResString;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.resources.KfwBundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Shows the properties of a navigator item and of the navigator view it belongs
 * to. The view section is enabled as the caller says; when it is not (the user
 * may edit the topologies), the name and description of the item can be changed:
 * they are saved in its view on the server (TOPOLOGY request, operation 1, object
 * type "NODE").
 */
public class NavigatorItemPropertiesDialog extends BasePropertiesDialog {

	private PBased item;
	private PBased viewDef;
	private JTextField name = new JTextField(30);
	private JTextField description = new JTextField(30);

	private NavigatorItemPropertiesDialog(Frame frame, String title, PBased item, PBased viewDef,
			boolean enableSection) {
		// With the view section enabled only OK is offered. Otherwise the item can be edited and
		// saved with Apply.
		super(frame, true, enableSection ? OK : OK | CANCEL | APPLY, false);
		this.item = item;
		this.viewDef = viewDef;
		setTitle(title);
		name.setText((String) item.getProperty("-1022", ""));
		description.setText((String) item.getProperty("-1023", ""));
		// editApply tells a read-only item by this editability.
		name.setEditable(!enableSection);
		description.setEditable(!enableSection);
		JPanel itemSection = WorkspacePropertiesDialog.makeForm(KfwBundle.getBundle().getString("KFWc0508"),
				name, description, new JCheckBox[0]);
		addRow(itemSection, "Type", item.getProperty("-1021"));
		addRow(itemSection, "ID", item.getProperty("-1020"));
		JPanel viewSection = new JPanel(new GridLayout(0, 2, 8, 2));
		viewSection.setBorder(BorderFactory.createTitledBorder(KfwBundle.getBundle().getString("KFWc0501")));
		// Without a view definition the view section stays empty.
		if (viewDef != null) {
			addRow(viewSection, "Name", viewDef.getProperty("-1022"));
			addRow(viewSection, "DESCRIPTION", viewDef.getProperty("-1023"));
		}
		// Only the view rows take enableSection; the item rows stay enabled.
		Component[] viewRows = viewSection.getComponents();
		for (int i = 0; i < viewRows.length; i++)
			viewRows[i].setEnabled(enableSection);
		JPanel sections = new JPanel(new BorderLayout());
		sections.add(itemSection, BorderLayout.NORTH);
		sections.add(viewSection, BorderLayout.SOUTH);
		contentPane.add(sections, BorderLayout.NORTH);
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
	 * Saves a new name or description of the item in its view, then shows it in the navigator.
	 */
	public void editApply(EditEvent event) {
		// Nothing is sent when the fields are read-only or unchanged. A missing description counts
		// as "", so an empty field matches it.
		if (!name.isEditable() || (name.getText().equals(item.getProperty("-1022"))
				&& description.getText().equals(item.getProperty("-1023", ""))))
			return;
		PropertySet changed = new PropertySet();
		// Only the id, name and description are sent.
		changed.putProperty("-1020", item.getProperty("-1020"));
		changed.putProperty("-1022", name.getText());
		changed.putProperty("-1023", description.getText());
		// The item keeps its old name and description if the save fails.
		if (!request(1, changed))
			return;
		((MutablePBased) item).putProperty("-1022", name.getText());
		((MutablePBased) item).putProperty("-1023", description.getText());
		// The navigator is redrawn only when adapter 0 of the current context is a tree.
		Adapter tree = getNavigator().getCurrentContext().getAdapter(0);
		if (tree instanceof TreeAdapter)
			((TreeAdapter) tree).nodeChanged(item);
	}

	protected void execute(int operation, PBased changed) throws Exception {
		// The item is saved in the view whose id is viewDef's "-1020".
		RequestFactory.execute("TOPOLOGY", operation, "NODE", viewDef.getProperty("-1020"), changed);
	}
}
