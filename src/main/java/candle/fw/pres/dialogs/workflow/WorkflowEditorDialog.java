/*
 * Edits the server's workflows in a list beside a form and a text area of activities. The
 * constructor loads the list with request 0, builds the panels, selects one workflow and runs the
 * dialog. Selecting a workflow first stores the fields into the one shown before, then shows the
 * new one. Each workflow stored that way is remembered in edited, which editApply saves together.
 * New and Delete go to the server at once, through request 1 and request 2.
 */
package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PBased;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.UserManager;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResString;
import candle.fw.pres.Workspace;
import candle.fw.pres.dialogs.BasePropertiesDialog;
import candle.fw.pres.dialogs.WorkspacePropertiesDialog;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Lists the workflows the server keeps, creates and deletes them, and saves the
 * name, description and activities ("ACTIVITIES", one a line) changed by OK and
 * Apply, through POLICY requests (operations 0, 1 and 2). Only a user permitted
 * KFW/POLICY/&#42;/MODIFY changes them.
 */
public class WorkflowEditorDialog extends BasePropertiesDialog implements ListSelectionListener {

	/**
	 * The element at each index is the workflow whose name is at the same index of names.
	 */
	private Vector workflows = new Vector();
	/**
	 * Each workflow whose fields were stored since the dialog opened, listed once.
	 */
	private Vector edited = new Vector();
	/**
	 * The workflow shown in the fields, or null when none is.
	 */
	private PropertySet current = null;
	private DefaultListModel names = new DefaultListModel();
	private JList workflowList = new JList(names);
	private JTextField name = new JTextField(30);
	private JTextField description = new JTextField(30);
	private JTextArea activities = new JTextArea(10, 30);

