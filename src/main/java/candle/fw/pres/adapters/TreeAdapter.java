package candle.fw.pres.adapters;

import candle.fw.model.MappedEvent;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.CollapseExpandEvent;
import candle.fw.pres.CollapseExpandEventListener;
import candle.fw.pres.Navigator;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ResImage;
import candle.fw.pres.SGraphContext;
import candle.fw.util.CNPAppContext;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

/**
 * A view of a PBasedTree model in a JTree: a node shows its name ("-1022", else
 * "-1020") and its icon ("-3007" an Icon, or "-3000" an image or image key). A
 * node selected is selected in the context, which tells its listeners; a node
 * double-clicked is opened. The navigator's tree view carries the navigator's
 * tools. Special nodes: "MORE" (more children to load), "ERROR" and "DUMMY"
 * (the placeholder child of a branch loaded when expanded), by type ("-1021").
 */
public class TreeAdapter extends PresentationAdapter
{
	private static final long serialVersionUID = 1L;

	/**
	 * The JTree's model reads the adapter's model live through getTree; a new one is put in
	 * whenever setModel is called.
	 */
	private transient JTree tree = new JTree(new TreeModelAdapter());
	private transient JScrollPane scroller = new JScrollPane(tree);
	private transient Vector collapseExpandListeners = new Vector();
	private transient ToolBarAdapter toolBar;
	private transient boolean navigatorTools = false;
	/**
	 * Set while selectObject moves the JTree's selection, so valueChanged does not call
	 * selectObject again and loop.
	 */
	private transient boolean selecting = false;

	public TreeAdapter()
	{
		tree.setRootVisible(true);
		tree.setShowsRootHandles(true);
		tree.setCellRenderer(new NodeRenderer());
		TreeListener listener = new TreeListener();
		tree.addMouseListener(listener);
		tree.addTreeSelectionListener(listener);
		tree.addTreeWillExpandListener(listener);
		tree.addTreeExpansionListener(listener);
	}

	public static TreeAdapter make(CNPAppContext appContext)
	{
		TreeAdapter adapter = new TreeAdapter();
		adapter.appContext = appContext;
		return adapter;
	}

	public static Object createDummyNode()
	{
		return new PBasedModel("", "DUMMY");
	}

	/**
	 * Nodes are told apart by their type ("-1021") only, so any PBased of type DUMMY counts as a
	 * placeholder.
	 */
	public static boolean isDummyNode(Object node)
	{
		return isNodeOfType(node, "DUMMY");
	}

	public static boolean isMoreNode(Object node)
	{
		return isNodeOfType(node, "MORE");
	}

	public static boolean isErrorNode(Object node)
	{
		return isNodeOfType(node, "ERROR");
	}

	private static boolean isNodeOfType(Object node, String type)
	{
		// A node that is not PBased, or has no type, is never special.
		return node instanceof PBased && type.equals(((PBased) node).getProperty("-1021"));
	}

	public Object getComponent()
	{
		return tree;
	}

	public Object getLayoutComponent()
	{
		return scroller;
	}

	private PBasedTree getTree()
	{
		return (getModel() instanceof PBasedTree) ? (PBasedTree) getModel() : null;
	}

/**
 * Shows the model, a PBasedTree, anew.
 */
	public void setModel(PBasedModel model)
	{
		super.setModel(model);
		// A fresh TreeModelAdapter makes the JTree drop its expanded paths and selection and read
		// the tree again from the root.
		tree.setModel(new TreeModelAdapter());
	}

/**
 * Shows the model; the navigator's tree gets the navigator's tools once the navigator is there.
 */
	public void updateComponentFromModel()
	{
		// Tools are added here too, since the navigator may not exist yet when buildToolBar runs.
		addNavigatorTools();
		super.updateComponentFromModel();
	}

/**
 * Selects the node in the tree, showing it.
 * @param notify true to select it in the context too.
 */
	public void selectObject(Object node, boolean notify)
	{
		TreePath path = getPath(node);
		if (path != null)
		{
			selecting = true;
			try
			{
				// the branch is shown anew as it expands, which would drop a selection in it
				tree.makeVisible(path);
				tree.setSelectionPath(path);
				tree.scrollPathToVisible(path);
			}
			finally
			{
				selecting = false;
			}
		}
		// The context is told even when the node is not in the tree and nothing is selected in the
		// JTree.
		super.selectObject(node, notify);
	}

/**
 * @return the path from the root to the node, or null if the node is not in the tree.
 */
	private TreePath getPath(Object node)
	{
		PBasedTree model = getTree();
		if (model == null || node == null)
			return null;
		Vector path = new Vector();
		// Walks up to a node with no parent. Example: C under B under root R gives [R, B, C]; a
		// chain whose top is not the root gives null.
		for (Object n = node; n != null; n = model.getParentNode(n))
			path.insertElementAt(n, 0);
		return path.firstElement() == model.getRootNode() ? new TreePath(path.toArray()) : null;
	}

/**
 * Shows the node anew, after its name changed.
 */
	public void nodeChanged(Object node)
	{
		TreePath path = getPath(node);
		if (path != null)
			((TreeModelAdapter) tree.getModel()).structureChanged(path);
	}

/**
 * Opens the workspace of the results of an event of the event console, if the
 * navigator's event state has it on its origin node; else selects the item.
 * @param event the properties of the event: "-1020" the situation, "-16502" its origin node.
 */
	public void eventSelected(PBased node, PropertySet event)
	{
		SGraphContext context = (SGraphContext) getContext();
		// A missing origin node, or no state event of the situation "-1020" in it, falls back to
		// selecting the item.
		PBasedModel origin = (PBasedModel) context.getNode((String) event.getProperty("-16502"));
		MappedEvent found = (origin == null) ? null
			: context.locateEventInNode(origin, (String) event.getProperty("-1020"), "STATEEVENT");
		if (found != null)
			context.eventSelected(origin, found);
		else
			selectObject(node, true);
	}

