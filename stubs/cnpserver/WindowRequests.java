// Stands in for the portal server's answers to what the client's window is built of: the
// user, the workplace, the workspace group of a navigator node, the adapter and object types.
package cnpserver;

import candle.fw.corba.CTProperty.PropertyBasedException;
import candle.fw.model.PBased;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.util.Enumeration;

/**
 * The store's collections read here: USER (by user id: "-12011" the ids of the views
 * assigned, "-5000" the id of the navigator definition in NAVIGATOR, DEFAULT if none),
 * WORKPLACE (by user id), WSGROUP (by "type/id", the default group of a node type by
 * "type/*"), ADAPTER_TYPES and OBJECT_TYPES.
 */
class WindowRequests
{
	/**
	 * @return the user of the id, the views assigned and the navigator definition resolved;
	 *         all users as stored for the id "".
	 */
	static Object user(ManagerImpl manager, String id) throws PropertyBasedException
	{
		if (id.length() == 0)
			return values(manager.collection("USER"));
		PBasedModel user = new PBasedModel();
		user.setProperties((PBased) ManagerImpl.find(manager.collection("USER"), id));
		Array views = new Array();
		Enumeration e = ((Sequence) user.getProperty("-12011", new Array())).elements();
		while (e.hasMoreElements())
		{
			PBased view = (PBased) manager.collection("VIEW").getProperty((String) e.nextElement());
			if (view != null)
			{
				PropertySet definition = new PropertySet();
				definition.setProperties(view);
				definition.removeProperty("TOPOLOGY");
				views.add(definition);
			}
		}
		user.putProperty("-12011", views);
		user.putProperty("-5000",
				ManagerImpl.find(manager.collection("NAVIGATOR"), (String) user.getProperty("-5000", "DEFAULT")));
		return user;
	}

	/**
	 * @return the workspace group of the node, else a copy of the default group of its type.
	 */
	static Object group(ManagerImpl manager, String type, String id) throws PropertyBasedException
	{
		PropertySet groups = manager.collection("WSGROUP");
		if (groups.containsProperty(type + "/" + id))
			return groups.getProperty(type + "/" + id);
		PBasedList group = new PBasedList(id, type);
		Enumeration e = ((Sequence) ManagerImpl.find(groups, type + "/*")).elements();
		while (e.hasMoreElements())
			group.add(e.nextElement());
		return group;
	}

	static Array values(PropertySet collection)
	{
		Array all = new Array();
		for (Enumeration e = collection.propertyElements(); e.hasMoreElements();)
			all.add(((PropertyElement) e.nextElement()).getValue());
		return all;
	}
}
