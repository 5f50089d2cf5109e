package candle.fw.pres;

import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBased;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;

import java.util.Enumeration;

/**
 * Turns the layout of a workspace ("-4001"), a PBasedTree of definitions, into
 * the graph of its live adapters, and back. A container adapter (a splitter,
 * tabs ...) is defined whole, its class in "-1021", and is made by
 * ObjectFactory. Any other node holds the place of an adapter of a context, or
 * of the navigator's ("-5000"): "-1020" the adapter id and "-4003" its layout
 * constraints; setAdapter puts the adapter in its place.
 */
public class AdapterLayoutMgr
{
	private PBasedTree layout;
	private PBasedTree graph;

	public AdapterLayoutMgr(PBasedTree layout)
	{
		this.layout = layout;
	}

/**
 * Makes the graph of the layout: the container adapters of the workspace,
 * each in its parent, and the places of the others.
 */
	public void restoreGraph(Workspace workspace)
	{
		// Each restore starts a new graph. Adapters of an earlier graph are not ended here.
		graph = new PBasedTree();
		Object root = layout.getRootNode();
		if (root != null)
			restoreNode(root, null, workspace);
	}

	private void restoreNode(Object definition, Object parent, Workspace workspace)
	{
		Object node = definition;
		// A definition with a class is a container adapter; one without stays in the graph as a
		// place.
		if (((PBased) definition).getProperty("-1021") != null)
		{
			try
			{
				PresentationAdapter adapter = (PresentationAdapter) ObjectFactory.make((MutablePBased) definition);
				adapter.setWorkspace(workspace);
				// The workspace's window is used unless the definition's state named a window
				// ("-20002").
				if (adapter.appContext == null)
					adapter.appContext = workspace.getAppContext();
				adapter.updateComponentFromState();
				adapter.registerComponentListeners();
				// The parent may be a definition left after a failed make; then no container shows
				// this adapter, though the graph holds it.
				if (parent instanceof PresentationAdapter)
					((PresentationAdapter) parent).addAdapter(adapter);
				node = adapter;
			}
			catch (Exception ex)
			{
				// the definition stays in the graph, holding the place
			}
		}
		// The root definition becomes the root node.
		if (parent == null)
			graph.addNode(node);
		else
			graph.addEdge(parent, node, null);
		// Children are read from the layout but attached under the node made for this definition.
		for (Enumeration e = layout.childNodes(definition); e.hasMoreElements();)
			restoreNode(e.nextElement(), node, workspace);
	}

/**
 * Puts the adapter in the place of the graph that has its id, taking the
 * place's layout constraints.
 * @return the container adapter of the place, which is to show the adapter, or null.
 */
	public PresentationAdapter setAdapter(PresentationAdapter adapter)
	{
		Object place = findNode(adapter.getProperty("-1020"));
		if (place == null)
			return null;
		Object parent = graph.getParentNode(place);
		// A second call for the same adapter finds the adapter itself as the place and only
		// returns its parent.
		if (place != adapter)
		{
			Object constraints = ((PBased) place).getProperty("-4003");
			if (constraints != null)
				adapter.setLayoutConstraints(constraints);
			graph.removeNode(place);
			if (parent == null)
				graph.addNode(adapter);
			else
				graph.addEdge(parent, adapter, null);
		}
		// This is null when the place is the root or its parent is no adapter.
		return (parent instanceof PresentationAdapter) ? (PresentationAdapter) parent : null;
	}

	private Object findNode(Object id)
	{
		for (Enumeration e = graph.elements(); e.hasMoreElements();)
		{
			Object node = e.nextElement();
			// Ids are compared as text, so 7 matches "7". A null id matches the first node without
			// "-1020", since both give "null".
			if (node instanceof PBased && String.valueOf(((PBased) node).getProperty("-1020")).equals(String.valueOf(id)))
				return node;
		}
		return null;
	}

	public PBasedTree getGraph()
	{
		return graph;
	}

	public void setGraph(PBasedTree graph)
	{
		this.graph = graph;
	}

/**
 * @return the adapter at the root of the graph, or null.
 */
	public PresentationAdapter rootAdapter()
	{
		Object root = (graph == null) ? null : graph.getRootNode();
		return (root instanceof PresentationAdapter) ? (PresentationAdapter) root : null;
	}

	public void addAdapter(PresentationAdapter adapter, PresentationAdapter parent)
	{
		graph.addEdge(parent, adapter, null);
	}

	public void removeAdapter(PresentationAdapter adapter)
	{
		graph.removeNode(adapter);
	}

/**
 * @return the layout of the graph: the definitions of its container adapters
 *         and the places of the others.
 */
	public PBasedTree saveGraph()
	{
		PBasedTree saved = new PBasedTree();
		Object root = graph.getRootNode();
		if (root != null)
			saveNode(saved, root, null);
		return saved;
	}

	private void saveNode(PBasedTree saved, Object node, Object parentDefinition)
	{
		Object definition = node;
		if (node instanceof PresentationAdapter)
		{
			PresentationAdapter adapter = (PresentationAdapter) node;
			// Adapters of a context and the navigator are saved as places, their id and
			// constraints only. Containers are saved with all their properties.
			if (adapter.getContext() != null || adapter.isNavigator())
			{
				PropertySet place = new PropertySet();
				place.putProperty("-1020", adapter.getProperty("-1020"));
				if (adapter.getLayoutConstraints() != null)
					place.putProperty("-4003", adapter.getLayoutConstraints());
				definition = place;
			}
			else
				definition = adapter.getProperties();
		}
		if (parentDefinition == null)
			saved.addNode(definition);
		else
			saved.addEdge(parentDefinition, definition, null);
		// Children are taken from the live graph, so adapters added after the restore are saved
		// too.
		for (Enumeration e = graph.childNodes(node); e.hasMoreElements();)
			saveNode(saved, e.nextElement(), definition);
	}
}
