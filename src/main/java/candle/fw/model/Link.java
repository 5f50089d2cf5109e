package candle.fw.model;

import candle.kjr.model.LinkPeer;

import com.objectspace.jgl.SList;
import com.objectspace.jgl.Sequence;

import java.util.Enumeration;

/**
 * A link from a source (the selection it was made on) to a target workspace. It
 * keeps the source's property contexts in "SOURCE_CONTEXT", and its definition may
 * name properties of the context as $id$: "TARGET" is the id of its link target (the
 * navigator view "-5001", the workspace "-10105" and the path of the target item),
 * "EXPRESSION" computes the id of the item from the source's properties instead.
 */
public class Link extends PBasedModel implements LinkPeer
{
	private static final long serialVersionUID = 1L;

	/**
	 * Marks where the link's contexts start on the pool, so popContexts removes exactly what the
	 * push methods added.
	 */
	private static final String BOOKMARK = "kfw.Link";

	public Object getId()
	{
		return getProperty("-1020");
	}

	public String getName()
	{
		return (String) getProperty("-1022");
	}

/**
 * @return the name, as lists of links show it.
 */
	public String toString()
	{
		return getName();
	}

/**
 * Keeps the contexts pushed on the pool since the end of the navigator's ones.
 */
	public void saveSourceContext(PropertyContextPool pool)
	{
		SList contexts = new SList();
		pool.peekContexts(contexts, "kfw.EndNavigatorContext");
		putProperty("SOURCE_CONTEXT", contexts);
	}

/**
 * Pushes the source contexts on the pool, to be popped by popLinkContext.
 */
	public void pushLinkSourceContext(PropertyContextPool pool)
	{
		// The bookmark is pushed even with no saved source contexts, so popLinkContext always
		// finds it.
		pool.pushBookmark(BOOKMARK);
		Sequence contexts = (Sequence) getProperty("SOURCE_CONTEXT");
		if (contexts != null)
			pool.pushContexts(contexts, null);
	}

/**
 * Pushes the link's properties on the pool, after its source contexts if withSource
 * is true, to be popped by popLinkContext.
 */
	public void pushLinkContext(PropertyContextPool pool, boolean withSource)
	{
		// Either branch pushes exactly one bookmark.
		if (withSource)
			pushLinkSourceContext(pool);
		else
			pool.pushBookmark(BOOKMARK);
		SList contexts = new SList();
		// The link's own properties go on top, after any source contexts.
		contexts.add(getProperties());
		pool.pushContexts(contexts, null);
	}

	public void popLinkContext(PropertyContextPool pool)
	{
		pool.popContexts(BOOKMARK);
	}

/**
 * @return true if the pool has a value for every $id$ that the link's properties name.
 */
	public boolean contextIsAvailable(PropertyContextPool pool)
	{
		Enumeration e = propertyElements();
		while (e.hasMoreElements())
		{
			Object value = ((PropertyElement) e.nextElement()).getValue();
			// Only String values can name properties. Other values are never checked.
			if (value instanceof String)
			{
				String text = (String) value;
				// Dollar signs are taken in pairs: "x$A$y$B$" checks "A" and then "B". The text
				// between a closing and the next opening sign is skipped, and a lone trailing sign
				// is ignored.
				int start = text.indexOf('$');
				int end = (start < 0) ? -1 : text.indexOf('$', start + 1);
				// A found closing sign is always after the opening one, so end > 0 means a pair
				// was found.
				while (end > 0)
				{
					if (pool.getProperty(text.substring(start + 1, end)) == null)
						return false;
					start = text.indexOf('$', end + 1);
					end = (start < 0) ? -1 : text.indexOf('$', start + 1);
				}
			}
		}
		return true;
	}
}
