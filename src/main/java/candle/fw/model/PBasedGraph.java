package candle.fw.model;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;

import java.util.Enumeration;
import java.util.IdentityHashMap;

/**
 * A directed graph that carries properties. Its elements are its nodes, in the
 * order they were added; an edge leads from a parent node to a child node.
 */
public class PBasedGraph extends PBasedContainer
{
	private static final long serialVersionUID = 1L;

/**
 * Names the child end of an edge as the one that orders it among its siblings.
 */
	public static final String TO_NODE = "TO_NODE";

	/**
	 * Identity maps, as indexOf uses identity: equal but distinct nodes are separate nodes. Each
	 * edge is kept twice, under its parent here and its child in parents, and the two maps must
	 * stay in step.
	 */
	private IdentityHashMap children = new IdentityHashMap();
	private IdentityHashMap parents = new IdentityHashMap();

	public PBasedGraph()
	{
		super();
	}

	public void addNode(Object node)
	{
		// A node already in the graph, as the same object, is not added again.
		if (indexOf(node) < 0)
			add(node);
	}

/**
 * Adds an edge from one node to another, adding the nodes that are not in the
 * graph yet. The child is put after the other children of the parent.
 * @param edgeData the data of the edge: not kept.
 */
	public void addEdge(Object from, Object to, Object edgeData)
	{
		addEdge(from, to, edgeData, null, TO_NODE, null);
	}

/**
 * Adds an edge from one node to another, adding the nodes that are not in the
 * graph yet. The child is put before the first child of the parent that the order
 * places after it.
 * @param edgeData the data of the edge: not kept.
 * @param order the order of the children, or null to put the child last.
 * @param end the end of the edge that is ordered: TO_NODE (the only one).
 * @param property the property of the nodes that is ordered, or null for the nodes themselves.
 */
	public void addEdge(Object from, Object to, Object edgeData, BinaryPredicate order, Object end,
		String property)
	{
		addNode(from);
		addNode(to);
		// Edges are not checked for duplicates. Adding the same edge twice lists the child twice
		// under the parent and the parent twice over the child.
		Array siblings = (Array) children.get(from);
		if (siblings == null)
			children.put(from, siblings = new Array());
		int index = siblings.size();
		if (order != null)
		{
			// The child goes before the first sibling for which order(child key, sibling key) is
			// true. With "less than" on keys 1 and 3, a 2 lands between them, and a second 3 lands
			// after the first 3.
			Object key = sortKey(to, property);
			for (int i = 0; i < siblings.size(); i++)
				if (order.execute(key, sortKey(siblings.at(i), property)))
				{
					index = i;
					break;
				}
		}
		siblings.insert(index, to);
		Array toParents = (Array) parents.get(to);
		if (toParents == null)
			parents.put(to, toParents = new Array());
		toParents.add(from);
	}

	private static Object sortKey(Object node, String property)
	{
		// A node that is not a PBased, or a null property, orders by the node itself.
		return (property != null && node instanceof PBased) ? ((PBased) node).getProperty(property) : node;
	}

/**
 * @return the children of the node, an empty Array if it has none.
 */
	private Array childList(Object node)
	{
		Array list = (Array) children.get(node);
		// The empty Array is new and not stored, so adding to it changes nothing in the graph.
		return (list == null) ? new Array() : list;
	}

	public Enumeration childNodes(Object node)
	{
		return childList(node).elements();
	}

	public int childNodeCount(Object node)
	{
		return childList(node).size();
	}

	public Object childNodeAt(Object node, int index)
	{
		return childList(node).at(index);
	}

	public boolean isLeafNode(Object node)
	{
		return childNodeCount(node) == 0;
	}

/**
 * Removes the node, its edges and its descendants.
 */
	public void removeNode(Object node)
	{
		// The child list is taken out of the map before recursing, so a cycle back to this node
		// stops there. A descendant with another parent is removed too.
		Array nodeChildren = (Array) children.remove(node);
		if (nodeChildren != null)
			while (!nodeChildren.isEmpty())
				removeNode(nodeChildren.popBack());
		Array nodeParents = (Array) parents.remove(node);
		if (nodeParents != null)
			for (int i = 0; i < nodeParents.size(); i++)
				childList(nodeParents.at(i)).remove(node);
		int index = indexOf(node);
		if (index >= 0)
			items.remove(index);
	}

	public void removeAllNodes()
	{
		clear();
	}

	public void clear()
	{
		// The edges are dropped together with the nodes. removeAllNodes comes through here.
		super.clear();
		children.clear();
		parents.clear();
	}

/**
 * @return the first parent of the node, or null for a root or a node not in the graph.
 */
	public Object getParentNode(Object node)
	{
		Array list = (Array) parents.get(node);
		// The first parent is the one whose edge was added first.
		return (list == null || list.isEmpty()) ? null : list.front();
	}

/**
 * Copies the properties, the nodes (cloned deep if deep is true) and the edges of the source.
 */
	public void copy(PBased source, boolean deep)
	{
		// The nodes are copied to the same indexes as in the source, so at(i) here is the copy of
		// graph.at(i) and the edges can be rebuilt by index. The children are added in the
		// source's order, without an order predicate, so they keep that order.
		super.copy(source, deep);
		children.clear();
		parents.clear();
		if (source instanceof PBasedGraph)
		{
			PBasedGraph graph = (PBasedGraph) source;
			for (int i = 0; i < graph.size(); i++)
			{
				Enumeration e = graph.childNodes(graph.at(i));
				while (e.hasMoreElements())
					addEdge(at(i), at(graph.indexOf(e.nextElement())), null);
			}
		}
	}
}
