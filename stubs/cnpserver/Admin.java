// Stands in for the portal server's administration: the users, navigator views, managed
// system lists, history collection settings and workflows that it keeps.
package cnpserver;

import candle.fw.corba.CTProperty.PropertyBasedException;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The store's collections changed here: USER (by user id, "-12011" the ids of the views
 * assigned), VIEW (by view id), MSLIST (managed system lists by name: "-1032" the application,
 * "-1043" the names of the managed systems), TABLE (a table's history settings "-16800") and
 * POLICY (workflows by id).
 */
class Admin
{
	/**
	 * @return true for the requests answered here: USER and POLICY saves and deletes, the
	 *         workflows (POLICY 0), HISTORY saves, and TOPOLOGY saves, deletes and lists.
	 */
	static boolean answers(String type, int op, String objectType)
	{
		return (op <= 2) && (type.equals("POLICY") || (type.equals("USER") && (op > 0)) || (type.equals("HISTORY") && (op == 1))
				|| (type.equals("TOPOLOGY") && ((op > 0) || objectType.equals("-16600"))));
	}

	static Object answer(ManagerImpl manager, String type, int op, String objectType, String key, PBased object,
			String user) throws PropertyBasedException
	{
		if (type.equals("HISTORY"))
		{
			// empty settings: the table is not collected
			((MutablePBased) ManagerImpl.find(manager.collection("TABLE"), key)).putProperty("-16800", object);
			return null;
		}
		if (objectType.equals("-16600"))
			return (op == 0) ? lists(manager, key) : ManagerImpl.stored(manager.collection("MSLIST"), op, key, object);
		if (type.equals("TOPOLOGY"))
			return view(manager, op, key, object, user);
		if (op == 0)
			return WindowRequests.values(manager.collection(type));
		return ManagerImpl.stored(manager.collection(type), op, key, object);
	}

	// Creates or renames (1) the view of the definition, or deletes it (2) and unassigns it
	// from every user. A new view has one node, "-5004", and is assigned to its creator.
	private static Object view(ManagerImpl manager, int op, String key, PBased definition, String user)
			throws PropertyBasedException
	{
		PropertySet views = manager.collection("VIEW");
		PropertySet users = manager.collection("USER");
		PBased view = (PBased) views.getProperty(key);
		if (op == 2)
		{
			ManagerImpl.stored(views, op, key, null);
			for (Enumeration e = users.propertyElements(); e.hasMoreElements();)
			{
				Sequence assigned = (Sequence) ((PBased) ((PropertyElement) e.nextElement()).getValue()).getProperty("-12011");
				if (assigned != null)
					assigned.remove(key);
			}
			return null;
		}
		Object topology = (view == null) ? null : view.getProperty("TOPOLOGY");
		MutablePBased owner = (MutablePBased) users.getProperty(user);
		if ((view == null) && (owner != null))
		{
			Sequence assigned = (Sequence) owner.getProperty("-12011", new Array());
			assigned.remove(key);
			assigned.add(key);
			owner.putProperty("-12011", assigned);
		}
		if (view == null)
		{
			PBasedTree tree = new PBasedTree();
			tree.addNode(new PBasedModel(definition.getProperty("-5004", key), "ENTERPRISE",
					(String) definition.getProperty("-1022")));
			topology = tree;
		}
		PBasedModel saved = new PBasedModel();
		saved.setProperties(definition);
		saved.putProperty("TOPOLOGY", topology);
		views.putProperty(key, saved);
		return null;
	}

	// The lists of the application (of all for "") in "NODELIST", and in "-1043" its managed
	// systems: the leaves of the views that belong to it.
	private static PropertySet lists(ManagerImpl manager, String affinity)
	{
		Array lists = new Array();
		for (Enumeration e = manager.collection("MSLIST").propertyElements(); e.hasMoreElements();)
		{
			PBased list = (PBased) ((PropertyElement) e.nextElement()).getValue();
			if ((affinity.length() == 0) || affinity.equals(list.getProperty("-1032")))
				lists.add(list);
		}
		Array systems = new Array();
		Vector names = new Vector();
		for (Enumeration e = manager.collection("VIEW").propertyElements(); e.hasMoreElements();)
		{
			PBasedTree tree = (PBasedTree) ((PBased) ((PropertyElement) e.nextElement()).getValue()).getProperty("TOPOLOGY");
			for (int i = 0; i < tree.size(); i++)
			{
				PBased node = (PBased) tree.at(i);
				Object application = node.getProperty("-1032");
				if (tree.isLeafNode(node) && (application != null) && !names.contains(node.getProperty("-1020"))
						&& ((affinity.length() == 0) || affinity.equals(application)))
				{
					names.addElement(node.getProperty("-1020"));
					systems.add(node);
				}
			}
		}
		PropertySet result = new PropertySet();
		result.putProperty("NODELIST", lists);
		result.putProperty("-1043", systems);
		return result;
	}
}