	public Object getObjectUnderMouse(int x, int y)
	{
		TreePath path = tree.getPathForLocation(x, y);
		return (path == null) ? null : path.getLastPathComponent();
	}

/**
 * A node double-clicked with the left button is opened by the context.
 */
	public void mouseClicked(MouseEvent event)
	{
		// Only a left double click opens a node, and only a real one: MORE, ERROR and DUMMY nodes
		// and clicks without a context do nothing.
		if (getContext() == null || event.getClickCount() != 2 || !SwingUtilities.isLeftMouseButton(event))
			return;
		Object node = getObjectUnderMouse(event.getX(), event.getY());
		if (node instanceof PBased && !isMoreNode(node) && !isErrorNode(node) && !isDummyNode(node))
			getContext().openModel((PBased) node);
	}

	public void addCollapseExpandEventListener(CollapseExpandEventListener listener)
	{
		// A listener added twice is kept once, so it is told of each event once.
		if (!collapseExpandListeners.contains(listener))
			collapseExpandListeners.addElement(listener);
	}

/**
 * @return the tool bar of the navigator's tree view: the navigator's actions
 *         (editing the views) and its view list; null for another tree.
 */
	public ToolBarAdapter buildToolBar()
	{
		// Only a tree whose context is an SGraphContext gets a tool bar; the one made is kept for
		// later calls.
		if (toolBar == null && getContext() instanceof SGraphContext)
			toolBar = new ToolBarAdapter(getAppContext());
		addNavigatorTools();
		return toolBar;
	}

/**
 * Puts the navigator's tools into the tool bar, once the navigator of the window is known.
 */
	private void addNavigatorTools()
	{
		Navigator navigator = CNPClientMgr.getNavigator(getAppContext());
		// navigatorTools makes this run once per adapter; without a navigator it waits for a later
		// call.
		if (toolBar == null || navigatorTools || navigator == null)
			return;
		navigatorTools = true;
		Enumeration tools = navigator.getActions(getContext()).elements();
		while (tools.hasMoreElements())
		{
			// A tool that is not an ActionAdapter must be a Component, or the cast throws.
			Object tool = tools.nextElement();
			if (tool instanceof ActionAdapter)
				toolBar.addAction((ActionAdapter) tool);
			else
				toolBar.addComponent((Component) tool);
		}
	}

