package candle.fw.pres;

import java.util.EventObject;

/**
 * Tells that a branch of a tree adapter is expanded or collapsed, or that the
 * "more" node of a branch was selected.
 */
public class CollapseExpandEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	/**
	 * Transient: a serialized event does not carry its target.
	 */
	private transient Object target;

/**
 * @param adapter the tree adapter.
 * @param target the path of the branch (a TreePath).
 */
	public CollapseExpandEvent(Object adapter, Object target)
	{
		super(adapter);
		this.target = target;
	}

	public Object getAdapter()
	{
		return getSource();
	}

	public Object getTarget()
	{
		return target;
	}
}
