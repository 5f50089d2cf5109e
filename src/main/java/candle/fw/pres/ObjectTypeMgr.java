package candle.fw.pres;

import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectCloneHelper;
import candle.fw.model.ObjectFactory;
import candle.fw.model.OperationException;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.util.FailedOperationException;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.UnaryPredicate;

import java.awt.Image;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ImageIcon;

/**
 * Knows the object types of the portal, read once from the server (an
 * OBJECT_TYPES request): each is a PBased named by "-1020" (the type of the
 * objects, Typed.getType) whose properties are the defaults of its objects'
 * ("-1022" name, "-3000" icon ...) and whose "-18000" is the Sequence of its
 * actions, each a PropertySet: "-1020" the action id (2000 and above), "-1022"
 * its text, "-3000" its icon, "-18005" the class that carries it out.
 */
public class ObjectTypeMgr
{
	/**
	 * Maps each type's name ("-1020") to the type; null until it has been read.
	 */
	private static Hashtable types;

/**
 * @return the object type of that name, or null.
 */
	private static synchronized PBased getObjectType(String type)
	{
		// The types are read on first use under the class lock, so concurrent callers wait for a
		// single request. A failed request leaves the table null, and the next call tries again. A
		// null result gives an empty table, which is kept.
		if (types == null)
		{
			try
			{
				Hashtable read = new Hashtable();
				Sequence result = (Sequence) RequestFactory.execute("OBJECT_TYPES", 0, "OBJECT_TYPES", "", null);
				if (result != null)
					for (Enumeration e = result.elements(); e.hasMoreElements();)
					{
						PBased objectType = (PBased) e.nextElement();
						// A later type with the same name replaces an earlier one.
						read.put(objectType.getProperty("-1020"), objectType);
					}
				// The table is assigned only after the whole read, so a failure part way through
				// keeps nothing.
				types = read;
			}
			catch (OperationException ex)
			{
				return null;
			}
		}
		// A null name gives null, even once the table has been read.
		return (type == null) ? null : (PBased) types.get(type);
	}

/**
 * @return the object's property, else its type's; an icon ("-3000") named by a key is made an Image.
 */
	public static Object getProperty(Typed object, String name)
	{
		// Only a PBased has properties of its own; any other Typed takes its type's.
		Object value = (object instanceof PBased) ? ((PBased) object).getProperty(name) : null;
		if (value == null)
		{
			PBased type = getObjectType(object.getType());
			if (type != null)
				value = type.getProperty(name);
		}
		// An icon held as a key (String or ResID) is turned into an Image; any other value is
		// returned as it is.
		if ("-3000".equals(name) && value instanceof String)
			value = ResImage.getImage((String) value);
		else if ("-3000".equals(name) && value instanceof ResID)
			value = ResImage.getImage((ResID) value);
		return value;
	}

/**
 * Sets a property of an object: of an adapter's state, which the adapter then
 * shows, or of any other property object.
 */
	public static void setProperty(Typed object, String name, Object value)
	{
		// An adapter's property goes into its state, and a presentation adapter then lays itself
		// out again. A Typed that is neither an Adapter nor a MutablePBased is left unchanged.
		if (object instanceof Adapter)
		{
			((Adapter) object).getState().putProperty(name, value);
			if (object instanceof PresentationAdapter)
				((PresentationAdapter) object).updateComponentFromState();
		}
		else if (object instanceof MutablePBased)
			((MutablePBased) object).putProperty(name, value);
	}

/**
 * Adds a node for the object under the parent node of the tree: "-1020" its
 * id ("-1020A", else "-1020"), "-1022" its name, "-1021A" its type.
 * @param choiceFilter the order of the parent's children, or null.
 * @param outputFilter true for the node to be added, or null.
 * @return the node added, or null.
 */
	public static Object getProperties(PBasedTree tree, Object parent, Typed object, BinaryPredicate choiceFilter,
		UnaryPredicate outputFilter)
	{
		// A Typed that isn't a PBased has no id of its own, though its name can still come from
		// its type.
		PBased properties = (object instanceof PBased) ? (PBased) object : new PropertySet();
		// The "-1020A" id wins over "-1020".
		Object id = properties.getProperty("-1020A", properties.getProperty("-1020"));
		Object name = getProperty(object, "-1022");
		// With no name, the node shows its id.
		PBasedModel node = new PBasedModel(String.valueOf(id), PBasedModel.class.getName(),
			(name == null) ? String.valueOf(id) : name.toString());
		node.putProperty("-1021A", object.getType());
		// The filter sees the node before it is added. If it returns false, the tree is left
		// unchanged and null is returned.
		if (outputFilter != null && !outputFilter.execute(node))
			return null;
		// A null parent makes the node a root.
		if (parent == null)
			tree.addNode(node);
		else
			tree.addEdge(parent, node, null, choiceFilter, null, null);
		return node;
	}

/**
 * Adds the actions of the object's type to a popup menu; each action's object
 * is the Pair of its definition and the object.
 * @param separator true to put a separator before the actions.
 */
	public static void addObjectActions(Hashtable actionContext, MenuDefinition menuDef, ActionDispatcher dispatcher,
		Typed object, boolean separator)
	{
		// With no type, no actions or an empty Sequence, nothing is added, not even the separator.
		PBased type = getObjectType(object.getType());
		Sequence actions = (type == null) ? null : (Sequence) type.getProperty("-18000");
		if (actions == null || actions.isEmpty())
			return;
		if (separator)
			menuDef.addSeparator();
		for (Enumeration e = actions.elements(); e.hasMoreElements();)
		{
			PropertySet definition = (PropertySet) e.nextElement();
			// The id ("-1020") must be a Number.
			int id = ((Number) definition.getProperty("-1020")).intValue();
			Object key = definition.getProperty("-3000");
			// Only a String key gives an icon here.
			Image icon = (key instanceof String) ? ResImage.getImage((String) key) : null;
			ActionAdapter action = new ActionAdapter(dispatcher, id, (String) definition.getProperty("-1022"),
				(icon == null) ? null : new ImageIcon(icon));
			// PresentationAdapter.actionPerformed recognises this Pair and passes it to
			// executeAction.
			action.setObject(new Pair(definition, object));
			dispatcher.addAction(action);
			// fill needs both the action in the dispatcher and the id in the menu to make an item.
			menuDef.addAction(id);
		}
	}

/**
 * Runs an action of an object type on the objects: for each one, the request
 * of the action's class ("-18005", a PBasedRequest) is made from the action's
 * request definition ("-2000") and executed, its id ("-2003") and constraints
 * ("-2006") evaluated with the object's properties as their $id$ symbols.
 * @exception FailedOperationException if it fails for an object.
 */
	public static void executeAction(Hashtable actionContext, PropertySet actionDef, Typed[] targets)
	{
		// Each target gets a request of its own. The first failure stops the loop: earlier targets
		// keep their effects and later ones are not run.
		for (int i = 0; i < targets.length; i++)
		{
			// The target is the only frame, so the $id$ symbols take its properties.
			Array frames = new Array();
			frames.add(targets[i]);
			PropertyContextPool pool = new PropertyContextPool(frames);
			try
			{
				// This is a deep copy for each target. The evaluated values go into the copy, so
				// actionDef keeps its $id$ symbols for the next target.
				PropertySet definition = (PropertySet) ObjectCloneHelper.cloneDeep(actionDef.getProperty("-2000"));
				definition.putProperty("-2003", pool.evaluate((String) definition.getProperty("-2003")));
				// With no constraints, an empty set is used and the loop does nothing.
				PropertySet constraints = (PropertySet) definition.getProperty("-2006", new PropertySet());
				for (Enumeration e = constraints.propertyElements(); e.hasMoreElements();)
				{
					PropertyElement constraint = (PropertyElement) e.nextElement();
					// Every constraint value is taken as a String expression.
					constraint.setValue(pool.evaluate((String) constraint.getValue()));
				}
				PBasedRequest request = (PBasedRequest) ObjectFactory.make((String) actionDef.getProperty("-18005"), definition);
				request.execute();
				// Reached only when execute returns normally.
				request.cleanup();
			}
			catch (Exception ex)
			{
				// Any exception in a target's steps, a failed cast included, becomes a
				// FailedOperationException.
				throw new FailedOperationException();
			}
		}
	}
}
