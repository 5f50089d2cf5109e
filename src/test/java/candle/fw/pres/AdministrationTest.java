/*
 * Drives four administration dialogs of the desktop client through Swing, then checks what each
 * one saved by reading it back through the client's own requests and helpers. Each test opens a
 * dialog by its action number and changes its components on the event dispatch thread. It presses
 * buttons without blocking the test thread, answers the prompts those buttons raise, and closes
 * the dialog before reading back. Components are found by type and by the text or list item they
 * show, so the tests depend on the dialogs' labels and data.
 */
package candle.fw.pres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.PBased;
import candle.fw.model.RequestFactory;
import candle.fw.pres.dialogs.HistoryConfiguration;

import com.objectspace.jgl.Sequence;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The administration actions of the Workspace run through their dialogs in the desktop client,
 * against the portal-server stand-in started in this process; what a dialog saves is read back
 * as the program reads it.
 */
public class AdministrationTest extends ClientTests
{
	/**
	 * This managed-system key is selected as a list entry in the history dialog and passed when
	 * reading managed-system lists.
	 */
	private static final String LINUX = "2000000000000000000000000000000000000000000";

	@BeforeClass
	public static void start() throws Exception
	{
		// One client is started for the whole class, so the tests share its state. The user, list
		// and workflow tests delete what they create.
		startClient();
	}

	/** What the dialog keeps is what the user's next start reads. */
	@Test
	public void addsAUserGivesHimPermissionsAndAViewAndRemovesHim() throws Exception
	{
		Container dialog = open(250);
		// The button is pressed later because it opens a prompt that waits for the answer given
		// next.
		pressLater(dialog, "Add");
		answer("auditor");
		// Swing components are changed only on the event dispatch thread.
		onEDT(() -> {
			((JTextArea) find(dialog, JTextArea.class, null)).setText("KFW/WORKSPACE/*/ADMINMODE\n");
			((JList) find(dialog, JList.class, "LOGICAL")).setSelectedValue("LOGICAL", false);
		});
		close(dialog, "OK");
		PBased user = (PBased) RequestFactory.execute("USER", 0, "USER", "auditor", null);
		// The typed permission line is the only one saved, because the trailing newline adds no
		// entry.
		assertEquals("KFW/WORKSPACE/*/ADMINMODE", ((Sequence) user.getProperty("-12010")).back());
		assertEquals(1, ((Sequence) user.getProperty("-12010")).size());
		// The selected LOGICAL view comes back first under -12011.
		assertEquals("Logical", ((PBased) ((Sequence) user.getProperty("-12011")).front()).getProperty("-1022"));

		Container again = open(250);
		onEDT(() -> ((JList) find(again, JList.class, "auditor")).setSelectedValue("auditor", false));
		pressLater(again, "Remove");
		answer(null);
		close(again, "OK");
		// Reading with an empty ID lists all users, which must no longer hold auditor under
		// -12000.
		assertNull(find((Sequence) RequestFactory.execute("USER", 0, "USER", "", null), "-12000", "auditor"));
	}

	@Test
	public void changesTheHistoryCollectionOfATable() throws Exception
	{
		Container dialog = open(240);
		onEDT(() -> {
			((JList) find(dialog, JList.class, LINUX)).setSelectedValue(LINUX, false);
			((JList) find(dialog, JList.class, "Linux_Disk")).setSelectedIndex(0);
			((JCheckBox) find(dialog, JCheckBox.class, null)).setSelected(true);
			((JComboBox) find(dialog, JComboBox.class, "5")).setSelectedItem("5");
			((JComboBox) find(dialog, JComboBox.class, "TEMS")).setSelectedItem("TEMS");
		});
		close(dialog, "OK");
		PBased disk = find((Sequence) HistoryConfiguration.makeRequest("HISTORY", 0, "-16800", null).getProperty("-16800"),
				"-1020", "KLZDISK");
		// The saved settings are read back for KLZDISK: interval 5 and location TEMS.
		assertEquals("5", ((PBased) disk.getProperty("-16800")).getProperty("INTERVAL"));
		assertEquals("TEMS", ((PBased) disk.getProperty("-16800")).getProperty("LOCATION"));
	}

