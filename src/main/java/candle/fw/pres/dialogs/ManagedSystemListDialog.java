package candle.fw.pres.dialogs;

import candle.fw.model.ManagedSystemListHelper;
import candle.fw.model.ModelEvent;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTree;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResString;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.PanelAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.util.AffinityHelper;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The managed system lists of the installed applications, each with its
 * managed systems ("-1043").
 */
public class ManagedSystemListDialog extends BasePropertiesDialog
{
	private static final long serialVersionUID = 1L;

	private PanelAdapter page = null;

	public static ManagedSystemListDialog make(Container container, Workspace workspace)
	{
		return make((Component) container, workspace, true);
	}

	/**
	 * @param modal true to wait in run() until the dialog is closed.
	 */
	public static ManagedSystemListDialog make(Component component, Workspace workspace, boolean modal)
	{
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
		Array apps = AffinityHelper.getInstalledApplicationMap();
		for (int i = 0; i < apps.size(); i++)
		{
			Pair app = (Pair) apps.at(i);
			PBased lists = ManagedSystemListHelper.GetManagedSystemLists("-16600", (String) app.second);
			Sequence nodeLists = (lists == null) ? null : (Sequence) lists.getProperty("NODELIST");
			if (nodeLists == null || nodeLists.isEmpty())
				continue;
			PBasedModel appNode = new PBasedModel(app.second, "AGENT", (String) app.first);
			appNode.putProperty("-3000", "AGENT");
			tree.addEdge(root, appNode, null);
			for (int n = 0; n < nodeLists.size(); n++)
				tree.addEdge(appNode, nodeLists.at(n), null);
		}
		setNavigatorModel(tree);
		// TODO(#14): create, edit and delete the lists.
	}

	/**
	 * A list selected shows its managed systems.
	 */
	public void modelSelected(ModelEvent event)
	{
		Sequence members = (Sequence) event.getModel().getProperty("-1043");
		Vector names = new Vector();
		for (int i = 0; members != null && i < members.size(); i++)
		{
			Object member = members.at(i);
			names.addElement(member instanceof PBased ? ((PBased) member).getProperty("-1020") : member);
		}
		if (page != null)
			page.cleanup();
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JScrollPane(new JList(names)), BorderLayout.CENTER);
		page = new PanelAdapter();
		page.addComponent(panel);
		removePresentationAdapter(getPresentationAdapter(1));
		setPresentationAdapter(page, 1);
		layout(true);
	}

	public void editApply(EditEvent event)
	{
		// TODO(#14): save the lists changed.
	}
}
