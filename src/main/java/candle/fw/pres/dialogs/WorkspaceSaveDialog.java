/*
 * Asks for the values of a copy of the workspace in a dialog with OK and Cancel. The constructor
 * fills the name and description from the workspace and leaves all three option boxes unticked.
 * editApply gathers the values into a new PropertySet and passes it to saveAsNewWorkspace; it puts
 * nothing into the shown workspace itself.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.PropertySet;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResString;
import candle.fw.pres.Workspace;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

/**
 * Asks for the name, description and options of a copy of the workspace, which
 * is then saved as a new workspace of the navigator item.
 */
public class WorkspaceSaveDialog extends BasePropertiesDialog {

	private Workspace workspace;
	private JTextField name = new JTextField(30);
	private JTextField description = new JTextField(30);
	private JCheckBox defaultWs = new JCheckBox(ResString.getString("WSDEFAULT"));
	private JCheckBox readOnly = new JCheckBox(ResString.getString("WSREADONLY"));
	private JCheckBox linkOnly = new JCheckBox(ResString.getString("WSLINKONLY"));

	public WorkspaceSaveDialog(Frame frame, String title, Workspace workspace) {
		super(frame, true, OK | CANCEL, false);
		this.workspace = workspace;
		setTitle(title);
		name.setText((String) workspace.getProperty("-1022", ""));
		description.setText((String) workspace.getProperty("-1023", ""));
		contentPane.add(WorkspacePropertiesDialog.makeForm(ResString.getString("Workspace"), name, description,
				new JCheckBox[] { defaultWs, readOnly, linkOnly }), BorderLayout.NORTH);
	}

	public void editApply(EditEvent event) {
		PropertySet props = new PropertySet();
		props.putProperty("-1022", name.getText());
		props.putProperty("-1023", description.getText());
		// "-1036" is always written, as the inverse of the read-only box, matching how
		// WorkspacePropertiesDialog reads it.
		props.putProperty("-1036", new Boolean(!readOnly.isSelected()));
		// Default and link-only are put only when ticked. Otherwise the keys are absent from the
		// set.
		if (defaultWs.isSelected())
			props.putProperty("-10101", new Boolean(true));
		if (linkOnly.isSelected())
			props.putProperty("-10107", new Boolean(true));
		workspace.saveAsNewWorkspace(props);
	}
}
