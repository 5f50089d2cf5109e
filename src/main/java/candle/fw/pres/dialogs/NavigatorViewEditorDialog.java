/*
 * Manages the navigator views assigned to the current user: it adds, removes and renames them. The
 * constructor copies the assigned views into views, and names holds their "-1022" at matching
 * indexes, so a selection index serves for both. Add, Remove and Apply each save their change
 * through request, operation 1 or 2, which reaches execute. The local lists, the user's assigned
 * views and the navigator are changed only when request reports success.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.UserManager;
import candle.fw.pres.Context;
import candle.fw.pres.EditEvent;
import candle.fw.pres.Navigator;
import candle.fw.pres.ResString;
import candle.fw.resources.KfwBundle;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Adds, renames (Apply) and removes the navigator views assigned to the user.
 * Each change is saved on the server at once (TOPOLOGY request, operation 1 to
 * save a view, 2 to delete it) and handed to the navigator.
 */
public class NavigatorViewEditorDialog extends BasePropertiesDialog implements ListSelectionListener {

	private Navigator navigator;
	/**
	 * Kept index-aligned with names; every add or remove updates both.
	 */
	private Vector views = new Vector();
	private DefaultListModel names = new DefaultListModel();
	private JList viewList = new JList(names);
	private JTextField name = new JTextField(30);
	private JTextField description = new JTextField(30);

	public NavigatorViewEditorDialog(Frame frame, String title, Navigator navigator) {
		super(frame, true, OK | APPLY | CANCEL, false);
		this.navigator = navigator;
		setTitle(title);
		Enumeration e = UserManager.getCurrentUser().getAssignedViews().elements();
		while (e.hasMoreElements()) {
			PBased view = (PBased) e.nextElement();
			views.addElement(view);
			names.addElement(view.getProperty("-1022"));
		}
		viewList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		viewList.addListSelectionListener(this);

		JButton add = new JButton(ResString.getString("Add"));
		add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addView();
			}
		});
		JButton remove = new JButton(ResString.getString("Remove"));
		remove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeView();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(add);
		buttons.add(remove);
		JPanel edit = new JPanel(new BorderLayout());
		edit.add(WorkspacePropertiesDialog.makeForm(KfwBundle.getBundle().getString("KFWc0501"), name,
				description, new JCheckBox[0]), BorderLayout.CENTER);
		edit.add(buttons, BorderLayout.SOUTH);
		edit.add(new JScrollPane(viewList), BorderLayout.NORTH);
		contentPane.add(edit, BorderLayout.NORTH);
	}

	/**
	 * Selecting a view loads its name and description into the fields that Add and Apply read.
	 */
	public void valueChanged(ListSelectionEvent e) {
		int i = viewList.getSelectedIndex();
		if (i >= 0) {
			PBased view = (PBased) views.elementAt(i);
			name.setText((String) view.getProperty("-1022", ""));
			description.setText((String) view.getProperty("-1023", ""));
		}
	}

	/**
	 * Makes a new view of the name and description entered, of the kind of the
	 * current view, and assigns it to the user.
	 */
	private void addView() {
		// The new id is the current time in milliseconds in hex (for example, 4096 ms gives
		// "1000"). It is used both as "-1020" and as "-5004".
		String id = Long.toHexString(System.currentTimeMillis());
		PropertySet view = new PropertySet();
		view.putProperty("-1020", id);
		view.putProperty("-1022", name.getText());
		view.putProperty("-1023", description.getText());
		// The new view takes "-5003" from the navigator's current context.
		view.putProperty("-5003", navigator.getCurrentContext().getProperty("-5003"));
		view.putProperty("-5004", id);
		if (request(1, view)) {
			// A successful save also adds the view to the user's assigned views, so it stays in
			// step with the list shown.
			UserManager.getCurrentUser().getAssignedViews().add(view);
			views.addElement(view);
			names.addElement(view.getProperty("-1022"));
		}
	}

	private void removeView() {
		int i = viewList.getSelectedIndex();
		// Nothing happens when no view is selected or the user does not answer Yes.
		if ((i < 0) || (JOptionPane.showConfirmDialog(dialog, ResString.getString("VIEWREMOVE"),
				dialog.getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION))
			return;
		PBased view = (PBased) views.elementAt(i);
		if (request(2, view)) {
			// The navigator is told about the removal only after the server delete succeeds.
			navigator.removeNavigatorView((String) view.getProperty("-1020"), true);
			views.removeElementAt(i);
			names.removeElementAt(i);
		}
	}

	/**
	 * Renames the selected view to the name and description entered.
	 */
	public void editApply(EditEvent event) {
		// Apply does nothing without a selection, or when neither field differs from the stored
		// view; a missing description counts as "".
		int i = viewList.getSelectedIndex();
		if (i < 0)
			return;
		MutablePBased view = (MutablePBased) views.elementAt(i);
		if (name.getText().equals(view.getProperty("-1022"))
				&& description.getText().equals(view.getProperty("-1023", "")))
			return;
		PropertySet renamed = new PropertySet();
		// The save request sends a copy holding all of the view's properties. The view itself is
		// left unchanged if the request fails.
		renamed.setProperties(view);
		renamed.putProperty("-1022", name.getText());
		renamed.putProperty("-1023", description.getText());
		if (!request(1, renamed))
			return;
		String id = (String) view.getProperty("-1020");
		MutablePBased target = view;
		// The last context whose "-1020" equals the view's id receives the new text; if no context
		// matches, the view itself does.
		Enumeration e = navigator.getContexts();
		while (e.hasMoreElements()) {
			Context context = (Context) e.nextElement();
			if (id.equals(context.getProperty("-1020")))
				target = context;
		}
		// the navigator takes the new name from the view's context when it has one
		target.putProperty("-1022", name.getText());
		target.putProperty("-1023", description.getText());
		navigator.updateNavigatorView(id);
		// The list entry is renamed in place, so the selection index stays valid.
		names.setElementAt(name.getText(), i);
	}

	protected void execute(int operation, PBased view) throws Exception {
		// Both operations send the view's "-1020" as the id and the whole view as the data.
		RequestFactory.execute("TOPOLOGY", operation, "-1023", view.getProperty("-1020"), view);
	}
}
