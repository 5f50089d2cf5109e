// Stands in for the portal server's keeping of workspaces and navigator items: the copies
// of a workspace that users save for themselves, and the names of the items of a view.
package cnpserver;

import candle.fw.corba.CTProperty.PropertyBasedException;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;

/**
 * The store's collections used here: WORKSPACE (by "type/id", a user's own copy by
 * "user/type/id") and VIEW (by view id, the items in its "TOPOLOGY").
 */
class Workspaces
{
	/**
	 * Reads (0) the user's copy of the workspace, else the shared one; saves (1) it as the
	 * user's copy when the user saved it as its owner ("-1013"), else as the shared one;
	 * deletes (2) the user's copy, so that the shared one is read again, else the shared one.
	 */
	static Object answer(ManagerImpl manager, int op, String key, Object workspace, String user)
			throws PropertyBasedException
	{
		PropertySet all = manager.collection("WORKSPACE");
		boolean own = (op == 1) ? user.equals(((PBased) workspace).getProperty("-1013"))
				: all.containsProperty(user + "/" + key);
		return ManagerImpl.stored(all, op, own ? user + "/" + key : key, workspace);
	}

	/**
	 * Gives the item of the view the name ("-1022") and description ("-1023") of the one sent.
	 */
	static Object item(ManagerImpl manager, String view, PBased item) throws PropertyBasedException
	{
		PBasedTree tree = (PBasedTree) ((PBased) ManagerImpl.find(manager.collection("VIEW"), view)).getProperty("TOPOLOGY");
		PropertySet filter = new PropertySet();
		filter.putProperty("-1020", item.getProperty("-1020"));
		MutablePBased node = (MutablePBased) tree.findFirstNode(filter);
		node.putProperty("-1022", item.getProperty("-1022"));
		node.putProperty("-1023", item.getProperty("-1023", ""));
		return null;
	}
}
