/*
 * Edits a workspace's name, description and three options, and a view's name and description when
 * an adapter is given. make only builds the object: init must run before the dialog is shown,
 * because it fills every field and adds the forms to the content pane. The workspace's values come
 * from its own properties and from the navigator's current workspace definition. editApply writes
 * them back to the same places, marks the workspace changed and redecorates its frame. makeForm
 * builds the titled form that WorkspaceSaveDialog and WorkflowEditorDialog also use.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PropertyElement;
import candle.fw.pres.EditEvent;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ResString;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.Workspace;
import candle.fw.resources.KfwBundle;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.text.MessageFormat;
import java.util.BitSet;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Shows and changes the name, description and options of a workspace, and the
 * name and description of one of its views.
 */
public class WorkspacePropertiesDialog extends BasePropertiesDialog {

	private Workspace workspace;
	private PresentationAdapter adapter;
	private JTextField name = new JTextField(30);
	private JTextField description = new JTextField(30);
	private JCheckBox defaultWs = new JCheckBox(ResString.getString("WSDEFAULT"));
	private JCheckBox readOnly = new JCheckBox(ResString.getString("WSREADONLY"));
	private JCheckBox linkOnly = new JCheckBox(ResString.getString("WSLINKONLY"));
	private JTextField viewName = new JTextField(30);
	private JTextField viewDescription = new JTextField(30);

	private WorkspacePropertiesDialog(Workspace workspace, PresentationAdapter adapter) {
		// The owner is the frame holding the component of the workspace's parent container.
		super(WindowAdapter.getFrame((Container) workspace.getParentContainer().getComponent()),
				true, OK | CANCEL | APPLY, false);
		this.workspace = workspace;
		this.adapter = adapter;
	}

	/**
	 * With no adapter, init adds no view form and editApply writes no view values.
	 */
	public static WorkspacePropertiesDialog make(Workspace workspace) {
		return new WorkspacePropertiesDialog(workspace, null);
	}

	public static WorkspacePropertiesDialog make(Workspace workspace, PresentationAdapter adapter) {
		return new WorkspacePropertiesDialog(workspace, adapter);
	}

	/**
	 * Builds the fields and shows the current values in them.
	 */
	public void init() {
		// The localized word for Workspace fills the first argument of the KFWz0103 pattern.
		setTitle(MessageFormat.format(KfwBundle.getBundle().getString("KFWz0103"),
				new Object[] { ResString.getString("Workspace") }));
		// A workspace with no "-1022" value shows an empty name rather than failing the String
		// cast on null.
		name.setText((String) workspace.getProperty("-1022", ""));
		description.setText((String) workspace.getProperty("-1023", ""));
		// no workspace definition is current before a navigator item is selected
		PBased def = workspace.getNavigator().getCurrentWorkspaceDef();
		// With no definition the box stays disabled, so it cannot be ticked and editApply never
		// puts into a null definition through it.
		defaultWs.setEnabled(def != null);
		defaultWs.setSelected((def != null) && Boolean.TRUE.equals(def.getProperty("-10101")));
		// The box is ticked only when "-1036" is exactly Boolean.FALSE, so a missing value or TRUE
		// both show as not read-only.
		readOnly.setSelected(Boolean.FALSE.equals(workspace.getProperty("-1036")));
		linkOnly.setSelected(Boolean.TRUE.equals(workspace.getProperty("-10107")));
		JPanel forms = new JPanel(new BorderLayout());
		forms.add(makeForm(ResString.getString("Workspace"), name, description,
				new JCheckBox[] { defaultWs, readOnly, linkOnly }), BorderLayout.NORTH);
		// The view form goes SOUTH, below the workspace form in NORTH.
		if (adapter != null) {
			viewName.setText((String) adapter.getProperty("-1022", ""));
			viewDescription.setText((String) adapter.getProperty("-1023", ""));
			forms.add(makeForm(ResString.getString("View"), viewName, viewDescription,
					new JCheckBox[0]), BorderLayout.SOUTH);
		}
		contentPane.add(forms, BorderLayout.NORTH);
	}

	/**
	 * Puts the values into the workspace, which then counts as changed: they are
	 * kept when it is saved.
	 */
	public void editApply(EditEvent event) {
		workspace.putProperty("-1022", name.getText());
		workspace.putProperty("-1023", description.getText());
		// Unticked sets "-1036" to true. Ticked writes false with the save-once attribute only if
		// the value is not already FALSE. If it is already FALSE, nothing is written.
		if (!readOnly.isSelected()) {
			workspace.putProperty("-1036", new Boolean(true));
		} else if (!Boolean.FALSE.equals(workspace.getProperty("-1036"))) {
			// attribute 7: the save that follows is allowed once
			BitSet saveOnce = new BitSet();
			saveOnce.set(7);
			workspace.putPropertyElement(new PropertyElement("-1036", new Boolean(false), saveOnce));
		}
		// Link-only is removed rather than set false, so an unticked box leaves the property
		// absent, which init reads as unticked.
		if (linkOnly.isSelected())
			workspace.putProperty("-10107", new Boolean(true));
		else
			workspace.removeProperty("-10107");
		// The definition is fetched again here, not kept from init.
		MutablePBased def = (MutablePBased) workspace.getNavigator().getCurrentWorkspaceDef();
		// The box can be ticked only if init found a definition. When there is none, the removal
		// branch is skipped.
		if (defaultWs.isSelected())
			def.putProperty("-10101", new Boolean(true));
		else if (def != null)
			def.removeProperty("-10101");
		if (adapter != null) {
			adapter.putProperty("-1022", viewName.getText());
			adapter.putProperty("-1023", viewDescription.getText());
		}
		// This runs after all properties are written, whichever branches were taken above.
		workspace.setWorkspaceChanged(true);
		workspace.decorateFrame();
	}

	/**
	 * @return a panel of that title holding the name and description fields and the
	 *         options below them.
	 */
	public static JPanel makeForm(String title, JTextField name, JTextField description, JCheckBox[] options) {
		// The layout is one column with as many rows as components, each of the same height. With
		// three options there are seven rows, with none there are four.
		JPanel form = new JPanel(new GridLayout(0, 1));
		form.setBorder(BorderFactory.createTitledBorder(title));
		form.add(new JLabel(ResString.getString("Name")));
		form.add(name);
		form.add(new JLabel(ResString.getString("DESCRIPTION")));
		form.add(description);
		for (int i = 0; i < options.length; i++)
			form.add(options[i]);
		return form;
	}
}
