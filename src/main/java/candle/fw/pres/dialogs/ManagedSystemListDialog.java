package candle.fw.pres.dialogs;

import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.ModelEvent;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedTree;
import candle.fw.model.RequestFactory;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResString;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.PanelAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.util.AffinityHelper;
import candle.kjr.panel.CPanel;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The managed system lists of the installed applications, each with its
 * managed systems ("-1043"): a list is created and deleted at once, the
 * managed systems chosen for it are saved by OK (TOPOLOGY requests on
 * "-16600", operation 1 to save a list, 2 to delete it).
 */
public class ManagedSystemListDialog extends BasePropertiesDialog
{
	private static final long serialVersionUID = 1L;

	private PanelAdapter page = null;
	private CPanel members = null;
	private PBasedPanelDataPool pool = null;
	private MutablePBased shown = null;
	/**
	 * The lists whose managed systems changed, each held once. A deleted list is removed from it
	 * so it is not saved.
	 */
	private Vector changed = new Vector();

	public static ManagedSystemListDialog make(Container container, Workspace workspace)
	{
		return make((Component) container, workspace, true);
	}

	/**
	 * @param modal true to wait in run() until the dialog is closed.
	 */
	public static ManagedSystemListDialog make(Component component, Workspace workspace, boolean modal)
	{
		// A component that is not a container is replaced by the window it is in.
		Container container = (component instanceof Container) ? (Container) component
			: SwingUtilities.getWindowAncestor(component);
		ManagedSystemListDialog dialog = new ManagedSystemListDialog(container, modal);
		dialog.setWorkspace(workspace);
		return dialog;
	}

	private ManagedSystemListDialog(Container container, boolean modal)
	{
		super(container, modal, OK | CANCEL, true);
		setTitle(ResString.getString("MSLISTS"));
	}

	/**
	 * Reads the lists of each application installed and shows them in the navigator.
	 */
	public void init()
	{
		setNavigatorAdapter(new TreeAdapter());
		PBasedTree tree = new PBasedTree();
		PBasedModel root = new PBasedModel("MSLISTS", "MSLISTS", ResString.getString("MSLISTS"));
		tree.add(root);
		// Each Pair holds the label shown (first) and the key the lists are read with, which is
		// also the node's id (second).
		Array apps = AffinityHelper.getInstalledApplicationMap();
		for (int i = 0; i < apps.size(); i++)
		{
			Pair app = (Pair) apps.at(i);
			PBased lists = ManagedSystemListHelper.GetManagedSystemLists("-16600", (String) app.second);
			// An application with no lists is left out of the tree.
			if (lists == null)
				continue;
			Sequence nodeLists = (Sequence) lists.getProperty("NODELIST");
			PBasedModel appNode = new PBasedModel(app.second, "AGENT", (String) app.first);
			appNode.putProperty("-3000", "AGENT");
			appNode.putProperty("-1043", lists.getProperty("-1043"));
			tree.addEdge(root, appNode, null);
			for (int n = 0; n < nodeLists.size(); n++)
				tree.addEdge(appNode, nodeLists.at(n), null);
		}
		setNavigatorModel(tree);
	}