	public void cleanup()
	{
		super.cleanup();
		collapseExpandListeners.removeAllElements();
		if (toolBar != null)
			toolBar.cleanup();
		toolBar = null;
	}

/**
 * Tells the collapse and expand listeners: 0 will expand, 1 will collapse,
 * 2 has expanded, 3 has collapsed, 4 a "more" node is selected.
 */
	private void fireCollapseExpand(int kind, TreePath path) throws ExpandVetoException
	{
		CollapseExpandEvent event = new CollapseExpandEvent(this, path);
		// Listeners are called on a copy, so one may add or remove listeners while being told.
		Vector targets = (Vector) collapseExpandListeners.clone();
		for (int i = 0; i < targets.size(); i++)
		{
			CollapseExpandEventListener listener = (CollapseExpandEventListener) targets.elementAt(i);
			switch (kind)
			{
				case 0:
					// An ExpandVetoException from willExpand or willCollapse goes to the JTree,
					// which then does not expand or collapse; listeners after the one that vetoed
					// are not told.
					listener.willExpand(event);
					break;
				case 1:
					listener.willCollapse(event);
					break;
				case 2:
					listener.hasExpanded(event);
					break;
				case 3:
					listener.hasCollapsed(event);
					break;
				default:
					listener.moreSelected(event);
			}
		}
	}

/**
 * The JTree's listener: selection, expansion and clicks.
 */
	private class TreeListener extends MouseAdapter
		implements TreeSelectionListener, TreeWillExpandListener, TreeExpansionListener
	{
		public void mouseClicked(MouseEvent event)
		{
			TreeAdapter.this.mouseClicked(event);
		}

		public void valueChanged(TreeSelectionEvent event)
		{
			TreePath path = event.getNewLeadSelectionPath();
			// Ignored while selectObject itself moves the selection, and when the selection is
			// cleared.
			if (selecting || path == null)
				return;
			Object node = path.getLastPathComponent();
			// Selecting a MORE node asks the listeners for more children (kind 4) in place of
			// selecting it in the context.
			if (isMoreNode(node))
				fireExpansion(4, path);
			else
				selectObject(node, true);
		}

/**
 * The listeners may change the branch, which is shown anew.
 */
		public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException
		{
			// A veto thrown here skips the refresh below as well as the expansion.
			fireCollapseExpand(0, event.getPath());
			((TreeModelAdapter) tree.getModel()).structureChanged(event.getPath());
		}

		public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException
		{
			fireCollapseExpand(1, event.getPath());
		}

		public void treeExpanded(TreeExpansionEvent event)
		{
			fireExpansion(2, event.getPath());
		}

		public void treeCollapsed(TreeExpansionEvent event)
		{
			fireExpansion(3, event.getPath());
		}

		private void fireExpansion(int kind, TreePath path)
		{
			try
			{
				fireCollapseExpand(kind, path);
			}
			catch (ExpandVetoException e)
			{
				// only the will-events can be vetoed
			}
		}
	}

/**
 * The model of the JTree: the nodes and edges of the adapter's PBasedTree.
 */
	private class TreeModelAdapter extends DefaultTreeModel
	{
		TreeModelAdapter()
		{
			// No root is kept here; getRoot and the others read the adapter's PBasedTree on each
			// call.
			super(null);
		}

		public Object getRoot()
		{
			// null without a PBasedTree model, so the JTree then shows no nodes.
			return (getTree() == null) ? null : getTree().getRootNode();
		}

		public Object getChild(Object parent, int index)
		{
			return getTree().childNodeAt(parent, index);
		}

		public int getChildCount(Object parent)
		{
			return getTree().childNodeCount(parent);
		}

		public boolean isLeaf(Object node)
		{
			return getTree().isLeafNode(node);
		}

		public int getIndexOfChild(Object parent, Object child)
		{
			// Children are matched by identity, not equals; -1 when the child is not under the
			// parent.
			for (int i = 0; i < getChildCount(parent); i++)
				if (getChild(parent, i) == child)
					return i;
			return -1;
		}

		void structureChanged(TreePath path)
		{
			// Tells the JTree that everything under the path changed, so it reads that branch
			// again.
			fireTreeStructureChanged(this, path.getPath(), null, null);
		}
	}

/**
 * Shows a node by its name and icon.
 */
	private static class NodeRenderer extends DefaultTreeCellRenderer
	{
		public Component getTreeCellRendererComponent(JTree tree, Object node, boolean selected,
			boolean expanded, boolean leaf, int row, boolean focus)
		{
			JLabel label = (JLabel) super.getTreeCellRendererComponent(tree, node, selected, expanded, leaf, row, focus);
			// super sets the default leaf or folder icon on each call, so a node without its own
			// icon shows that one even though the renderer is shared by all rows.
			if (node instanceof PBased)
			{
				PBased pbased = (PBased) node;
				// The name "-1022" is preferred, else "-1020", else an empty text.
				label.setText(String.valueOf(pbased.getProperty("-1022", pbased.getProperty("-1020", ""))));
				Icon icon = getIcon(pbased);
				if (icon != null)
					label.setIcon(icon);
			}
			return label;
		}

		private static Icon getIcon(PBased node)
		{
			Object icon = node.getProperty("-3007");
			if (icon instanceof Icon)
				return (Icon) icon;
			icon = node.getProperty("-3000");
			// A String is an image key looked up through ResImage; a key that yields no Image
			// leaves the default icon.
			if (icon instanceof String)
				icon = ResImage.getImage((String) icon);
			return (icon instanceof Image) ? new ImageIcon((Image) icon) : null;
		}
	}
}
