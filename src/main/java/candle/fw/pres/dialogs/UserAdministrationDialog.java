/*
 * Administers the server's users. The constructor loads every view id and user, and each user's
 * fields are edited one at a time. users and userIds are parallel, so row i of the list names
 * users.elementAt(i), and adding and removing keep them aligned. Field edits reach the shown
 * user's PropertySet only when the selection moves or Apply runs, through keepUser, which also
 * records the user in edited; editApply passes edited to saveEdited. Adding and removing go
 * through request with operation 1 or 2, which execute turns into a USER request.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.PBased;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.pres.EditEvent;
import candle.fw.pres.Navigator;
import candle.fw.pres.ResString;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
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
 * Lists the users the server knows and adds and removes users; the name,
 * description, permissions ("-12010", one a line) and assigned navigator views
 * ("-12011", the ids selected) changed are saved by OK and Apply. The users are
 * read, saved and deleted through USER requests (operations 0, 1 and 2).
 */
public class UserAdministrationDialog extends BasePropertiesDialog implements ListSelectionListener {

	private Vector users = new Vector();
	/**
	 * Users whose fields keepUser has copied back, each listed once.
	 */
	private Vector edited = new Vector();
	/**
	 * The user whose fields are shown; null before any selection and after a removal.
	 */
	private PropertySet current = null;
	private DefaultListModel userIds = new DefaultListModel();
	private JList userList = new JList(userIds);
	private JTextField name = new JTextField(30);
	private JTextField description = new JTextField(30);
	private JTextArea permissions = new JTextArea(8, 30);
	/**
	 * The union of the navigator's view ids and every id assigned to any user, each listed once by
	 * addViewId.
	 */
	private DefaultListModel viewIds = new DefaultListModel();
	private JList viewList = new JList(viewIds);