	/** A list created is offered, with its managed systems, where a query takes a distribution. */
	@Test
	public void createsAManagedSystemListChoosesItsSystemsAndDeletesIt() throws Exception
	{
		Container dialog = open(285);
		select(dialog, "Linux OS");
		pressLater(dialog, "New");
		answer("LINUX_ALL");
		// The list of systems and the > button appear only after the new list exists, so the test
		// waits for them.
		waitFor("the list's systems", () -> find(dialog, AbstractButton.class, ">") != null);
		// This selects the first entry of the first showing JList, which the > press then moves
		// into the new list.
		onEDT(() -> ((JList) find(dialog, JList.class, null)).setSelectedIndex(0));
		pressLater(dialog, ">");
		close(dialog, "OK");
		PBased list = find((Sequence) ManagedSystemListHelper.GetManagedSystemLists("-16600", LINUX).getProperty("NODELIST"),
				"-1020", "LINUX_ALL");
		assertEquals("LNXSRV1:LZ", ((Sequence) list.getProperty("-1043")).back());
		assertEquals(1, ((Sequence) list.getProperty("-1043")).size());

		Container again = open(285);
		select(again, "LINUX_ALL");
		pressLater(again, "Delete");
		answer(null);
		// The deletion is expected to hold even though the dialog then closes with Cancel.
		close(again, "Cancel");
		assertNull(find((Sequence) ManagedSystemListHelper.GetManagedSystemLists("-16600", LINUX).getProperty("NODELIST"),
				"-1020", "LINUX_ALL"));
	}

	@Test
	public void createsAWorkflowWithItsActivitiesAndDeletesIt() throws Exception
	{
		Container dialog = open(270);
		pressLater(dialog, "New");
		answer("Check disks");
		waitFor("the new workflow", () -> "Check disks".equals(((JList) find(dialog, JList.class, null)).getSelectedValue()));
		// The blank line between the two lines is not saved as an activity, which leaves two.
		onEDT(() -> ((JTextArea) find(dialog, JTextArea.class, null)).setText("Look at the usage\n\nFree the space\n"));
		close(dialog, "OK");
		Sequence flows = (Sequence) RequestFactory.execute("POLICY", 0, "POLICY", "", null);
		Sequence activities = (Sequence) find(flows, "-1022", "Check disks").getProperty("ACTIVITIES");
		assertEquals(2, activities.size());
		assertEquals("Free the space", activities.back());

		Container again = open(270);
		onEDT(() -> ((JList) find(again, JList.class, null)).setSelectedValue("Check disks", false));
		pressLater(again, "Delete");
		answer(null);
		close(again, "Cancel");
		flows = (Sequence) RequestFactory.execute("POLICY", 0, "POLICY", "", null);
		assertNull(find(flows, "-1022", "Check disks"));
		// Only one workflow remains once Check disks is deleted.
		assertEquals(1, flows.size());
	}

	/** Runs the Workspace's action, which shows its dialog and waits in it. */
	private static Container open(int action) throws Exception
	{
		performLater(action);
		return dialog();
	}

	private static void close(Container dialog, String button) throws Exception
	{
		pressLater(dialog, button);
		// Waiting until the dialog no longer shows makes later reads see what it saved.
		waitFor("the dialog closed", () -> !dialog.isShowing());
	}

	/** Selects the node of the name in the dialog's navigator tree. */
	private static void select(Container dialog, String name) throws Exception
	{
		// Walks two levels of the tree: the root's children and their children.
		onEDT(() -> {
			JTree tree = (JTree) find(dialog, JTree.class, null);
			Object root = tree.getModel().getRoot();
			for (int i = 0; i < tree.getModel().getChildCount(root); i++)
			{
				Object app = tree.getModel().getChild(root, i);
				TreePath path = new TreePath(new Object[] {root, app});
				for (int n = 0; n < tree.getModel().getChildCount(app); n++)
					if (name.equals(((PBased) tree.getModel().getChild(app, n)).getProperty("-1020")))
						tree.setSelectionPath(path.pathByAddingChild(tree.getModel().getChild(app, n)));
				if (name.equals(((PBased) app).getProperty("-1022")))
					tree.setSelectionPath(path);
			}
		});
	}

	/**
	 * @param content the text of a button, or an item of a list or a combo box; null for the first of the type.
	 */
	private static Component find(Component c, Class type, Object content)
	{
		// A null content short-circuits first, so contains never receives null. Only showing
		// components count, and the search is depth-first, checking each component before its
		// children.
		if (type.isInstance(c) && c.isShowing() && ((content == null)
				|| ((c instanceof AbstractButton) && content.equals(((AbstractButton) c).getText()))
				|| ((c instanceof JList) && contains(((JList) c).getModel(), content))
				|| ((c instanceof JComboBox) && contains(((JComboBox) c).getModel(), content))))
			return c;
		for (int i = 0; (c instanceof Container) && (i < ((Container) c).getComponentCount()); i++)
		{
			Component found = find(((Container) c).getComponent(i), type, content);
			if (found != null)
				return found;
		}
		return null;
	}

	private static boolean contains(ListModel model, Object item)
	{
		// Linear scan comparing each element with equals.
		for (int i = 0; i < model.getSize(); i++)
			if (item.equals(model.getElementAt(i)))
				return true;
		return false;
	}
}