	/**
	 * Shows the dialog and waits until it is closed.
	 * @param title the title, or null for the default one.
	 * @param workflow the workflow shown first, or null for the first listed.
	 */
	public WorkflowEditorDialog(Frame frame, String title, PBased workflow, Workspace workspace) {
		super(frame, true, OK | APPLY | CANCEL, false);
		setTitle(title != null ? title : ResString.getString("WORKFLOWS"));
		int first = 0;
		try {
			// Operation 0 with an empty key returns a Sequence of every workflow.
			Enumeration e = ((Sequence) RequestFactory.execute("POLICY", 0, "POLICY", "", null)).elements();
			while (e.hasMoreElements()) {
				PropertySet flow = new PropertySet();
				flow.setProperties((PBased) e.nextElement());
				// The index is the list size before the add. A match on the third workflow listed
				// sets first to 2.
				if ((workflow != null) && flow.getProperty("-1020").equals(workflow.getProperty("-1020")))
					first = workflows.size();
				workflows.addElement(flow);
				names.addElement(flow.getProperty("-1022"));
			}
		} catch (Exception e) {
			// A failed load leaves the list empty or partial, and the dialog is still built.
			showError(dialog, e);
		}
		workflowList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		workflowList.addListSelectionListener(this);

		// Without the permission, New, Delete, OK and Apply are disabled, so edits in the fields
		// cannot be saved.
		boolean modify = UserManager.getCurrentUser().isPermitted("KFW/POLICY/*/MODIFY");
		JButton create = new JButton(ResString.getString("New"));
		create.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				createWorkflow();
			}
		});
		JButton delete = new JButton(ResString.getString("Delete"));
		delete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteWorkflow();
			}
		});
		create.setEnabled(modify);
		delete.setEnabled(modify);
		getButtonPanel().setEnabled(OK, modify);
		getButtonPanel().setEnabled(APPLY, modify);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(create);
		buttons.add(delete);
		JPanel left = new JPanel(new BorderLayout());
		left.add(new JScrollPane(workflowList), BorderLayout.CENTER);
		left.add(buttons, BorderLayout.SOUTH);
		JScrollPane activityPane = new JScrollPane(activities);
		activityPane.setBorder(BorderFactory.createTitledBorder(ResString.getString("ACTIVITIES")));
		JPanel right = new JPanel(new BorderLayout());
		right.add(WorkspacePropertiesDialog.makeForm(ResString.getString("Workflow"), name, description,
				new JCheckBox[0]), BorderLayout.NORTH);
		right.add(activityPane, BorderLayout.CENTER);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(left, BorderLayout.WEST);
		panel.add(right, BorderLayout.CENTER);
		contentPane.add(panel, BorderLayout.NORTH);
		// This comes after the listener and the fields exist, so the selection fires valueChanged,
		// which fills them.
		if (!workflows.isEmpty())
			workflowList.setSelectedIndex(first);
		run();
	}

	/**
	 * Asks for the name of a new workflow, which is saved at once with no activity.
	 */
	private void createWorkflow() {
		String flowName = JOptionPane.showInputDialog(dialog, ResString.getString("WORKFLOWNEW"));
		if ((flowName == null) || (flowName.trim().length() == 0))
			return;
		PropertySet flow = new PropertySet();
		// The id is the current time in hexadecimal, for example 4096 ms gives "1000".
		flow.putProperty("-1020", Long.toHexString(System.currentTimeMillis()));
		flow.putProperty("-1022", flowName.trim());
		flow.putProperty("-1023", "");
		flow.putProperty("ACTIVITIES", new Array());
		// The list changes only after the server accepted the new workflow.
		if (request(1, flow)) {
			workflows.addElement(flow);
			names.addElement(flow.getProperty("-1022"));
			// Selecting the new workflow first stores the fields into the previous one.
			workflowList.setSelectedIndex(workflows.size() - 1);
		}
	}

	private void deleteWorkflow() {
		int i = workflowList.getSelectedIndex();
		if ((i < 0) || (JOptionPane.showConfirmDialog(dialog, ResString.getString("WORKFLOWDELETE"),
				dialog.getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION))
			return;
		PropertySet flow = (PropertySet) workflows.elementAt(i);
		if (request(2, flow)) {
			// Clearing current first means that if the removal below moves the selection,
			// keepWorkflow does not write the deleted workflow's fields. Without it, indexOf would
			// return -1 once it is out of workflows.
			current = null;
			// The deleted workflow is dropped from edited so that Apply does not save it again.
			edited.removeElement(flow);
			workflows.removeElementAt(i);
			names.removeElementAt(i);
		}
	}

	public void valueChanged(ListSelectionEvent e) {
		int i = workflowList.getSelectedIndex();
		// A cleared selection leaves the fields and current as they are.
		if (i < 0)
			return;
		keepWorkflow();
		current = (PropertySet) workflows.elementAt(i);
		name.setText((String) current.getProperty("-1022", ""));
		description.setText((String) current.getProperty("-1023", ""));
		// A workflow with no activities shows an empty area.
		activities.setText(toLines((Sequence) current.getProperty("ACTIVITIES", new Array())));
	}

	/**
	 * Puts the values shown into the workflow shown.
	 */
	private void keepWorkflow() {
		if (current == null)
			return;
		current.putProperty("-1022", name.getText());
		current.putProperty("-1023", description.getText());
		// The activities text is turned back into a sequence, one activity a line, replacing the
		// old one.
		current.putProperty("ACTIVITIES", fromLines(activities.getText()));
		int i = workflows.indexOf(current);
		// The list's label follows the edited name at the workflow's own index.
		names.setElementAt(name.getText(), i);
		if (!edited.contains(current))
			edited.addElement(current);
	}

	public void editApply(EditEvent event) {
		// The workflow shown is stored first, so its edits are saved even if another was never
		// selected.
		keepWorkflow();
		saveEdited(edited);
	}

	protected void execute(int operation, PBased flow) throws Exception {
		// The workflow's "-1020" id is the key. Only operation 1 sends the workflow itself, and
		// any other operation sends null.
		RequestFactory.execute("POLICY", operation, "POLICY", flow.getProperty("-1020"), (operation == 1) ? flow : null);
	}
}