	private UserAdministrationDialog(Frame frame) throws Exception {
		super(frame, true, OK | APPLY | CANCEL, false);
		setTitle(ResString.getString("USERADMIN"));
		Sequence views = Navigator.getNavigatorViewDescriptions();
		// When there are no view descriptions, an empty enumeration is used so the loop simply
		// does nothing.
		Enumeration e = (views != null) ? views.elements() : new Vector().elements();
		while (e.hasMoreElements())
			addViewId(((PBased) e.nextElement()).getProperty("-1020"));
		// A failed read throws out of the constructor, and make then shows the error rather than
		// the dialog.
		e = ((Sequence) RequestFactory.execute("USER", 0, "USER", "", null)).elements();
		while (e.hasMoreElements()) {
			PropertySet user = new PropertySet();
			user.setProperties((PBased) e.nextElement());
			addUser(user);
			// Assigned ids that are not among the navigator views are listed too, so every
			// assignment can be shown selected.
			Enumeration assigned = ((Sequence) user.getProperty("-12011", new Array())).elements();
			while (assigned.hasMoreElements())
				addViewId(assigned.nextElement());
		}
		userList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		userList.addListSelectionListener(this);

		JButton add = new JButton(ResString.getString("Add"));
		add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addUser();
			}
		});
		JButton remove = new JButton(ResString.getString("Remove"));
		remove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeUser();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(add);
		buttons.add(remove);
		JPanel left = new JPanel(new BorderLayout());
		left.add(new JScrollPane(userList), BorderLayout.CENTER);
		left.add(buttons, BorderLayout.SOUTH);
		JScrollPane permissionPane = new JScrollPane(permissions);
		permissionPane.setBorder(BorderFactory.createTitledBorder(ResString.getString("PERMISSIONS")));
		JScrollPane viewPane = new JScrollPane(viewList);
		viewPane.setBorder(BorderFactory.createTitledBorder(ResString.getString("ASSIGNEDVIEWS")));
		JPanel lists = new JPanel(new GridLayout(1, 2));
		lists.add(permissionPane);
		lists.add(viewPane);
		JPanel right = new JPanel(new BorderLayout());
		right.add(WorkspacePropertiesDialog.makeForm(ResString.getString("User"), name, description,
				new JCheckBox[0]), BorderLayout.NORTH);
		right.add(lists, BorderLayout.CENTER);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(left, BorderLayout.WEST);
		panel.add(right, BorderLayout.CENTER);
		contentPane.add(panel, BorderLayout.NORTH);
	}

	/**
	 * Shows the dialog of the users and waits until it is closed.
	 */
	public static void make(Frame frame) {
		try {
			new UserAdministrationDialog(frame).run();
		} catch (Exception e) {
			showError(frame, e);
		}
	}

	private void addViewId(Object id) {
		// Skips ids already listed, so each view appears once.
		if (!viewIds.contains(id))
			viewIds.addElement(id);
	}

	private void addUser(PropertySet user) {
		users.addElement(user);
		userIds.addElement(user.getProperty("-12000"));
	}

	/**
	 * Asks for the id of a new user, who is saved at once with no permission
	 * and no view.
	 */
	private void addUser() {
		String id = JOptionPane.showInputDialog(dialog, ResString.getString("USERID"));
		// A blank id or one already in the list (compared exactly, after trimming) adds nothing.
		if ((id == null) || (id.trim().length() == 0) || userIds.contains(id.trim()))
			return;
		PropertySet user = new PropertySet();
		user.putProperty("-12000", id.trim());
		// The name starts out equal to the id.
		user.putProperty("-1022", id.trim());
		user.putProperty("-12010", new Array());
		user.putProperty("-12011", new Array());
		// The user joins the list only if the server accepted it. Being last, at index size - 1,
		// it is then selected, which loads its fields.
		if (request(1, user)) {
			addUser(user);
			userList.setSelectedIndex(users.size() - 1);
		}
	}

	private void removeUser() {
		int i = userList.getSelectedIndex();
		if ((i < 0) || (JOptionPane.showConfirmDialog(dialog, ResString.getString("USERREMOVE"),
				dialog.getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION))
			return;
		PropertySet user = (PropertySet) users.elementAt(i);
		if (request(2, user)) {
			// current is cleared before the rows go, so if removing the row changes the selection,
			// keepUser has no user to copy into or to add back to edited.
			current = null;
			edited.removeElement(user);
			users.removeElementAt(i);
			userIds.removeElementAt(i);
		}
	}

	public void valueChanged(ListSelectionEvent e) {
		int i = userList.getSelectedIndex();
		// A cleared selection changes nothing, and the last user's fields stay shown.
		if (i < 0)
			return;
		// The previous user's edits are kept before its fields are replaced.
		keepUser();
		current = (PropertySet) users.elementAt(i);
		name.setText((String) current.getProperty("-1022", ""));
		description.setText((String) current.getProperty("-1023", ""));
		permissions.setText(toLines((Sequence) current.getProperty("-12010", new Array())));
		viewList.clearSelection();
		Enumeration assigned = ((Sequence) current.getProperty("-12011", new Array())).elements();
		while (assigned.hasMoreElements()) {
			// Every assigned id was added to viewIds in the constructor, so indexOf finds its row.
			int v = viewIds.indexOf(assigned.nextElement());
			viewList.addSelectionInterval(v, v);
		}
	}

	/**
	 * Puts the values shown into the user shown.
	 */
	private void keepUser() {
		if (current == null)
			return;
		current.putProperty("-1022", name.getText());
		current.putProperty("-1023", description.getText());
		// The permissions text holds one permission per line.
		current.putProperty("-12010", fromLines(permissions.getText()));
		Array assigned = new Array();
		Object[] selected = viewList.getSelectedValues();
		for (int i = 0; i < selected.length; i++)
			assigned.add(selected[i]);
		current.putProperty("-12011", assigned);
		if (!edited.contains(current))
			edited.addElement(current);
	}

	public void editApply(EditEvent event) {
		keepUser();
		saveEdited(edited);
	}

	protected void execute(int operation, PBased user) throws Exception {
		// Only operation 1 sends the user itself; every operation names the user by "-12000".
		RequestFactory.execute("USER", operation, "USER", user.getProperty("-12000"), (operation == 1) ? user : null);
	}
}
