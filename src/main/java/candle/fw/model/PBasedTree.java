package candle.fw.model;

import candle.fw.util.Tree;

import java.util.Vector;

/**
 * A PBasedGraph in which every node but the root has one parent.
 */
public class PBasedTree extends PBasedGraph implements Tree
{
	private static final long serialVersionUID = 1L;

	public PBasedTree()
	{
		super();
	}

/**
 * @return a tree holding only a root node of the given name ("-1020" and "-1022") and type ("-1021").
 */
	public static PBasedTree createDummyTree(String rootName, String type)
	{
		PBasedTree tree = new PBasedTree();
		// The root's name serves as both its id and its label.
		tree.add(new PBasedModel(rootName, type, rootName));
		return tree;
	}

/**
 * @return the first node without a parent, or null if the tree is empty.
 */
	public Object getRootNode()
	{
		// If several nodes have no parent, the one earliest in the sequence wins.
		for (int i = 0; i < size(); i++)
			if (getParentNode(at(i)) == null)
				return at(i);
		return null;
	}

/**
 * @return the first node whose properties match those of the filter, or null.
 */
	public Object findFirstNode(PBased filter)
	{
		PBasedMatchPredicate match = new PBasedMatchPredicate(filter);
		for (int i = 0; i < size(); i++)
			if (match.execute(at(i)))
				return at(i);
		return null;
	}

/**
 * Finds a branch by the properties of its nodes: the first element of the path
 * matches any node, each following one a child of the node matched before.
 * @return the nodes from the root to the last node matched, or null if the branch is not in the tree.
 */
	public Object[] getPathForPropertyPath(PBasedArray path)
	{
		// Only the first element is searched tree-wide. Each later one is searched only among the
		// children of the node before, and the first matching child wins.
		Object node = findFirstNode((PBased) path.front());
		for (int i = 1; node != null && i < path.size(); i++)
		{
			PBasedMatchPredicate match = new PBasedMatchPredicate((PBased) path.at(i));
			Object parent = node;
			node = null;
			for (int c = 0; node == null && c < childNodeCount(parent); c++)
				if (match.execute(childNodeAt(parent, c)))
					node = childNodeAt(parent, c);
		}
		if (node == null)
			return null;
		// This walks up to the root, inserting each node at the front. If the first element
		// matches a node two levels below the root and the second matches its child, the array
		// holds four nodes, root first.
		Vector branch = new Vector();
		for (; node != null; node = getParentNode(node))
			branch.insertElementAt(node, 0);
		return branch.toArray();
	}

/**
 * @return the first value of the property on the model or, going up, on its ancestors; null if none has it.
 */
	public Object getPathPropertyForModel(PBasedModel model, String name)
	{
		Object value = null;
		// This stops at the first non-null value. Nodes that are not PBased are passed over, but
		// their parents are still searched.
		for (Object node = model; value == null && node != null; node = getParentNode(node))
			if (node instanceof PBased)
				value = ((PBased) node).getProperty(name);
		return value;
	}
}