	/**
	 * An application selected shows its managed systems and offers a new list; a list
	 * selected shows its managed systems, to be chosen from those of its application, and
	 * offers its deletion.
	 */
	public void modelSelected(ModelEvent event)
	{
		// The list shown before is kept before its page is replaced.
		keepMembers();
		PBased node = event.getModel();
		JPanel panel = new JPanel(new BorderLayout());
		JButton button = null;
		// Applications are told by type "AGENT"; lists by "-1032", the id of their application set
		// in createList.
		if ("AGENT".equals(node.getProperty("-1021")))
		{
			final PBased application = node;
			panel.add(new JScrollPane(new JList(names((Sequence) node.getProperty("-1043")))), BorderLayout.CENTER);
			button = new JButton(ResString.getString("New"));
			button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					createList(application);
				}
			});
		}
		else if (node.containsProperty("-1032"))
		{
			shown = (MutablePBased) node;
			Array assigned = new Array();
			DistributionPanelHandler.populateAvailableList(assigned, (Sequence) node.getProperty("-1043"), new Array(), true);
			Array available = new Array();
			// The choices come from the parent application's managed systems, with the assigned
			// ones passed in.
			DistributionPanelHandler.populateAvailableList(available,
				(Sequence) ((PBased) getNavigatorModel().getParentNode(node)).getProperty("-1043"), assigned, true);
			pool = new PBasedPanelDataPool();
			pool.setInitialValue("ASSIGNED_LIST", assigned);
			pool.setInitialValue("MS_LIST", available);
			members = new CPanel(DistributionPanelHandler.class.getName(), new Hashtable(), false);
			members.setData(pool);
			panel.add(members, BorderLayout.CENTER);
			button = new JButton(ResString.getString("Delete"));
			button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					deleteList();
				}
			});
		}
		if (button != null)
		{
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
			buttons.add(button);
			panel.add(buttons, BorderLayout.SOUTH);
		}
		// The old page is cleaned up before the new one is shown.
		if (page != null)
			page.cleanup();
		page = new PanelAdapter();
		page.addComponent(panel);
		showPage(page);
	}

	private static Vector names(Sequence members)
	{
		Vector names = new Vector();
		// Null members give an empty Vector.
		for (int i = 0; members != null && i < members.size(); i++)
		{
			Object member = members.at(i);
			// PBased members are compared and shown by id "-1020", others as they are.
			names.addElement(member instanceof PBased ? ((PBased) member).getProperty("-1020") : member);
		}
		return names;
	}

	/**
	 * Puts the managed systems chosen into the list shown, to be saved by OK.
	 */
	private void keepMembers()
	{
		if (members == null)
			return;
		// Moves the panel's choices into the pool's current values.
		members.getData();
		Array chosen = new Array();
		Enumeration e = ((Array) pool.getCurrentValue("ASSIGNED_LIST")).elements();
		while (e.hasMoreElements())
			chosen.add(((Pair) e.nextElement()).first);
		// Vector.equals is order-sensitive, so a reordering also counts as a change. A list with
		// the same names in the same order is not marked changed.
		if (!names(chosen).equals(names((Sequence) shown.getProperty("-1043"))))
		{
			shown.putProperty("-1043", chosen);
			if (!changed.contains(shown))
				changed.addElement(shown);
		}
		// Dropping the panel makes a second call return at once.
		members.cleanup();
		members = null;
		shown = null;
	}

	/**
	 * Asks for the name of a new list of the application, which is saved at once with no
	 * managed system.
	 */
	private void createList(PBased application)
	{
		String name = JOptionPane.showInputDialog(dialog, ResString.getString("MSLISTNEW"));
		// A cancelled or blank name does nothing.
		if (name == null || name.trim().length() == 0)
			return;
		PBasedTree tree = getNavigatorModel();
		// A name equal to the id of any node in the tree, the root included, is refused without a
		// message.
		for (Enumeration e = tree.elements(); e.hasMoreElements(); )
			if (name.trim().equals(((PBased) e.nextElement()).getProperty("-1020")))
				return;
		PBasedModel list = new PBasedModel();
		list.putProperty("-1020", name.trim());
		list.putProperty("-1032", application.getProperty("-1020"));
		list.putProperty("-1043", new Array());
		// The list is added to the tree only when the server saved it, with an empty member list.
		if (request(1, list))
		{
			tree.addEdge(application, list, null);
			setNavigatorModel(tree);
			getNavigatorAdapter().selectObject(list, true);
		}
	}

	private void deleteList()
	{
		MutablePBased list = shown;
		if (JOptionPane.showConfirmDialog(dialog, ResString.getString("MSLISTDELETE"), dialog.getTitle(),
			JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION || !request(2, list))
			return;
		// The panel is dropped without keepMembers, so the deleted list is never read back or
		// saved.
		members.cleanup();
		members = null;
		changed.removeElement(list);
		PBasedTree tree = getNavigatorModel();
		Object application = tree.getParentNode(list);
		tree.removeNode(list);
		setNavigatorModel(tree);
		getNavigatorAdapter().selectObject(application, true);
	}

	/**
	 * Saves the lists whose managed systems changed.
	 */
	public void editApply(EditEvent event)
	{
		keepMembers();
		saveEdited(changed);
	}

	// Saves (1) or deletes (2) the list on the server.
	protected void execute(int operation, PBased list) throws Exception
	{
		// A delete sends only the id, with no object.
		RequestFactory.execute("TOPOLOGY", operation, "-16600", list.getProperty("-1020"), (operation == 1) ? list : null);
	}
}
