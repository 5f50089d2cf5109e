package candle.fw.model;

import candle.fw.functions.FunctorMgr;
import candle.fw.util.VParseEvaluator;

import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.SList;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.UnaryPredicate;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The properties that expressions name as $id$: a stack of contexts (the global
 * symbols, the navigator node and its ancestors, then the link and selection
 * contexts), with named bookmarks ("kfw.EndNavigatorContext", "kfw.CurrentSelection")
 * between them. A property is looked up from the top of the stack down.
 */
public class PropertyContextPool implements Serializable
{
	private static final long serialVersionUID = 1L;

/**
 * A named context of the pool: its properties, a PBased, or null for a bookmark.
 */
	public static class PropertyContext implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private String name;
		private Object properties;

		public PropertyContext(String name, Object properties)
		{
			this.name = name;
			this.properties = properties;
		}

		public String getName()
		{
			return name;
		}

		public Object getProperties()
		{
			return properties;
		}
	}

	/**
	 * The front is the bottom of the stack and the back is the top, where contexts are pushed and
	 * popped.
	 */
	private SList contexts = new SList();

	public PropertyContextPool()
	{
	}

/**
 * @param frames the contexts, the lowest first.
 */
	public PropertyContextPool(Sequence frames)
	{
		pushContexts(frames, null);
	}

/**
 * Pushes the contexts, the first one lowest. A PropertyContext (as peekContexts
 * gives them) is pushed as it is, any other one under the name.
 */
	public void pushContexts(Sequence frames, Object name)
	{
		pushContexts(frames, name, false);
	}

/**
 * @param copy true to push copies of the contexts' properties.
 */
	public void pushContexts(Sequence frames, Object name, boolean copy)
	{
		Enumeration e = frames.elements();
		while (e.hasMoreElements())
		{
			Object frame = e.nextElement();
			// A context already wrapped keeps its own name, so contexts taken out by peekContexts
			// go back with their bookmarks. A null frame is wrapped with null properties, and
			// indexOf and peekFrame then treat it as a bookmark under this name.
			if (!(frame instanceof PropertyContext))
				frame = new PropertyContext((name == null) ? "" : name.toString(),
					(copy && frame instanceof PBased) ? ((PBased) frame).getProperties() : frame);
			contexts.add(frame);
		}
	}

	public void pushBookmark(String bookmark)
	{
		contexts.add(new PropertyContext(bookmark, null));
	}

/**
 * Removes the last bookmark of that name and all pushed after it; nothing if
 * there is no such bookmark.
 */
	public void popContexts(String bookmark)
	{
		int index = indexOf(bookmark);
		// Contexts are popped until the bookmark itself is gone. With the bookmark at index 2 of 5
		// contexts, three are popped.
		while (index >= 0 && contexts.size() > index)
			contexts.popBack();
	}

/**
 * Adds to the list the last bookmark of that name and all pushed after it, as
 * pushContexts takes them back; nothing if there is no such bookmark.
 */
	public void peekContexts(SList list, String bookmark)
	{
		for (int i = indexOf(bookmark); i >= 0 && i < contexts.size(); i++)
			list.add(contexts.at(i));
	}

/**
 * Adds to the list the contexts pushed after the last bookmark.
 */
	public void peekFrame(SList list)
	{
		int start = contexts.size();
		// This walks down while the contexts have properties and stops at a bookmark, which is
		// left out. With no bookmark, the whole stack is added.
		while (start > 0 && ((PropertyContext) contexts.at(start - 1)).getProperties() != null)
			start--;
		for (int i = start; i < contexts.size(); i++)
			list.add(contexts.at(i));
	}

	private int indexOf(String bookmark)
	{
		// The search runs from the top, so a bookmark name pushed twice finds the later one.
		for (int i = contexts.size() - 1; i >= 0; i--)
		{
			PropertyContext context = (PropertyContext) contexts.at(i);
			if (context.getProperties() == null && context.getName().equals(bookmark))
				return i;
		}
		return -1;
	}

/**
 * @return the value of the property in the highest context that has it, or null.
 */
	public Object getProperty(String name)
	{
		for (int i = contexts.size() - 1; i >= 0; i--)
		{
			Object properties = ((PropertyContext) contexts.at(i)).getProperties();
			// Bookmarks and contexts that are not PBased are skipped. A null value counts as
			// absent, so a lower context's value shows through.
			Object value = (properties instanceof PBased) ? ((PBased) properties).getProperty(name) : null;
			if (value != null)
				return value;
		}
		return null;
	}

	public Object getProperty(String name, Object dflt)
	{
		Object value = getProperty(name);
		return (value == null) ? dflt : value;
	}

/**
 * Adds under the node a node ("kfw.ValDesc", "-1020" the id, "-1022" "id = value")
 * for each property of the pool with a text, number or boolean value.
 * @param choiceFilter the order of the nodes added, or null.
 * @param outputFilter true for the nodes to add, or null to add all.
 */
	public void getProperties(PBasedTree tree, PBased node, BinaryPredicate choiceFilter, UnaryPredicate outputFilter)
	{
		Hashtable seen = new Hashtable();
		for (int i = contexts.size() - 1; i >= 0; i--)
		{
			Object properties = ((PropertyContext) contexts.at(i)).getProperties();
			if (!(properties instanceof PBased))
				continue;
			Enumeration e = ((PBased) properties).propertyElements();
			while (e.hasMoreElements())
			{
				PropertyElement element = (PropertyElement) e.nextElement();
				Object value = element.getValue();
				String id = element.getName();
				// The id is marked seen before its type is tested. A higher value that is not a
				// text, number or boolean therefore still hides lower values of the same id.
				if (seen.put(id, id) != null
					|| !(value instanceof String || value instanceof Number || value instanceof Boolean))
					continue;
				PBasedModel valueNode = new PBasedModel(id, PBasedModel.class.getName(), id + " = " + value);
				valueNode.putProperty("-1021A", "kfw.ValDesc");
				if (outputFilter == null || outputFilter.execute(valueNode))
					tree.addEdge(node, valueNode, null, choiceFilter, null, null);
			}
		}
	}

/**
 * @return the value of the expression, its $id$ taken from the pool.
 * @exception ParseException (a ParserErrorException) if it cannot be evaluated.
 */
	public Object evaluate(String expression) throws ParseException
	{
		VParseEvaluator parser = new VParseEvaluator(this, FunctorMgr.getManager());
		parser.setExpression(expression);
		return parser.evaluate();
	}
}
