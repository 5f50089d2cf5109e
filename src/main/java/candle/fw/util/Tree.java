package candle.fw.util;

/**
 * A tree of nodes.
 */
public interface Tree
{
/**
 * @return the parent of the node, or null for the root or a node not in the tree.
 */
	public Object getParentNode(Object node);
}
