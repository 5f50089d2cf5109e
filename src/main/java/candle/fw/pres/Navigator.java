package candle.fw.pres;

import candle.fw.model.MappedEvent;
import candle.fw.model.ModelEvent;
import candle.fw.model.ModelSelectListener;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectCloneHelper;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedContainer;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedSequence;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.SystemStateMgr;
import candle.fw.model.UserManager;
import candle.fw.pres.adapters.TabbedAdapter;
import candle.fw.pres.dialogs.NavigatorViewEditorDialog;
import candle.fw.resources.KfwBundle;
import candle.fw.util.AppContextBindable;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPAppContextMgr;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.FailedOperationException;
import candle.fw.util.ListenerEvent;
import candle.fw.util.SecurityKeyMgr;
import candle.fw.util.Tree;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.ScrollablePopupMenu;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BidirectionalIterator;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.ForwardIterator;
import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.SList;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.Stack;
import com.objectspace.jgl.UnaryPredicate;
import com.objectspace.jgl.predicates.EqualTo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * A combination of a NavigatorView or tab (representing a workspace) and the corresponding
 * workspace artifacts (View and TreeView).
 */

public class Navigator extends PBasedModel implements WorkspaceLayoutListener, AppContextBindable, ActionAdapterListener
{
	/**
	 * Mnemonics for popup menu functions.
	 */
	public interface Action
	{
		/**
		 * The edit action for the navigator views.
		 */
		public final static int EDIT = 1500;
	}

	private static final int DEFAULT_HISTORY_DEPTH = 20;
	private static int maxHistoryDepth;
	private static final ImageIcon workspaceIcon = new ImageIcon(KfwBundle.getBundle().getImage("KFWi014"));

	/**
	 * Creates a navigator from the given definition and binds it to the given
	 * application context.
	 *
	 * @param definition A navigator definition.
	 * @param context    The application context that hosts the navigator.
	 */
	public Navigator(MutablePBased definition, CNPAppContext context)
	{
		super();
		initialize(definition, context, null, null, null);
	}

	/**
	 * This constructor is used to contruct a new navigator from copying the content
	 * and then showing the new navigator in the given appcontext.
	 * @param navigator the navigator whose content will be copied
	 * @param context the new appcontext that hosts the new navigator
	 */
	public Navigator(Navigator navigator, CNPAppContext context)
	{
		super();
		copy(navigator, context);
	}

	/**
	 * The <code>initialize()</code> both parses the incoming definition so as to create the
	 * new <code>Context</code> structures, as well as loads the definition of an existing navigator
	 * and builds out the layout adapter.
	 *
	 * If the current user has no assigned navigator views, an error message is shown and
	 * a <code>FailedOperationException</code> is thrown.
	 *
	 * @param	incomingDefinition	The original definition set forth as a navigator.
	 * @param	context    The application context that hosts the navigator.
	 * @param	contexts	The <code>ContextGroup</code> which the current navigator should make a part of its own.
	 * This allows users to copy a navigator to a new workspace. This parameter should be null in most cases.
	 * @param	existingAdapter		The layout adapter whose adapters are copied
	 * @param	currentContextName	The name that identifies the current context.
	 */
	protected Navigator initialize(MutablePBased incomingDefinition,
										  CNPAppContext context,
										  ContextGroup contexts,
										  PresentationAdapter existingAdapter,
										  String currentContextName)
	{
		// Binding comes first: appContext, read below for the window name, is set only through
		// bindAppContext().
		context.bindObject(this);
		// The history stacks exist only while history is on. With a depth of 0 they stay null,
		// unless copy() has set them before this call.
		if (maxHistoryDepth > 0) {
			if (backHistory == null) {
				backHistory = new Stack(new DList());
			}
			if (forwardHistory == null) {
				forwardHistory = new Stack(new DList());
			}
		}
		if (contextBookmarks == null) {
			contextBookmarks = new PropertySet();
		}

		Sequence views = UserManager.getCurrentUser().getAssignedViews();
		// With no assigned view the user sees an error, and construction fails with
		// FailedOperationException. The dialog has a parent frame only in the URL enabled browser
		// client.
		if ((views == null) || (views.size() <= 0)) {
			// If we aren't assigned to at least 1 navigator view,
			// don't display anything; just show the message and bail out.
			Bundle bundle = KfwBundle.getBundle();
			Frame parent = null;
			if (CNPGlobalAppContext.isURLEnabledBrowserClient()) {
				parent = WindowAdapter.getFrame(CNPAppContextMgr.getSafeApplet());
			}
			JOptionPane.showMessageDialog(parent,
												new StringBuffer().append(bundle.getString("KFWz0105")).
															  append(bundle.getString("KFWq1003")).
															  toString(),
												bundle.getString("KFWy0100"),
												JOptionPane.ERROR_MESSAGE);
			throw new FailedOperationException();
		}

		putProperty("-5002", incomingDefinition.getProperty("-5002"));
		putProperty("-5005", incomingDefinition.getProperty("-5005"));
		if (incomingDefinition.containsProperty("-13010")) {
			putProperty("-13010", incomingDefinition.getProperty("-13010"));
		}

		contextGroup = new ContextGroup(context);

		// Construct the layout adapter
		try {
			MutablePBased layout = (MutablePBased) getProperty("-5002");
			MutablePBased adapter = (MutablePBased) layout.getProperty("-1029");
			if (adapter == null) {
				adapter = new PropertySet();
				layout.putProperty("-1029", adapter);
			}
			adapter.putProperty("-20002", this.appContext.getWindowName());

			this.layoutAdapter = (PresentationAdapter) ObjectFactory.make(layout);
			this.layoutAdapter.updateComponentFromState();

			// Initialize the layout processor
			this.layoutAdapter.registerComponentListeners();

		}
		catch (Exception e) {
			// Any failure building the layout adapter ends construction with
			// FailedOperationException.
			throw new FailedOperationException();
		}

		if (contexts != null) {
			// We are building a navigator out of an existing navigator.
			initializeCopy(contexts, existingAdapter, currentContextName);
		}
		else {
			// Construct the new navigator from the first assigned navigator view.
			initializeNew();
		}

		// These listeners need currentContext, which initializeNew() or initializeCopy() has just
		// set.
		registerComponentListeners();
		registerContextModelListener(this.currentContext);
		addSystemListener();

		return this;
	}

	/**
	 * The <code>initializeNew()</code> method is used when building a completely new navigator (as opposed to
	 * just a new copy of an existing navigator within a new workspace).
	 */
	private Navigator initializeNew()
	{
		Sequence viewDefs = UserManager.getCurrentUser().getAssignedViews();
		PBased navView = (PBased) viewDefs.front();

		// Uses the first assigned view. Its context must be creatable, otherwise the next lines
		// fail on null.
		Context curContext = establishViewContext(navView);
		this.currentContext = curContext;

		// Each context is expected to hold its adapter as the first element.
		Object firstAdapterObj = curContext.getAdapters().nextElement();
		Adapter firstAdapter = (Adapter) firstAdapterObj;

		// setup the initial navigator view name and tooltip for
		// the initial adapter so that it conforms to the adapter
		// property requirements
		firstAdapter.putProperty("-5001", curContext.getProperty("-1020"));
		firstAdapter.putProperty("-1022", curContext.getProperty("-1022"));
		firstAdapter.putProperty("-1023", curContext.getProperty("-1023"));

		this.layoutAdapter.addAdapter(firstAdapter);

		return this;
	}

	/**
	 * Helper method to fulfill the requirements for producing a navigator copy.
	 * @param curContextGroup the context group whose contexts are copied into this navigator
	 * @param curAdapter the presentation adapter whose adapters are copied into this navigator
	 * @param curContextName the name of the context that will be current
	 */
	private Navigator initializeCopy(ContextGroup curContextGroup, PresentationAdapter curAdapter, String curContextName)
	{
		Enumeration ctxEnum = curContextGroup.contexts();
		if (ctxEnum != null) {
			while (ctxEnum.hasMoreElements()) {
				Context context = (Context) ctxEnum.nextElement();
				// The window name of this navigator is set on the source context only while it is
				// cloned. The finally block removes it again, whether or not the clone succeeds.
				context.putProperty("-20002", this.appContext.getWindowName());
				try {
					// Clone the existing contexts. We don't want
					// the navigator's contexts mixed up with the
					// last navigator's contexts.
					this.contextGroup.addContext((Context) context.cloneDeep());
				}
				catch (Exception e) {
					// a context that can't be cloned is skipped
				}
				finally {
					context.removeProperty("-20002");
				}
			}
		}
		// The context named curContextName must be among those cloned, since its adapter is
		// selected below.
		this.currentContext = locateContext(curContextName);

		// Copy the adapters from the source to this pending navigator.
		Enumeration viewEnum = curAdapter.getAdapters();
		if (viewEnum != null) {
			while (viewEnum.hasMoreElements()) {
				PresentationAdapter srcAdapter = (PresentationAdapter) viewEnum.nextElement();
				String contextId = (String) srcAdapter.getProperty("-5001");
				Context context = locateContext(contextId);
				if (context != null) {
					// We should have only one adapter.
					PresentationAdapter destAdapter = (PresentationAdapter) context.getAdapters().nextElement();

					// Setup the adapter with the context info.
					destAdapter.putProperty("-5001", context.getProperty("-1020"));
					destAdapter.putProperty("-1022", context.getProperty("-1022"));
					destAdapter.putProperty("-1023", context.getProperty("-1023"));

					this.layoutAdapter.addAdapter(destAdapter);
				}
			}
			// Show the current selection
			Adapter curAdapterToSel = (Adapter) this.currentContext.getAdapters().nextElement();
			this.layoutAdapter.selectAdapter(curAdapterToSel);
		}
		return this;
	}

	public Object clone()
	{
		// Returns null if the copy cannot be built, for example when the user has no assigned
		// views.
		Navigator newNavigator = null;
		try {
			newNavigator = new Navigator(this, this.appContext);
		}
		catch (Exception e) {
			// clone is supposed to be benign. Forget it if we can't clone
		}
		return newNavigator;
	}

	public Object cloneShallow()
		throws CloneNotSupportedException
	{
		throw new CloneNotSupportedException();
	}

	public Object cloneDeep()
		throws CloneNotSupportedException
	{
		throw new CloneNotSupportedException();
	}

	/**
	 * @param navigator the navigator whose content will be copied
	 * @param context the new appcontext that will host the navigator
	 */
	public void copy(Navigator navigator, CNPAppContext context)
	{
		if (navigator == null) {
			throw new IllegalArgumentException();
		}

		// saveNavigator() stores the contexts' saved state under -13010, which is read just below.
		MutablePBased currentStates = (MutablePBased) navigator.saveNavigator();
		PropertySet params = new PropertySet();

		// The layout properties are deep-cloned so the new layout adapter shares no state with the
		// source. The topology is passed on as is, since establishViewContext() clones its
		// template before changing it.
		Object adaptersForLayoutAdapter =
			ObjectCloneHelper.cloneDeep(navigator.getLayoutAdapter().getProperties());
		Object stateForNavigatorModel = ObjectCloneHelper.cloneDeep(currentStates.getProperty("-13010"));

		Object topology = currentStates.getProperty("-5005");

		params.putProperty("-5002", adaptersForLayoutAdapter);
		params.putProperty("-13010", stateForNavigatorModel);
		params.putProperty("-5005", topology);

		//the back Stack
		if ((navigator.backHistory != null) && (navigator.backHistory.size() > 0)) {
			// Histories and bookmarks are set before initialize() runs, because initialize()
			// creates empty stacks only when they are null. With a forward history present,
			// navigatingByHistory keeps the first workspace selection from clearing it.
			backHistory = new Stack(navigator.backHistory);
		}
		//the front Stack
		if ((navigator.forwardHistory != null) && (navigator.forwardHistory.size() > 0)) {
			forwardHistory = new Stack(navigator.forwardHistory);
			navigatingByHistory = true;
		}
		//the bookmarks
		if ((navigator.contextBookmarks != null) && (navigator.contextBookmarks.size() > 0)) {
			contextBookmarks = new PropertySet();
			Enumeration cbookmarks = navigator.contextBookmarks.propertyElements();
			while (cbookmarks.hasMoreElements()) {
				PropertyElement propElement = (PropertyElement) cbookmarks.nextElement();
				String contextName = propElement.getName();
				Object value = propElement.getValue();
				contextBookmarks.putProperty(contextName, ObjectCloneHelper.cloneShallow(value));
			}
		}

		// called only after histories and bookmarks are set.
		initialize(params,
						context,
						navigator.contextGroup,
						navigator.layoutAdapter,
						(String) navigator.currentContext.getProperty("-1020"));
	}

	/**
	 * This causes the navigator to go back to the previous context in its backHistory.
	 */
	void goBack()
	{
		selectHistory(backHistory, forwardHistory);
	}

	/**
	 * This causes the navigator to display a pop-up menu containing the previous contexts in its backHistory.
	 */
	void showBackHistory(Component parent, Point point)
	{
		showHistory(backHistory, parent, point);
	}

	/**
	 * This causes the navigator to go forward to the next context in its forwardHistory.
	 */
	void goForward()
	{
		selectHistory(forwardHistory, backHistory);
	}

	/**
	 * This causes the navigator to display a pop-up menu containing the next contexts in its forwardHistory.
	 */
	void showForwardHistory(Component parent, Point point)
	{
		showHistory(forwardHistory, parent, point);
	}

	/**
	 * This method contains the algorithm for maneuvering through the navigator
	 * histories. Stacks need to be passed to make it transferable.
	 * @param popStack the stack that will have an element popped off
	 * @param pushStack the stack that will receive the currently switching context element
	 */
	private void selectHistory(Stack popStack, Stack pushStack)
	{
		String currentContextName = (String) this.currentContext.getProperty("-1020");

		// pushStack is null when called from the history popup, because the current workspace was
		// already pushed there. popStack must not be null or empty.
		if (pushStack != null) {
			// push the current workspace onto the supplied stack
			pushHistory(bookmarkWorkspace(), pushStack);
		}

		// Set the current workspace's source context to the one on the stack.
		PBased bookmarkedWS = (PBased) popStack.pop();
		// Set before switching so that the switch neither clears the forward history nor pushes
		// another back entry. selectWorkspace() sets it back to false when done.
		navigatingByHistory = true;

		String popContextName = (String) bookmarkedWS.getProperty("-5001");
		if (!currentContextName.equals(popContextName)) {
			// switchNavigator() is what does the real work, but drop into the following
			// block only if we need to change views
			switchNavigator(popContextName, true);
		}
		else {
			Sequence sourceContext = (Sequence) bookmarkedWS.getProperty("SOURCE_CONTEXT");
			if (sourceContext != null) {
				propertyPool = new PropertyContextPool();
				propertyPool.pushContexts(sourceContext, null, false);
			}
			else {
				propertyPool = new PropertyContextPool();
			}

			// Doesn't need a new thread since the context hasn't changed
			selectWorkspace(currentContextName,
								 (PBasedModel) bookmarkedWS.getProperty("-1000"),
								 (PBased) bookmarkedWS.getProperty("-2000"),
								 true, false);
		}

		// See if we need to dissable the forward and/or back buttons.
		syncHistoryActions();
	}

	/**
	 * Shows a popup menu listing the entries of the given history stack.
	 * @param stack the history stack to be listed
	 * @param parent the component on which the popup is shown
	 * @param point the location of the popup
	 */
	private void showHistory(Stack stack, Component parent, Point point)
	{
		if (historyPopup != null) {
			historyPopup.removeAll();
		}
		else {
			Component adapter = (Component) layoutAdapter.getComponent();
			Frame parentFrame = null;
			try {
				parentFrame = (Frame) SwingUtilities.getAncestorOfClass(Class.forName("java.awt.Frame"), adapter);
			}
			catch (Exception e) {
				// if this statement fails, it won't affect anything
			}
			historyPopup = new ScrollablePopupMenu(parentFrame);

			historyListener = new HistorySelectionListener();
		}

		// Populate the choice with history.
		int numItems = stack.size();
		// The visible rows are capped at DEFAULT_HISTORY_DEPTH (20), even if maxHistoryDepth is
		// higher. Any further entries are reached by scrolling.
		if (numItems > DEFAULT_HISTORY_DEPTH) {
			historyPopup.setVisibleElementCount(DEFAULT_HISTORY_DEPTH);
		}
		else {
			historyPopup.setVisibleElementCount(numItems);
		}

		// The popup lists the top entry first. Each item gets its index counted from the bottom:
		// with 3 entries the items get 2, 1, 0. The loop runs at least once, so the stack must not
		// be empty.
		BidirectionalIterator iterator = (BidirectionalIterator) stack.finish();
		do {
			iterator.retreat();
			PBased bookmark = (PBased) iterator.get();
			PBased workspaceDef = (PBased) bookmark.getProperty("-2000");
			String label = (String) workspaceDef.getProperty("-1022");
			// Selecting an item pops from the listed stack and pushes onto the other one.
			historyPopup.add(new HistoryPopupItem(this, label, numItems - 1,
																 stack,
																 (stack == backHistory) ? forwardHistory : backHistory,
																 historyListener));
		} while (--numItems > 0);

		// show the popup
		historyPopup.show(parent, point.x, point.y);
	}

	/**
	 * This method adds the current workspace as a new last item in the
	 * back stack.
	 */
	public void addToBackHistory()
	{
		pushHistory(bookmarkWorkspace(), backHistory);
	}

	/**
	 * This method removes the item with the specified context name from the backHistory.
	 * @param targetContextName the context whose name is contained in entries that are being removed
	 */
	public void removeFromBackHistory(Object targetContextName)
	{
		this.backHistory = removeFromHistory(targetContextName, this.backHistory);
	}

	/**
	 * This method removes the item with the specified context name from the forwardHistory.
	 * @param targetContextName the context whose name is contained in entries that are being removed
	 */
	public void removeFromForwardHistory(Object targetContextName)
	{
		this.forwardHistory = removeFromHistory(targetContextName, this.forwardHistory);
	}

	private Stack removeFromHistory(Object targetContextName, Stack targetHistory)
	{
		Stack newHistoryList = targetHistory;

		// A null or empty history is returned unchanged. Otherwise a new stack keeps the order of
		// the entries whose -2000 def has a -1020 value different from the given name.
		if ((targetHistory != null) && (targetHistory.size() > 0)) {
			//Start a new list
			newHistoryList = new Stack(new DList());

			// copy the entries that don't refer to the given name into the new list
			Enumeration entries = targetHistory.elements();
			while (entries.hasMoreElements()) {
				PBased workspace = (PBased) entries.nextElement();
				PBased contextDef = (PBased) workspace.getProperty("-2000");
				//if not the removed context, then add to the new list
				if (!contextDef.getProperty("-1020").equals(targetContextName)) {
					newHistoryList.push(workspace);
				}
			}
		}
		return newHistoryList;
	}

	/**
	 * Stores the saved state of the contexts of this navigator and returns
	 * the navigator's properties.
	 */
	public PBased saveNavigator()
	{
		// The contexts' state is stored before the properties are returned, so a copy gets the
		// current state.
		putProperty("-13010", contextGroup.saveContexts());
		return getProperties();
	}

	/**
	 * The return value must not be null - this is not enforced
	 */
	public Context getCurrentContext()
	{
		return currentContext;
	}

	/**
	 * The return value must not be null - this is not enforced
	 */
	public Enumeration getContexts()
	{
		return contextGroup.contexts();
	}

	/**
	 * Returns the current workspace of this navigator.
	 */
	public Workspace getCurrentWorkspace()
	{
		return layoutAdapter != null ? layoutAdapter.getWorkspace() : null;
	}

	/**
	 * Sets the current workspace for this navigator.
	 */
	public void setCurrentWorkspace(Workspace workspace)
	{
		if (layoutAdapter != null) {
			layoutAdapter.setWorkspace(workspace);
		}
	}

	public PBased getCurrentWorkspaceDef()
	{
		return currentWorkspaceDef;
	}

	void setCurrentWorkspaceDef(PBased def)
	{
		currentWorkspaceDef = def;
	}

	/**
	 * Returns the first matching workspace definition in this model's workspace
	 * group.
	 * @param	workspaceName	The name of workspace whose definition is wanted
	 * @return	The workspace definition which matches the specified Name
	 */
	public PBased getWorkspaceDef(Object workspaceName)
	{
		PBased foundDef = null;
		PBasedSequence workspaceGroup = (PBasedSequence) selectedModel.getProperty("WSGROUP");
		if (workspaceGroup != null) {
			foundDef = getWorkspaceDef(workspaceGroup, workspaceName);
		}
		return foundDef;
	}

	public PBased getWorkspaceDef(PBasedSequence wsGroup, Object workspaceName)
	{
		PBased foundDef = null;
		if (wsGroup != null) {
			Enumeration workspaceDefs = wsGroup.elements();
			while (workspaceDefs.hasMoreElements()) {
				PBased possDef = (PBased) workspaceDefs.nextElement();
				if (possDef.getProperty("-1020").equals(workspaceName)) {
					foundDef = possDef;
					break;
				}
			}
		}
		return foundDef;
	}

	/**
	 * This is a convenience method that's shorthand for getNode(model, expand, true)
	 * @return the node for the specified PBased model in the current context
	 * or null if the context doesn't support nodes
	 */
	public MutablePBased getNode(PBasedModel model, boolean expand)
	{
		return getNode(model, expand, true);
	}

	/**
	 * This can be used to check whether a node exists in a hierarchy context type,
	 *  or to get a generic hierarchy context to expand and show a node.
	 * @param model the model of the node that will be matched
	 * @param expand whether the tree will be expanded to accomodate showing the node
	 * @param recursive whether the expansion is recursive
	 * @return the node for the specified PBased model in the current context
	 * or null if the context doesn't support nodes
	 */
	public MutablePBased getNode(PBasedModel model, boolean expand, boolean recursive)
	{
		MutablePBased result = null;
		Context context = getCurrentContext();
		if ((context != null) && (context instanceof SGraphContext)) {
			SGraphContext topologyContext = (SGraphContext) context;
			result = topologyContext.getNode(model);
			// Unlike the String variant, expansion and the second lookup happen whenever expand is
			// set, even when the first lookup found the node. The path holds only the model's
			// -1020 value.
			if (expand) {
				String[] nodePath;
				// expand and try again
				String nodeType = (String) model.getProperty("-1020");
				nodePath = new String[1];
				nodePath[0] = nodeType;
				//set attribute to expand branch
				topologyContext.expandBranch(nodePath, recursive);
				//now retry.
				result = topologyContext.getNode(model);
			}
		}
		return result;
	}

	/**
	 * This can be used to check whether a node exists in a hierarchy context type,
	 *  or to get a generic hierarchy context to expand and show a node.
	 * @param targetType the node type of the node that will be matched
	 * @param expand whether the tree will be expanded to accomodate showing the node
	 * when it is not found
	 * @param recursive whether the expansion is recursive
	 * @return the node for the specified node name in the current context
	 * or null if the context doesn't support nodes
	 */
	public MutablePBased getNode(String targetType, boolean expand, boolean recursive)
	{
		MutablePBased result = null;
		Context context = getCurrentContext();
		if ((context != null) && (context instanceof SGraphContext)) {
			SGraphContext topologyContext = (SGraphContext) context;
			result = topologyContext.getNode(targetType);
			// Expands only when the node was not found.
			if ((result == null) && expand) {
				// expand and try again
				String nodePath[] = { targetType };
				//set attribute to expand branch
				topologyContext.expandBranch(nodePath, recursive);
				//now retry.
				result = topologyContext.getNode(targetType);
			}
		}
		return result;
	}

	/**
	 * Remove the un-preserved workspace def from the navigator
	 * @param workspaceName the name of the workspace def that will be deleted from the navigator
	 * @return the number of the remaining workspace defs in the model, or -1 if there is no workspace group
	 */
	public int removeWorkspaceDef(Object workspaceName)
	{
		int remainder = -1;
		PBasedSequence workspaceGroup = (PBasedSequence) selectedModel.getProperty("WSGROUP");
		if (workspaceGroup != null) {
			ForwardIterator iter = workspaceGroup.begin();
			while (!iter.atEnd()) {
				PBased possDef = (PBased) iter.get();
				if (possDef.getProperty("-1020").equals(workspaceName)) {
					// Only the first match is removed. The loop stops because the iterator is not
					// used after remove().
					workspaceGroup.remove(iter);
					break;
				}
				iter.advance();
			}
			remainder = workspaceGroup.size();
		}
		return remainder;
	}

	/**
	 * This method should be called when an assigned view/context is deleted.
	 *
	 * @param navigatorViewName the name of the context to be deleted
	 * @param deleteAssignment if this parameter is true, then remove the assignment
	 * of the given navigator view.
	 */
	public void removeNavigatorView(final String navigatorViewName, boolean deleteAssignment)
	{
		if (deleteAssignment) {
			PBased viewDef = locateNavigatorViewDef(navigatorViewName);
			if (viewDef != null) {
				UserManager.getCurrentUser().getAssignedViews().remove(viewDef);
			}
		}
		final Context _context = locateContext(navigatorViewName);

		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				// Only the current view's adapter is closed. The lists are rebuilt on the event
				// thread after the assignment is removed.
				if (_context == currentContext) {
					layoutAdapter.closeAdapter();
				}
				// Give the adapter a chance to be closed before changing our list.
				Thread.currentThread().yield();
				populateAssignedViewLists();
				syncNavigatorViewList((JComboBox) navViewLists.get(currentContext.getProperty("-1020")),currentContext);
			}
		});
	}

	/**
	 * When the name/description of a saved navigator view that is available in the current
	 * navigator is changed by the user, that navigator has to re-populate its
	 * view drop lists and also has to update its tab title and tooltip.
	 * @param renamedViewName the name of the renamed view
	 */
	public void updateNavigatorView(final String renamedViewName)
	{
		MutablePBased viewDef = (MutablePBased) locateNavigatorViewDef(renamedViewName);
		final Context _context = locateContext(renamedViewName);
		if ((viewDef != null) && (_context != null)) {
			String newName = (String) _context.getProperty("-1022");
			// The context's label and tooltip are copied into the view def. A missing tooltip
			// becomes "". The layout component must be a JTabbedPane, and a view without a tab is
			// skipped.
			String newTooltip = (String) _context.getProperty("-1023", "");
			viewDef.putProperty("-1022", newName);
			viewDef.putProperty("-1023", newTooltip);
			JTabbedPane tabbedPane = (JTabbedPane) layoutAdapter.getComponent();
			int found = tabbedPane.indexOfComponent((Component) ((PresentationAdapter) _context.getAdapters().nextElement()).getLayoutComponent());
			if (found > -1) {
				tabbedPane.setTitleAt(found, newName);
				tabbedPane.setToolTipTextAt(found, newTooltip);
			}
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				populateAssignedViewLists();
				if ((_context == currentContext) && (_context != null)) {
					syncNavigatorViewList((JComboBox) navViewLists.get(_context.getProperty("-1020")),currentContext);
				}
			}
		});
	}

	public PropertyContextPool getPropertyPool()
	{
		return propertyPool;
	}

	public void setPropertyPool(PropertyContextPool propertyPool)
	{
		this.propertyPool = propertyPool;
	}

	/**
	 * Cursor model object, which typically is the navigator tree selection
	 */
	public PBasedModel getSelectedModel()
	{
		return selectedModel;
	}

	/**
	 * Cursor model object, which typically is the navigator tree selection.
	 * This method should ONLY be used by friend classes of the Navigator class.
	 */
	void setSelectedModel(PBasedModel modelObject)
	{
		selectedModel = modelObject;
	}

	public boolean isPreserveLinkContext()
	{
		return preserveLinkContext;
	}

	public void setPreserveLinkContext(boolean linkContext)
	{
		preserveLinkContext = linkContext;
	}

	/**
	 * The method return the UI layout manager used to display all of the context
	 * adapters that will be shown for the current navigator.
	 *
	 * @return The layout adapter that should be used to layout prsentation context
	 * views.
	 */
	public PresentationAdapter getLayoutAdapter()
	{
		return this.layoutAdapter;
	}

	/**
	 * This method will report all actions that are to appear in the navigator
	 * menu and speedbar.
	 * @param selContext the context whose view list is returned
	 * @return an array holding the edit action, if permitted, and the view list
	 */
	public Array getActions(Context selContext)
	{
		Array actions = new Array();

		// get the bundle for labels and tooltips.
		Bundle bundle = KfwBundle.getBundle();

		if (UserManager.getCurrentUser().isPermitted("KFW/FEATURE/DE/ENABLE") &&
				   UserManager.getCurrentUser().isPermitted("KFW/USER_DEFINED_TOPOLOGY/*/MODIFY")) {
			// The edit action appears only when both permissions hold. It is created once and then
			// reused.
			if (editNavigatorViewsAction == null) {
				// display the navigator edit manager dialog
				editNavigatorViewsAction =
					new ActionAdapter(this, Action.EDIT, "", new ImageIcon(bundle.getImage("KFWe050")), bundle.getString("KFWc0500"), bundle.getString("KFWc0500"));
			} /* else reuse */

			actions.add(editNavigatorViewsAction);
		}

		// One drop list per context, keyed by the context's -1020 value.
		if (navViewLists == null) {
			// Create a hashtable to house all of the view lists for each context.
			navViewLists = new HashMap(new EqualTo(), false, 39, 0.75f);
		}

		// Add the view lists to a hash table according to the context name
		JComboBox viewList = (JComboBox) navViewLists.get(selContext.getProperty("-1020"));
		if (viewList == null) {
			// The drop box will hold a list of NavigatorViewElements objects that
			// hold the real name of the navigator and the terse view name
			viewList = new JComboBox();
			viewList.setToolTipText(bundle.getString("KFWc0501"));
			viewList.setEditable(false);
			navViewLists.add(selContext.getProperty("-1020"), viewList);
		} /* else reuse */

		populateAssignedViewList(viewList);
		syncNavigatorViewList(viewList,selContext);

		// The listener is created once. Removing it before adding it leaves exactly one
		// registration on each list, however often this runs.
		if (navViewListener == null) {
			// Create a listener to respond to view drop list changes
			navViewListener = new NavigatorViewListener();
			viewList.addItemListener(navViewListener);
		}
		else {
			// Reset the view listener
			viewList.removeItemListener(navViewListener);
			viewList.addItemListener(navViewListener);
		}
		actions.add(viewList);

		return actions;
	}

	/**
	 * Handles an action fired by one of this navigator's ActionAdapters.
	 * @param event the event fired carrying the info from the ActionAdapter
	 */
	public void actionPerformed(ActionAdapterEvent event)
	{
		// get the bundle for labels and tooltips.
		Bundle bundle = KfwBundle.getBundle();

		switch (event.getAction()) {
			case Navigator.Action.EDIT:
				// launch the edit dialog
				new NavigatorViewEditorDialog(WindowAdapter.getFrame((Container) layoutAdapter.getComponent()),
																 bundle.getString("KFWz0102"),
																 this).run();

				// Need to reload the list.
				populateAssignedViewLists();
				syncNavigatorViewList((JComboBox) navViewLists.get(currentContext.getProperty("-1020")),currentContext);
				break;
			default:
				break;
		}
	}

	/**
	 * Returns the default workspace definition from the workspace group of the given node.
	 * If no definition is marked as default, the first one that is not disabled is marked
	 * as default. If the group is empty, a default definition is created and added to it.
	 *
	 * @param selectedNode the selectedNode selected by the user or navigator
	 * @return the default workspace def
	 */
	public static PBased getDefaultWorkspaceDef(PBasedModel selectedNode)
	{
		MutablePBased workspaceDef = null;
		boolean defaultFixedUp = false;
		PBasedSequence workspaceGroup = Navigator.getWorkspaceGroup(selectedNode);

		// The first def whose -10101 value is true wins. Otherwise the first def that is not
		// disabled (-10107) is marked with -10101, changing the group. Example: [disabled,
		// enabled, enabled] marks the second. If every def is disabled and none is marked, the
		// last def enumerated is returned unmarked.
		if ((workspaceGroup != null) && (workspaceGroup.size() != 0)) {
			int workspaceCount = 0;
			int defaultIndex = -1;

			Enumeration elementEnum = workspaceGroup.elements();
			while (elementEnum.hasMoreElements()) {
				workspaceDef = (MutablePBased) elementEnum.nextElement();
				Boolean pref = (Boolean) workspaceDef.getProperty("-10101");
				if ((pref != null) && pref.booleanValue()) {
					defaultFixedUp = true;
					break;
				}

				if (defaultIndex == -1) {
					// Remember the first workspace that is not disabled
					Boolean disabled = (Boolean) workspaceDef.getProperty("-10107");
					if ((disabled == null) || !disabled.booleanValue()) {
						defaultIndex = workspaceCount;
					}
				}
				workspaceCount++;
			}
			if (!defaultFixedUp && (defaultIndex != -1)) {
				workspaceDef = (MutablePBased) workspaceGroup.at(defaultIndex);
				workspaceDef.putProperty("-10101", true); // To correct the data
			}
			// default case
			return workspaceDef;
		}
		else if (workspaceGroup == null) {
			// A node without a group gets a new one, built with the same fallbacks as the server
			// request. It is stored under WSGROUP before the default def is added.
			workspaceGroup = new PBasedList(selectedNode.getProperty("-2003", selectedNode.getProperty("-1020")),
																 (String) selectedNode.getProperty("-2002", selectedNode.getProperty("-1021")));
			// A group named "ENTERPRISE" takes the node's -1020 value as its name instead.
			if (workspaceGroup.getProperty("-1020").equals("ENTERPRISE")) {
				workspaceGroup.putProperty("-1020", selectedNode.getProperty("-1020"));
			}
			selectedNode.putProperty("WSGROUP", workspaceGroup);
		}

		// We are here because we have not found a workspace def in the group
		// and we need to create one.
		workspaceDef = (MutablePBased) Navigator.createDefaultWorkspaceDef(selectedNode);
		workspaceGroup.add(workspaceDef);

		return workspaceDef;
	}

	/**
	 * This method will create a workspace definition for the given node and mark
	 * it as the default.
	 */
	public static PBased createDefaultWorkspaceDef(PBasedModel selectedNode)
	{
		// create the workspace definition
		MutablePBased workspaceDef = (MutablePBased) Workspace.buildRequestDef(selectedNode);
		workspaceDef.putProperty("-1022", selectedNode.getProperty("-1022", selectedNode.getProperty("-1020")));
		workspaceDef.putProperty("-1023", selectedNode.getProperty("-1023", ResString.getString("DEFAULT")));
		workspaceDef.putProperty("-10101", true);
		return workspaceDef;
	}

	/**
	 * This method is used to retrieve a workspace group for the given node. The navigator
	 * will use it to provide a list of available workspaces to the user for their selected object.
	 * @param selectedNode the node whose workspace group is wanted
	 * @return the workspace group, possibly empty or null.
	 */
	public static PBasedSequence getWorkspaceGroup(PBasedModel selectedNode)
	{
		PBasedSequence workspaceGroup = (PBasedSequence) selectedNode.getProperty("WSGROUP");

		// If we don't already have a workspace group for the node, then
		// attempt to fetch one from the server.  If a workspace was found
		// on the server, then we attach that to the node.
		if ((workspaceGroup == null) || (workspaceGroup.size() == 0)) {
			// A group is fetched only when the node has none or an empty one. Request failures are
			// ignored and leave the group as it was. Only a non-empty result is attached to the
			// node.
			PBasedRequest wgRequest = null;

			try {
				wgRequest = RequestFactory.makeRequest("WSGROUP", 0, (String) selectedNode.getProperty("-2002", selectedNode.getProperty("-1021")), selectedNode.getProperty("-2003", selectedNode.getProperty("-1020")));

				wgRequest.execute();
				workspaceGroup = (PBasedSequence) wgRequest.getResult();

				if ((workspaceGroup != null) && (workspaceGroup.size() > 0)) {
					if (workspaceGroup.getProperty("-1020").equals("ENTERPRISE")) {
						// fix up product name.
						workspaceGroup.putProperty("-1020", selectedNode.getProperty("-1020"));
					}
					selectedNode.putProperty("WSGROUP", workspaceGroup);
				}
			}
			catch (Exception wgException) {
			}
		}

		// An empty or null group is not assigned to the node; getDefaultWorkspaceDef()
		// will create one if needed.
		return workspaceGroup;
	}

	/**
	 * This method is used to save a user defined workspace group.
	 * @throws FailedOperationException
	 */
	public static void saveWorkspaceGroup(PBasedSequence workspaceGroup)
		throws FailedOperationException
	{
		PBasedRequest wgRequest = null;
		try {
			wgRequest = RequestFactory.makeRequest("WSGROUP", 1, (String) (workspaceGroup.getProperty("-1021")), workspaceGroup.getProperty("-1020"));
			wgRequest.setObject(workspaceGroup);
			wgRequest.execute();
		}
		catch (Exception wgException) {
			throw new FailedOperationException();
		}
	}

	/**
	 * This method is used to remove a user defined workspace group.
	 * Nothing is done if the group is null.
	 * @param workspaceGroup the workspace group to be removed
	 */
	public static void removeWorkspaceGroup(PBasedSequence workspaceGroup)
		throws FailedOperationException
	{
		PBasedRequest wgRequest = null;

		if (workspaceGroup != null) {
			try {
				wgRequest = RequestFactory.makeRequest("WSGROUP", 2, (String) workspaceGroup.getProperty("-1021"), workspaceGroup.getProperty("-1020"));
				wgRequest.execute();
			}
			catch (Exception wsException) {
				// the requested update was not performed
				throw new FailedOperationException();
			}
		}
	}

	/**
	 * This method switches the current workspace to the specified workspace definition
	 * for the specified node.
	 * <br>The node and the workspace definition must be non null.
	 * @param selectedViewName the name of the view
	 * @param selectedNode   The new selected node
	 * @param workspaceDef   The workspace definition to be opened
	 * @param newPropertyPool  True if a new pool need to be created. Otherwise false.
	 * @param pushHistory   A flag to control whether the previous workspace goes into the history stack or not
	 */
	public void selectWorkspace(String selectedViewName,
										 PBasedModel selectedNode,
										 PBased workspaceDef,
										 boolean newPropertyPool,
										 boolean pushHistory)
	{
		// Proceeds when a switch is already flagged as in progress for this app context, or when
		// the flag can be set. Otherwise the switch state is recovered and nothing else happens.
		this.getCurrentWorkspace().handleSwitchWorkspace();

		// Check to see if we haved already in the middle of an operation
		// that caused data to come across the network.
		if (CNPClientMgr.isWorkspaceSwitchInProgress(appContext) ||
				  CNPClientMgr.setWorkspaceSwitchInProgress(appContext, true)) {
			if ((selectedNode == null) || (workspaceDef == null)) {
				throw new IllegalArgumentException("At least one specified argument is null");
			}

			// Update the selected node for the workspace
			if (!navigatingByHistory) {
				// A selection that is not a history step drops the forward history.
				resetForwardHistoryStack();
			}
			if (pushHistory) {
				if (this.selectedModel != null) {
					// Use the previous context's name if there is one, otherwise the current one.
					pushHistory(bookmarkWorkspace(((this.previousContext == null) ? (String) this.currentContext.getProperty("-1020") :
						(String) this.previousContext.getProperty("-1020")), this.selectedModel, this.currentWorkspaceDef, getCurrentLinkContext()),
							backHistory);
				}
			}
			// The bookmark pushed above uses the previous context's name. Right after a view
			// switch, the old selection belongs to that view.
			previousContext = currentContext;
			this.selectedModel = selectedNode;

			// Ensure the selected node is referring to a node in the current context's topology.
			PBasedTree topoModel = (PBasedTree) this.currentContext.getModel();
			PropertySet query = new PropertySet();
			query.putProperty("-1020", ((PBased) this.selectedModel).getProperty("-1020"));
			// The node is replaced by the first node with the same -1020 value in the current
			// context's tree. If there is none, selectedModel becomes null and the new pool is
			// empty.
			this.selectedModel = (PBasedModel) topoModel.findFirstNode(query);

			Workspace curWorkspace = this.getCurrentWorkspace();

			// Get a new property pool.
			if (newPropertyPool) {
				propertyPool = createPropertyPool(this.selectedModel, (Tree) this.currentContext.getModel());
				curWorkspace.propertyPool = propertyPool;
			}
			ContextGroup cGroup = curWorkspace.getContextGroup();
			if (cGroup != null) {
				// Outstanding requests and workspace state are cleared before the new node is
				// selected and the workspace switched.
				cGroup.cancelAllRequests();
			}

			curWorkspace.cleanup(false);

			Adapter curAdapter = null;
			Enumeration adapters = currentContext.getAdapters();
			if ((adapters != null) && adapters.hasMoreElements()) {
				curAdapter = (Adapter) adapters.nextElement();
			}

			if (currentContext instanceof SGraphContext) {
				((SGraphContext) currentContext).selectTargetedModel(this.selectedModel);
			}
			else { // not a topology
				curAdapter.selectObject(this.selectedModel, true);
			}

			// The workspace def is recorded before switching, so bookmarks made during the switch
			// refer to it.
			this.currentWorkspaceDef = workspaceDef;
			curWorkspace.switchWorkspace(workspaceDef, false);

			// Be sure to set the navigatingByHistory back to false
			navigatingByHistory = false;
		}
		else { // something out there is in the wrong state.
			CNPClientMgr.recoverWorkspaceSwitch(appContext);
		}
	}

	/**
	 * This method opens a workspace for a node that is specified by name.
	 * @param sourceContextName the name of the context that holds the node
	 * @param targetType the type of the target; "EVENT" selects an event in a node
	 * @param targetName the name of the node to be opened, or for an event the
	 * event name and type separated by "@"
	 * @param workspaceName for an event, the name of the node that holds the event
	 * @param requestedWorkspaceName the workspace that shall be opened.
	 */
	public void selectWorkspace(String sourceContextName,
										 String targetType,
										 String targetName,
										 String workspaceName,
										 String requestedWorkspaceName)
	{
		this.getCurrentWorkspace().handleSwitchWorkspace();

		// While the app context is render ready, the call only renders the workspace in the URL
		// enabled browser client, and returns in every case.
		if (this.appContext.isRenderReady()) {
			if (CNPGlobalAppContext.isURLEnabledBrowserClient()) {
				this.appContext.getAppletID();
				Workspace workspace = CNPClientMgr.getWorkspace(appContext);
				if (workspace != null) {
					this.appContext.setRenderReady(false);
					workspace.render(0);
				}
			}
			return;
		}

		String currentNavigator = (String) this.currentContext.getProperty("-1020");
		if (!currentNavigator.equals(sourceContextName) && (currentNavigator != null)) {
			// Get the context to be switched correctly
			Context targetContext = null;
			// For an event target, the tree of the target view is not reloaded if its model is not
			// yet present.
			if (targetType.equals("EVENT")) {
				targetContext = locateContext(sourceContextName);
				if ((targetContext != null) && (targetContext.getModel() == null)) {
					// Tell server not to reload the tree
					PBasedRequest modelRequest = targetContext.getModelRequest();
					if (modelRequest != null) {
						modelRequest.putConstraint("-2009", new Integer(0));
					}
				}
			}
			try {
				// Passing false keeps the bookmark block of switchNavigator(PresentationAdapter)
				// from selecting anything, because this method picks the target node itself below.
				switchNavigator(sourceContextName, false);
			}
			catch (Exception e) {
			}

			// The switch loads the view's model on another thread: wait for it to end
			synchronized (this) {
				// The switch below runs on another thread and calls notifyAll() when done. The
				// flag is checked under the same lock: the switch sets it back to true before
				// notifying, so if the switch is already over, no wait begins and no notification
				// is missed. The wait never exceeds MAXWAIT.
				try {
					if (!this.selectToBookmarkWorkspace) {
						wait(MAXWAIT);
					}
				}
				catch (InterruptedException ie) {
				}
			}
		}

		PBasedModel targetModel = null;
		PropertySet query = new PropertySet(1);
		query.putProperty("-1020", targetName);
		try {
			targetModel = (PBasedModel) ((PBasedTree) currentContext.getModel()).findFirstNode(query);
		}
		catch (Exception e1) {
		}

		if (targetModel == null) {
			// The first lookup failed, so the branch is expanded and the lookup retried. For an
			// event, the node holding it is looked up by workspaceName. The current context must
			// then be an SGraphContext, otherwise the cast throws ClassCastException.
			String[] nodePath = new String[1];//an array used to expand the updated node and its parent
			if (targetType.equals("EVENT")) {
				nodePath[0] = workspaceName;
				query.putProperty("-1020", workspaceName);
			}
			else {
				nodePath[0] = targetName;
			}
			//set attribute to expand branch
			((SGraphContext) currentContext).expandBranch(nodePath, false);

			//now retry.
			try {
				targetModel = (PBasedModel) ((PBasedTree) currentContext.getModel()).findFirstNode(query);
			}
			catch (Exception e1) {
			}
		}

		if (targetModel != null) {
			// The event is searched only when the node was found through workspaceName.
			if (targetType.equals("EVENT") && query.getProperty("-1020").equals(workspaceName)) {
				// the navigator can find the object, but we'll need to find
				// the specific event.
				StringTokenizer st = new StringTokenizer(targetName, "@");
				// targetName must have the form "name@type". Without "@", nextToken() throws
				// NoSuchElementException.
				String eventName = st.nextToken();
				String eventType = st.nextToken();
				MappedEvent selEvent = null;
				SGraphContext curGraphContext = (SGraphContext) this.currentContext;
				selEvent = curGraphContext.locateEventInNode(targetModel, eventName, eventType);
				if (selEvent != null) {
					curGraphContext.eventSelected(targetModel, selEvent);
				}
				else { // event not found
					throw new FailedOperationException();
				}
			}
			else {
				// A requested workspace missing from the group falls back to the node's default
				// workspace.
				PBasedSequence workspaceDefs = Navigator.getWorkspaceGroup(targetModel);
				if (workspaceDefs != null) {
					PBased workspace = getWorkspaceDef(workspaceDefs, requestedWorkspaceName);
					if (workspace == null) {
						workspace = Navigator.getDefaultWorkspaceDef(targetModel);
					}
					if (workspace != null) {
						this.selectWorkspace(sourceContextName, targetModel, workspace);
					}
				}
			}
		}
		else { // target model not found
			Bundle bundle = KfwBundle.getBundle();
			Frame parent = null;
			if (CNPGlobalAppContext.isURLEnabledBrowserClient()) {
				parent = WindowAdapter.getFrame(CNPAppContextMgr.getSafeApplet());
			}
			JOptionPane.showMessageDialog(parent,
														new StringBuffer().append(bundle.getString("KFWz0105a")).
																  append(bundle.getString("KFWq1003")).
																  toString(),
														bundle.getString("KFWy0100"),
														JOptionPane.ERROR_MESSAGE);
			throw new FailedOperationException();
		}
	}

	/**
	 * Switches to the specified workspace with a new property pool, pushing the
	 * previous workspace into the history.
	 * @param selectedViewName the name of the view
	 * @param selectedNode   The new selected node
	 * @param workspaceDef   The workspace definition to be opened
	 */
	public void selectWorkspace(String selectedViewName, PBasedModel selectedNode, PBased workspaceDef)
	{
		selectWorkspace(selectedViewName, selectedNode, workspaceDef, true, true);
	}

	/**
	 * This method repeates the selectWorkspace method in this class but takes a path
	 * whose last element is the selected node.
	 * @param selectedNodePath   The new selected node path
	 * @param newPropertyPool  True if a new pool need to be created. Otherwise false.
	 */
	public void selectWorkspace(String selectedViewName,
										 PBasedArray selectedNodePath,
										 PBased workspaceDef,
										 boolean newPropertyPool,
										 boolean pushHistory)
	{
		if (selectedNodePath == null) {
			throw new IllegalArgumentException("Path argument is null");
		}
		selectWorkspace(selectedViewName, (PBasedModel) selectedNodePath.back(), workspaceDef, newPropertyPool, pushHistory);
	}

	/**
	 * This method repeates the selectWorkspace method in this class but takes a path
	 * whose last element is the selected node.
	 * @param selectedNodePath   The new selected node path
	 */
	public void selectWorkspace(String selectedViewName,
										 PBasedArray selectedNodePath,
										 PBased workspaceDef)
	{
		if (selectedNodePath == null) {
			throw new IllegalArgumentException("Path argument is null");
		}
		selectWorkspace(selectedViewName, (PBasedModel) selectedNodePath.back(), workspaceDef, true, true);
	}

	/**
	 * Sets the state of all non-selected views within the navigator.
	 * @param state
	 */
	public void enableNonSelectedViews(boolean state)
	{
		if (layoutAdapter != null) {
			((TabbedAdapter) layoutAdapter).enableNonSelectedTabs(state);
		}

		// handle the navigator view list
		Context c = getCurrentContext();
		if (c != null) {
			JComboBox viewList = (JComboBox) navViewLists.get(c.getProperty("-1020"));
			if (viewList != null) {
				viewList.setEnabled(state);
			}
		}
	}

	/**
	 * Switches the display to the specified navigator view
	 * @param contextName the navigator view to be switched to
	 * @param bookmark whether the bookmarked workspace is selected on the switch
	 * @return the context switched to, or null if the server is not available
	 * @throws IllegalArgumentException if the name is null or empty
	 */
	public Context switchNavigator(String contextName, boolean bookmark)
	{
		// Returns null without changing anything while the server is unavailable. The name is
		// checked only after that.
		if (!SystemStateMgr.isServerAvailable()) {
			return null;
		}

		if ((contextName == null) || (contextName.length() == 0)) {
			throw new IllegalArgumentException();
		}

		Context curContext = this.currentContext;

		// Only stored here. The adapter switch that follows reads it and sets it back to true at
		// its end.
		this.selectToBookmarkWorkspace = bookmark;

		// Attempt to only change the adapter if needed.
		if (!((String) this.currentContext.getProperty("-1020")).equals(contextName)) {
			curContext = locateContext(contextName);

			if (curContext != null) {
				// There is a possibility that the adapter already exists in
				// the navigator desktop.
				Adapter curAdapter = (Adapter) curContext.getAdapters().nextElement();
				// The layout may already hold the adapter of a context that was located. In that
				// case it is only selected, never added twice.
				boolean adapterIsPresent = false;
				Enumeration adapters = this.layoutAdapter.getAdapters();
				if (adapters != null) {
					while (adapters.hasMoreElements()) {
						PresentationAdapter adapter = (PresentationAdapter) adapters.nextElement();

						if (adapter == curAdapter) {
							adapterIsPresent = true;
							break;
						}
					}
				}

				if (!adapterIsPresent) {
					// This is a new adapter.
					this.layoutAdapter.addAdapter(curAdapter);
					this.layoutAdapter.selectAdapter(curAdapter);
				}
				else {
					// The adapter already exists. Select it now
					this.layoutAdapter.selectAdapter(curAdapter);
				}
			}
			else {
				// The view to be activated is part of the current user's
				// assigned navigator view collection but its context is
				// not yet present.  Therefore go and get the view
				// definition and construct the view.
				PBased viewDef = locateNavigatorViewDef(contextName);
				if (viewDef != null) {
					// A view that is assigned but has no context yet gets one built from its
					// definition. An unknown name changes nothing.
					curContext = establishViewContext(viewDef);
					Adapter curAdapter = (Adapter) curContext.getAdapters().nextElement();

					// setup the initial navigator view name and tooltip for
					// the initial adapter so that it conforms to the adapter
					// property requirements
					curAdapter.putProperty("-5001", curContext.getProperty("-1020"));
					curAdapter.putProperty("-1022", curContext.getProperty("-1022"));
					curAdapter.putProperty("-1023", curContext.getProperty("-1023"));

					// display an empty adapter
					curAdapter.setModel(PBasedTree.createDummyTree(KfwBundle.getBundle().getString("KFWc0510"), "NAVIGATOR"));
					// A new context shows a one-node placeholder tree until its real model is
					// loaded.
					MutablePBased rootNode = (MutablePBased) ((PBasedTree) curAdapter.getModel()).getRootNode();
					rootNode.putProperty("-3007", new ImageIcon(ResImage.getImage("NAVIGATOR")));

					this.layoutAdapter.addAdapter(curAdapter);

					this.layoutAdapter.selectAdapter(curAdapter);
				}
			}
		}

		return curContext;
	}

	/**
	 * This method is used to switch the navigator views within a single navigator. This would typically be
	 * called when tab visibility state is altered or the view list item in the container adapter is
	 * selected.
	 */
	void switchNavigator(final PresentationAdapter targetAdapter)
	{
		Context targetContext = null;

		getCurrentWorkspace().handleSwitchWorkspace();
		//if the server is not available then exit out.

		if (!SystemStateMgr.isServerAvailable()) {
			return;
		}

		// When called on the event dispatch thread, do the switch on a separate thread.
		final boolean eventThread = SwingUtilities.isEventDispatchThread();
		// The switch can block for up to MAXWAIT while waiting on the workspace, so on the event
		// dispatch thread it is rerun on its own thread and this call returns at once.
		if (eventThread) {
			new NavigatorSwitchThread(this, targetAdapter).start();
			return;
		}

		Workspace curWorkspace = getCurrentWorkspace(); //not necessarily the one that is under the model

		// Disconnect this navigator from the current context.
		deregisterContextModelListener(this.currentContext);

		// Bookmark the current workspace selection...
		String currentContextName = (String) this.currentContext.getProperty("-1020");
		// The link contexts are read once, before the context changes, so both bookmarks below get
		// those of the view being left.
		Sequence links = getCurrentLinkContext();
		if (this.selectedModel != null) {
			MutablePBased workspace = bookmarkWorkspace(currentContextName, this.selectedModel,
																	  this.currentWorkspaceDef, links);
			if (workspace != null) {
				contextBookmarks.putProperty(currentContextName, workspace);
			}
		}

		// The old context is bookmarked under its own name before currentContext moves to the
		// target.
		this.previousContext = this.currentContext;

		targetContext = targetAdapter.getContext();
		this.currentContext = targetContext;
		syncNavigatorViewList((JComboBox) navViewLists.get(currentContext.getProperty("-1020")),targetContext);
		// Only switches that are not made by using the history buttons are pushed here.
		if ((this.currentWorkspaceDef != null) && (this.selectedModel != null) && !(navigatingByHistory)) {
			// The back entry is skipped during a history step, because selectHistory() has already
			// pushed the current workspace onto the opposite stack.
			pushHistory(bookmarkWorkspace(currentContextName, this.selectedModel,
																  this.currentWorkspaceDef, links), backHistory);
		}

		// get model if not available
		boolean contextAvailable = true;
		PBasedModel contextModel = targetContext.getModel();
		if (contextModel != null) {
			Boolean available = (Boolean) contextModel.getProperty("-1034");
			if (available != null) {
				contextAvailable = available.booleanValue();
			}
		}

		// A missing model, or one whose -1034 property is Boolean.FALSE, is restored. This
		// navigator listens for the layout to be rendered so that workspaceLayoutRendered() can
		// finish the restore.
		if ((contextModel == null) || (contextAvailable == false)) {
			getCurrentWorkspace().addWorkspaceLayoutListener(this);
			targetContext.restoreModel(0);
			// get the new model for subsequent processing
			contextModel = targetContext.getModel();
			SystemStateMgr.setObjectIsAvailable(this, true);
		}

		// Listen to model selections of the new current context
		registerContextModelListener(this.currentContext);

		// Cleared so that the next selection event in the new context differs from selectedModel
		// and pushes no second history entry for the old one.
		this.selectedModel = null;

		// Select the bookmarked workspace of the new context, or if there is none,
		// open the default workspace of its first node.
		if (selectToBookmarkWorkspace == true) {
			MutablePBased workspace = (MutablePBased) this.contextBookmarks.getProperty((String) this.currentContext.getProperty("-1020"));
			Object targetObj = targetAdapter.getSelectedObject();
			// The bookmark is used only when the adapter has no selection or the model had to be
			// restored. With no bookmark either, the first top-level node of the model is selected
			// and its default workspace opened.
			if ((targetObj == null) || !contextAvailable) {
				if (workspace != null) {
					targetObj = workspace.getProperty("-1000");
				}
				else { // The state that occurs on a workspace switch
					// Only a PBasedContainer model yields a first node. Otherwise targetObj stays
					// as it is.
					if (contextModel instanceof PBasedContainer) {
						Enumeration models = ((PBasedContainer) contextModel).elements();
						if (models.hasMoreElements()) {
							targetObj = models.nextElement();
						}
					}
					curWorkspace.setNavigator(this);
					this.selectedModel = (PBasedModel) targetObj;
					curWorkspace.propertyPool = propertyPool = createPropertyPool(this.selectedModel, (Tree) contextModel);

					// The same in-progress check as in selectWorkspace(). On failure the switch
					// state is recovered, and the rest of the switch is skipped.
					if (!CNPClientMgr.isWorkspaceSwitchInProgress(appContext)
						 && !CNPClientMgr.setWorkspaceSwitchInProgress(appContext, true)) {
						// something went wrong when we got here
						CNPClientMgr.recoverWorkspaceSwitch(appContext);
						return;
					}

					//here we seek the default workspaceDef, as this is
					// a navigator view switch
					this.currentWorkspaceDef = getDefaultWorkspaceDef(this.selectedModel);

					// Open the workspace and wait for it to complete.
					synchronized (curWorkspace) {
						// The workspace is opened under its own monitor. The thread then waits up
						// to MAXWAIT for a notify on it before going on.
						if (this.currentWorkspaceDef != null) {
							curWorkspace.openWorkspace(this.currentWorkspaceDef);
						}
						else {
							curWorkspace.openWorkspace((PBased) targetObj);
						}

						try {
							curWorkspace.wait(MAXWAIT); //wait for 10 seconds to complete the execution.
						}
						catch (InterruptedException ie) {
							; //do nothing
						}
					}
				}
			}

			if (!navigatingByHistory) {
				resetForwardHistoryStack();
			}
			this.preserveLinkContext = false;

			if (workspace != null) {
				// Check to see if this bookmark includes a link context pool
				Sequence sourceContext = (Sequence) workspace.getProperty("SOURCE_CONTEXT");
				if (sourceContext != null) {
					propertyPool = new PropertyContextPool();
					propertyPool.pushContexts(sourceContext, null, false);
					// Removed so the link contexts of this bookmark are restored only once.
					// preserveLinkContext makes the next model selection keep this pool instead of
					// resetting it.
					workspace.removeProperty("SOURCE_CONTEXT"); // Make it one shot protection.
					this.preserveLinkContext = true;
				}

				if (!CNPClientMgr.isWorkspaceSwitchInProgress(appContext) &&
						  !CNPClientMgr.setWorkspaceSwitchInProgress(appContext, true)) {
					// something went wrong when we got here
					CNPClientMgr.recoverWorkspaceSwitch(appContext);
					return;
				}

				final String _contextId = (String) this.currentContext.getProperty("-1020");
				final PBasedModel _bookMarkedModel = (PBasedModel) workspace.getProperty("-1000");
				final PBased _bookMarkedRequest = (PBased) workspace.getProperty("-2000");

				// Activate the bookmarked workspace in the AWT Event Thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run()
					{
						// pushHistory is false because the workspace being left was already
						// bookmarked and pushed above.
						selectWorkspace(_contextId, _bookMarkedModel, _bookMarkedRequest, true, false);
					}
				});
			}
			else {
				final Object _obj = targetObj;
				// No bookmark. Simple navigator view switch case.
				SwingUtilities.invokeLater(new Runnable() {
					public void run()
					{
						targetAdapter.selectObject(_obj, true);
					}
				});
			}
		}

		// Reset the bookmark workspace request. The default value is true.
		this.selectToBookmarkWorkspace = true;

		// Wakes a caller of selectWorkspace(String, String, String, String, String) that waits for
		// this switch. selectToBookmarkWorkspace goes back to its default of true first.
		synchronized (this) {
			notifyAll();
		}
	}

	/**
	 * This method locates the context of the specified navigator view
	 * or creates it if it doesn't already exist.
	 * @param navView the definition of the navigator view
	 * @return the context of the navigator view, or null if it can't be created
	 */
	Context establishViewContext(PBased navView)
	{
		// allocate the current context if necessary
		Context ctx = locateContext((String) navView.getProperty("-1020"));

		if (ctx == null) {
			// The first -5005 entry is the template for every new view context. It is deep-cloned
			// so the template itself stays unchanged.
			Sequence viewDefs = (Sequence) getProperty("-5005");
			if ((viewDefs != null) && (viewDefs.size() > 0)) {
				MutablePBased source = (MutablePBased) viewDefs.front();
				MutablePBased cSource = (MutablePBased) ObjectCloneHelper.cloneDeep(source);

				// Update the navigator view's name and tooltip
				cSource.putProperty("-1020", navView.getProperty("-1020"));
				cSource.putProperty("-1022", navView.getProperty("-1022"));
				cSource.putProperty("-1023", navView.getProperty("-1023"));

				// Build the initial parameters...
				cSource.putProperty("-20002", this.appContext.getWindowName());
				cSource.putProperty("-5003", navView.getProperty("-5003"));
				MutablePBased requestDef = (MutablePBased) cSource.getProperty("-2000");
				requestDef.putProperty("-2002", cSource.getProperty("-5003"));
				requestDef.putProperty("-2003", cSource.getProperty("-1020"));

				PropertySet optimalParms = (PropertySet) requestDef.getProperty("-2006");
				if (optimalParms == null) {
					optimalParms = new PropertySet();
					requestDef.putProperty("-2006", optimalParms);
				}
				// The request is seeded with the view's -5004 value as NODE, with -1055 set to
				// true and -1049 set to 2.
				optimalParms.putProperty("NODE", navView.getProperty("-5004"));
				optimalParms.putProperty("-1055", Boolean.TRUE);
				optimalParms.putProperty("-1049", new Integer(2));
				try {
					ctx = (Context) ObjectFactory.make(cSource);
					this.contextGroup.addContext(ctx);
				}
				catch (Exception exception) {
					// A context that cannot be made is not added, and null is returned.
					ctx = null; // Wipe the state
				}
			}
		}
		return ctx;
	}

	/**
	 * This method is used to retrieve a collection of Topologies that represent the Navigator
	 * Views.
	 *
	 * @return the retrieved topologies, or null if the request failed.
	 */
	public static Sequence getNavigatorViewDescriptions()
	{
		// reference to the request object
		PBasedRequest navViewR = null;
		Sequence topologies = null;

		try {
			navViewR = RequestFactory.makeRequest("TOPOLOGY", 0, "-1023", "");

			// '-5003' is a view qualifier
			navViewR.putConstraint("-5003", "STATEFUL");

			// Execute the request.
			navViewR.execute();
			topologies = (Sequence) navViewR.getResult();
		}
		catch (Exception navViewException) {
		}

		return topologies;
	}

	/**
	 * Called when the workspace layout has been rendered after a model restore;
	 * removes this listener and completes the restore of the current context.
	 */
	public void workspaceLayoutRendered(ListenerEvent event)
	{
		// Remove this listener.
		Workspace workspace = (Workspace) event.getSource();
		workspace.removeWorkspaceLayoutListener(this);

		currentContext.modelRestoreComplete();
	}

	/**
	 * Property pool builder. The property pool is gathered from the source node specified
	 * and all of its parent nodes, topped by the global symbols.
	 */
	public PropertyContextPool createPropertyPool(PBased source, Tree treeModel)
	{
		PropertyContextPool poolToReturn = null;
		Sequence linkContexts = getCurrentLinkContext();
		Object currentNode = null;
		SList vectorToPass = new SList();

		// check to see if the incoming source is a PBased object
		if (source != null) {
			// pushFront() puts each parent before its child, and the global symbols end up first.
			// Example: source C under B under root A gives [globals, A, B, C]. Parents that are
			// not PBased are left out, but the walk goes on through them.
			vectorToPass.pushFront(source.getProperties());
			currentNode = source;
			Object nextParent = null;
			do {
				nextParent = treeModel.getParentNode(currentNode);
				if (nextParent != null) {
					if (nextParent instanceof PBased) {
						vectorToPass.pushFront(((PBased) nextParent).getProperties());
					}
					currentNode = nextParent;
				}
			} while (nextParent != null);
			vectorToPass.pushFront(getGlobalSymbols().getProperties());

			poolToReturn = new PropertyContextPool(vectorToPass);
			// With no link contexts, the two bookmarks are pushed. getCurrentLinkContext() later
			// reads the contexts up to "kfw.EndNavigatorContext".
			if ((linkContexts == null) || (linkContexts.isEmpty())) {
				// Bookmark the two main context names
				poolToReturn.pushBookmark("kfw.EndNavigatorContext");
				poolToReturn.pushBookmark("kfw.CurrentSelection");
			}
			else {
				poolToReturn.pushContexts(linkContexts, null);
			}
		}
		else { // no source specified
			poolToReturn = new PropertyContextPool();
		}

		return poolToReturn;
	}

	/**
	 * This method is used to contruct a basic domain level symbol table.
	 * @return a symbol table PBased object with a product property of "kfw.GlobalSymbols".
	 */
	private PBased getGlobalSymbols()
	{
		// create a set that stores the values in memory
		PropertySet globals = new PropertySet();
		globals.putProperty("-1020", "kfw.GlobalSymbols");
		globals.putProperty("-1021", globals.getClass().getName());
		globals.putProperty("-1021A", "kfw.GlobalSymbols");
		// setup the currently logged in userId
		String userId = SecurityKeyMgr.getLogonSecurityKey(false).getUserId(1);
		if (userId != null) {
			globals.putProperty("-12201", userId);
		}
		return globals;
	}

	/**
	 * The method indicates whether the given context is available within the
	 * current navigator.
	 * @param contextName The name of the context to be located.
	 */
	public boolean isContextAvailable(String contextName)
	{
		return (locateContext(contextName) != null);
	}

	/**
	 * Removes the listeners of this navigator and releases its references.
	 */
	public void cleanup()
	{
		if (listener != null) {
			deregisterComponentListeners();
		}

		if (currentContext != null) {
			deregisterContextModelListener(currentContext);
		}

		if (systemStateListener != null) {
			SystemStateMgr.getManager();
			SystemStateMgr.removeStateListener(systemStateListener);
		}

		if (contextGroup != null) {
			contextGroup.cleanup();
		}

		if (historyPopup != null) {
			historyPopup.removeAll();
		}

		// Release references
		currentContext = null;
		previousContext = null;
		contextGroup = null;
		selectedModel = null;
		propertyPool = null;
		layoutAdapter = null;
		modelSelectListener = null;
		listener = null;
		backHistory = null;
		forwardHistory = null;
		contextBookmarks = null;
		historyPopup = null;
		historyListener = null;
		navViewListener = null;
		systemStateListener = null;
	}

	private boolean compareWorkspaceInfo(String otherContextName, String otherWsSet, String otherModelName, String otherWsName)
	{
		boolean equivilent = false;

		PBased currentWs = this.getCurrentWorkspaceDef();
		if (currentWs != null) {
			String contextName = (String) this.getCurrentContext().getProperty("-1020", "");
			String wsSet = (String) currentWs.getProperty("-2002",
																		currentWs.getProperty("-1021", ""));
			String modelName = (String) this.getSelectedModel().getProperty("-1020", "");
			String wsName = (String) currentWs.getProperty("-1020", "");

			equivilent = contextName.equals(otherContextName) && wsSet.equals(otherWsSet) && modelName.equals(otherModelName) && wsName.equals(otherWsName);
		}

		return equivilent;
	}

	/**
	 * Register component listeners for layout state changes.
	 */
	private void registerComponentListeners()
	{
		if (layoutAdapter != null) {
			PBasedModel layoutState = (PBasedModel) this.layoutAdapter.getState();
			if (layoutState != null) {
				this.listener = new StateListener();
				layoutState.addPBasedListener(this.listener);
			}
		}
	}

	/**
	 * Unregister change listener for layout state changes.
	 */
	private void deregisterComponentListeners()
	{
		if (layoutAdapter != null) {
			PBasedModel layoutState = (PBasedModel) this.layoutAdapter.getState();
			if ((layoutState != null) && (this.listener != null)) {
				layoutState.removePBasedListener(this.listener);
			}
			listener = null;
		}
	}

	/**
	 * Registers model selection listeners on the specified context
	 * @param newContext the context to be listened
	 */
	void registerContextModelListener(Context newContext)
	{
		if (newContext != null) {
			if (modelSelectListener != null) {
				// First, unhook the older listener
				deregisterContextModelListener(newContext);
			}

			// Hook my model select listener to the new context
			this.modelSelectListener = new NavigatorModelSelectListener();
			newContext.addModelSelectListener(modelSelectListener);
		}
	}

	/**
	 * Unregister the model selection listener from the specified context.
	 * @param oldContext the context from which the listener will be removed
	 */
	void deregisterContextModelListener(Context oldContext)
	{
		if (this.modelSelectListener != null) {
			oldContext.removeModelSelectListener(this.modelSelectListener);
			this.modelSelectListener = null;
		}
	}

	/**
	 * This method is used to contruct a Property Set based workspace bookmark. It
	 * also collects and saves the optional link context.
	 * @param contextName the name that represents the current opened view
	 * @param model the currently selected node in the current view
	 * @param wsDef the workspace definition to be saved with the current navigator
	 * @param links the optional (this can be a null) list of link contexts source context forwarded into the current workspace
	 * @return the collected information in the form of PBased object
	 */
	private MutablePBased bookmarkWorkspace(String contextName, Object model, Object wsDef, Sequence links)
	{
		MutablePBased wsBookmark = null;
		// Returns null unless the name is non-empty and both model and wsDef are present.
		if ((contextName != null) && (contextName.length() > 0)
			 && (model != null) && (wsDef != null)) {
			// The workspace def is shallow-cloned, but the model is stored by reference.
			wsBookmark = new PropertySet(7, 1.0f);
			wsBookmark.putProperty("-5001", contextName);
			wsBookmark.putProperty("-1000", model);
			wsBookmark.putProperty("-2000", ObjectCloneHelper.cloneShallow(wsDef));

			// Add the link context pool.
			if ((links != null) && (links.size() > 0)) {
				wsBookmark.putProperty("SOURCE_CONTEXT", links);
			}
		}

		return wsBookmark;
	}

	/**
	 * This method is used to contruct a Property Set based workspace bookmark. It
	 * also collects and saves the optional link context.
	 * @return the collected information in the form of PBased object
	 */
	MutablePBased bookmarkWorkspace()
	{
		return bookmarkWorkspace((String) this.currentContext.getProperty("-1020"),
										 this.selectedModel,
										 this.currentWorkspaceDef,
										 getCurrentLinkContext());
	}

	/**
	 * This method collects the current list of link contexts out of the current Property pool.
	 * @return the current list of link contexts extracted from the current Property pool, or null if there are none
	 */
	private Sequence getCurrentLinkContext()
	{
		// Null when there is no property pool.
		SList navigatorContexts = null;
		if (propertyPool != null) {
			navigatorContexts = new SList();
			propertyPool.peekContexts(navigatorContexts, "kfw.EndNavigatorContext");
		}
		// An empty result becomes null. bookmarkWorkspace() then stores no SOURCE_CONTEXT, and
		// createPropertyPool() pushes the default bookmarks.
		if ((navigatorContexts != null) && navigatorContexts.isEmpty()) {
			navigatorContexts = null;
		}
		return navigatorContexts;
	}

	/**
	 * Does stack insertion of a workspace bookmark. It also truncate
	 * the stack if necessary.
	 */
	private void pushHistory(PBased historyItem, Stack curHistory)
	{
		if (maxHistoryDepth > 0) {
			// Entries go onto the top of the stack and the oldest sit at its start. With a depth
			// of 20, the 21st push removes the entry at the start, so the size stays at 20. A
			// depth of 0 turns history off entirely, and the stacks may then be null.
			curHistory.push(historyItem);

			// Discard the oldest items..
			if (curHistory.size() > maxHistoryDepth) {
				// The stack offers only its top, so the oldest entry is removed through the
				// iterator's underlying container.
				ForwardIterator oldest = curHistory.start();
				// Remove directly from the underlying container
				((Sequence) oldest.getContainer()).remove(oldest);
			}

			// check to see if we need to reset the back or forward button
			syncHistoryActions();
		}
	}

	/**
	 * Sync the enablement of the forward and back buttons with the currency of the
	 * backHistory and forwardHistory navigator histories.
	 */
	void syncHistoryActions()
	{
		if (CNPGlobalAppContext.isURLEnabledBrowserClient()) {
			// Disable the back and forward button for URL enabled browser client.
			getCurrentWorkspace().getActionDispatcher().getAction(25).setEnabled(false);
			getCurrentWorkspace().getActionDispatcher().getAction(26).setEnabled(false);
			getCurrentWorkspace().getActionDispatcher().getAction(50).setEnabled(false);
			getCurrentWorkspace().getActionDispatcher().getAction(51).setEnabled(false);
		}
		else {
			if ((backHistory != null) && (backHistory.size() > 0)) {
				getCurrentWorkspace().getActionDispatcher().getAction(25).setEnabled(true);
				getCurrentWorkspace().getActionDispatcher().getAction(26).setEnabled(true);
			}
			else {
				getCurrentWorkspace().getActionDispatcher().getAction(25).setEnabled(false);
				getCurrentWorkspace().getActionDispatcher().getAction(26).setEnabled(false);
			}
			if ((forwardHistory != null) && (forwardHistory.size() > 0)) {
				getCurrentWorkspace().getActionDispatcher().getAction(50).setEnabled(true);
				getCurrentWorkspace().getActionDispatcher().getAction(51).setEnabled(true);
			}
			else {
				getCurrentWorkspace().getActionDispatcher().getAction(50).setEnabled(false);
				getCurrentWorkspace().getActionDispatcher().getAction(51).setEnabled(false);
			}
		}
	}

	/**
	 * Convenience method for clearing the forward history stack
	 */
	private void resetForwardHistoryStack()
	{
		if ((forwardHistory != null) && (forwardHistory.size() > 0)) {
			forwardHistory.clear();
			syncHistoryActions();
		}
	}

	/**
	 * Convenience method for clearing all of the history stacks
	 */
	private void resetHistoryStacks()
	{
		if ((forwardHistory != null) && (forwardHistory.size() > 0)) {
			forwardHistory.clear();
		}
		if ((backHistory != null) && (backHistory.size() > 0)) {
			backHistory.clear();
		}
		syncHistoryActions();
	}

	/**
	 * Locates the specified context based on the context name from the context group.
	 * @param contextName the name that represents the context to be located
	 * @return Context the context represented by the specified context name
	 */
	private Context locateContext(String contextName)
	{
		Context foundContext = null;
		// The first context whose -1020 or -1022 value matches wins. Both values must be non-null
		// on every context, since they are cast and compared directly.
		Enumeration paletteSet = contextGroup.contexts();
		if (paletteSet != null) {
			while (paletteSet.hasMoreElements()) {
				Context possible = (Context) paletteSet.nextElement();
				if (((String) possible.getProperty("-1020")).equals(contextName) ||
						  ((String) possible.getProperty("-1022")).equals(contextName)) {
					foundContext = possible;
					break;
				}
			}
		}
		return foundContext;
	}

	/**
	 * The given name can either be a view name or a context name.
	 */
	public static PBased locateNavigatorViewDef(String contextName)
	{
		// Null-safe on both names, unlike locateContext(). The first match wins.
		PBased foundViewDef = null;
		Enumeration views = ((UserManager.getCurrentUser()).getAssignedViews()).elements();
		if (views != null) {
			while (views.hasMoreElements()) {
				PBased possibleViewDef = (PBased) views.nextElement();
				String realName = (String) possibleViewDef.getProperty("-1020");
				String terseName = (String) possibleViewDef.getProperty("-1022");
				if (((realName != null) && realName.equals(contextName)) ||
						  ((terseName != null) && terseName.equals(contextName))) {
					foundViewDef = possibleViewDef;
					break;
				}
			}
		}
		return foundViewDef;
	}

	/**
	 * Helper method to populate the list of available views in the view list.
	 * @param viewList The view list to be populated.
	 * @return The number of assigned views.
	 */
	private int populateAssignedViewList(JComboBox viewList)
	{
		int viewCount = 0;
		PBased currentViewDef = null;

		// Get all the view descriptions
		Sequence navViewDescs = (UserManager.getCurrentUser()).getAssignedViews();
		viewCount = navViewDescs.size();

		// Remove the listener so we don't go switching views in a loop.
		if (navViewListener != null) {
			// The listener is removed while the list is rebuilt, so removing and adding items
			// cannot fire a view switch.
			viewList.removeItemListener(navViewListener);
		}

		// Clear out the old list.
		viewList.removeAllItems();

		Enumeration topElements = navViewDescs.elements();
		while (topElements.hasMoreElements()) {
			currentViewDef = (PBased) topElements.nextElement();
			String viewName = (String) currentViewDef.getProperty("-1022");
			String contextName = (String) currentViewDef.getProperty("-1020");
			viewList.addItem(new NavigatorViewElement(contextName, viewName));
		}

		// Add back the listener.
		if (navViewListener != null) {
			viewList.addItemListener(navViewListener);
		}
		return viewCount;
	}

	/**
	 * Populates all of the assigned view lists owned by this navigator. This is a
	 * convenience method for when all of the view lists need to be re-displayed.
	 */
	private void populateAssignedViewLists()
	{
		Enumeration viewLists = navViewLists.elements();
		while (viewLists.hasMoreElements()) {
			JComboBox curViewList = (JComboBox) viewLists.nextElement();
			populateAssignedViewList(curViewList);
		}
	}

	/**
	 * Synchronizes the specific assigned view list with the specified context.
	 */
	private void syncNavigatorViewList(JComboBox viewList, Context context)
	{
		if (viewList != null) {
			String curViewName = (String) context.getProperty("-1020");
			Sequence navViewDescs = (UserManager.getCurrentUser()).getAssignedViews();
			Enumeration topElements = navViewDescs.elements();
			// The index is the position of the view among the assigned views, and it relies on the
			// list holding them in that same order. When no view matches, the index equals the
			// item count and the selection stays unchanged.
			int foundIndex = 0;
			while (topElements.hasMoreElements()) {
				PBased currentViewDef = (PBased) topElements.nextElement();
				String contextName = (String) currentViewDef.getProperty("-1020");
				if (contextName.equals(curViewName)) {
					break;
				}
				else {
					foundIndex++;
				}
			}

			if (foundIndex < viewList.getItemCount()) {
				// The selection is set with the listener removed, so syncing the list does not
				// switch the view again.
				viewList.removeItemListener(navViewListener);
				viewList.setSelectedIndex(foundIndex);
				viewList.addItemListener(navViewListener);
			}
		}
	}

	/**
	 * Adds a system listener to handle server availability events.
	 */
	private void addSystemListener()
	{
		if (systemStateListener == null) {
			systemStateListener = new SystemStateHandler();
			SystemStateMgr.getManager();
			SystemStateMgr.addStateListener(this.systemStateListener,
														new UnaryPredicate() {
				public boolean execute(Object eventParam)
				{
					PBasedEvent evt = (PBasedEvent) eventParam;
					String eventType = (String) evt.getProperty("-15030");
					// Only events whose -15030 property equals "-902" reach the handler. Events
					// without it are ignored.
					if ((eventType == null) || !eventType.equals("-902")) {
						// Only "-902" events are handled.
						return false;
					}

					return true;
				}
			});
		}
	}

	/**
	 * Binds this navigator to the given application context.
	 */
	public boolean bindAppContext(CNPAppContext appContext)
	{
		this.appContext = appContext;
		return true;
	}

	/**
	 * Detaches this navigator from the given application context if it is the bound one.
	 */
	public boolean detachAppContext(CNPAppContext appContext)
	{
		boolean disconnected = true;
		if (appContext == this.appContext) {
			this.appContext = null;
		}
		else {
			disconnected = false;
		}
		return disconnected;
	}

	/**
	 * Nothing beyond the first binding is kept.
	 */
	public boolean updateAppContext(CNPAppContext appContext)
	{
		return true;
	}

	public CNPAppContext getAppContext()
	{
		return this.appContext;
	}

	private class NavigatorModelSelectListener implements ModelSelectListener
	{
		public void modelSelected(ModelEvent event)
		{
			String currentContextName = null;
			PBasedModel selectedModel = (PBasedModel) event.getModel();

			// Selecting the already selected node does nothing but update previousContext.
			if (selectedModel != Navigator.this.selectedModel) {
				getCurrentWorkspace().handleSwitchWorkspace();
				if (CNPClientMgr.isWorkspaceSwitchInProgress(appContext) ||
						  CNPClientMgr.setWorkspaceSwitchInProgress(appContext, true)) {
					// No back entry is pushed when nothing was selected, as right after a view
					// switch.
					if (Navigator.this.selectedModel != null) {
						// If the previous context is not null then the saved workspace should be associated with it.
						currentContextName = (previousContext == null) ?
											 (String) currentContext.getProperty("-1020") : (String) previousContext.getProperty("-1020");
						// save an entry in the back history for Back button
						pushHistory(bookmarkWorkspace(currentContextName, Navigator.this.selectedModel,
																	  Navigator.this.currentWorkspaceDef, getCurrentLinkContext()), backHistory);
					}

					// Update the selected node for the workspace
					Navigator.this.selectedModel = selectedModel;

					Workspace curWorkspace = getCurrentWorkspace();

					// Bind the new property pool to the workspace
					Navigator.this.propertyPool = createPropertyPool(Navigator.this.selectedModel,
																					 (Tree) Navigator.this.getCurrentContext().getModel());
					curWorkspace.propertyPool = Navigator.this.propertyPool;

					// Cleanup everything except for the property pool.
					curWorkspace.cleanup(false);

					// A history step keeps the forward history. Any other selection clears it.
					if (!navigatingByHistory) {
						// Remove any forward history since this selection wasn't made
						// by using the history buttons.
						resetForwardHistoryStack();
					}
					// Make sure the history actions are in sync with the histories.
					syncHistoryActions();
					navigatingByHistory = false;
					// preserveLinkContext keeps the pool once, for the selection that follows a
					// bookmark with link contexts.
					if (!preserveLinkContext) {
						curWorkspace.resetPropertyPool(layoutAdapter);
					}
					else {
						preserveLinkContext = false;
					}
					// A new selection always opens the node's default workspace.
					Navigator.this.currentWorkspaceDef = Navigator.getDefaultWorkspaceDef(Navigator.this.selectedModel);
					curWorkspace.switchWorkspace(currentWorkspaceDef, false);
				}
				else { // something out there is in the wrong state.
					CNPClientMgr.recoverWorkspaceSwitch(appContext);
					return;
				}
			}
			// From here on, bookmarks of later selections use the current context's name.
			Navigator.this.previousContext = currentContext;
		}

		/**
		 * A model was opened.
		 */
		public void modelOpened(ModelEvent event)
		{
			CNPClientMgr.openCNPWindow(Navigator.this, event);
		}
	}

	/**
	 * This class holds information for the view drop list.
	 */
	private class NavigatorViewElement
	{
		String viewId;
		String viewName;

		NavigatorViewElement(String viewId, String viewName)
		{
			this.viewId = viewId;
			this.viewName = viewName;
		}

		public String toString()
		{
			return viewName;
		}
	}

	/**
	 * This listener listens for changes in the view drop list. Selecting a
	 * different item in the drop list switches the main window to the selected
	 * view.
	 */
	private class NavigatorViewListener implements ItemListener
	{
		public void itemStateChanged(ItemEvent event)
		{
			// Only SELECTED events switch views, since a selection change also fires DESELECTED. A
			// switch requested off the event dispatch thread is moved onto it.
			if (event.getStateChange() == ItemEvent.SELECTED) {
				final NavigatorViewElement item = (NavigatorViewElement) event.getItem();
				if (!SwingUtilities.isEventDispatchThread()) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run()
						{
							switchNavigator(item.viewId, true);
						}
					});
				}
				else {
					switchNavigator(item.viewId, true);
				}
			}
		}
	}

	/**
	 * Listens to the state of the layout adapter. When an adapter is added or
	 * changed in the layout, the navigator switches to it.
	 */
	private class StateListener implements PBasedModel.Listener
	{
		/**
		 * A property has been added. Switch the view to reflect this change.
		 */
		public void propertyAdded(PBasedEvent event)
		{
			this.switchNavigator(event);
		}

		public void propertyRemoved(PBasedEvent event)
		{
		}

		/**
		 * A property has been changed. Switch the view to reflect this change.
		 */
		public void propertyChanged(PBasedEvent event)
		{
			this.switchNavigator(event);
		}

		/**
		 * Marks the UI busy, disables the non-selected views and switches the
		 * navigator to the adapter held by the event's source.
		 */
		private void switchNavigator(PBasedEvent event)
		{
			if (event != null) {
				// Change the UI state so that the user cannot manipulate the
				// workspace until the switch has been fully completed.
				UIFeedbackMgr.setForegroundBusy(((Component) layoutAdapter.getComponent()),
														  true, false, false);
				enableNonSelectedViews(false);
				PBasedModel state = (PBasedModel) event.getSource();
				// The state's -4301 property holds the adapter to switch to. Other views are
				// disabled and the UI marked busy before the switch starts.
				PresentationAdapter adapter = (PresentationAdapter) state.getProperty("-4301");
				Navigator.this.switchNavigator(adapter);
			}
		}
	}

	/**
	 * This class implements the selection semantics of the workspace
	 * history drop list. It needs a pop stack an push Stack.
	 */
	private class HistorySelectionListener implements ActionListener
	{
		/**
		 * Drop list item selected. Do the necessary switches.
		 * @param	event	The event parmaeter
		 */
		public void actionPerformed(ActionEvent event)
		{
			historyPopup.removeAll();
			HistoryPopupItem item = (HistoryPopupItem) event.getSource();
			// The index was fixed when the popup was filled. It is checked against the current
			// size so that an item for an entry no longer on the stack does nothing.
			if (item.itemIndex < item.popStack.size()) {
				// Push the current workspace
				pushHistory(bookmarkWorkspace(), item.pushStack);

				// move the entries above the selected one from the pop stack
				// to the push stack.
				int numItemsToMove = item.popStack.size() - (item.itemIndex + 1);
				// The entries above the selected one move over one by one, top first. Example:
				// with 5 entries and itemIndex 2, 5 - (2 + 1) = 2 entries move, so the selected
				// entry becomes the top and selectHistory() pops it. The cast to DList holds only
				// while the stack is built over a DList, as the stacks made in initialize() and
				// removeFromHistory() are.
				DList targetList = (DList) ((ForwardIterator) item.popStack.elements()).getContainer();
				while (numItemsToMove > 0) {
					item.pushStack.push(targetList.popBack());
					numItemsToMove--;
				}

				// reset the local bookmarks from this historical version.
				PBased workspaceBookmark = (PBased) item.popStack.top();
				// When the entry belongs to another view, it is stored as that view's bookmark.
				// The view switch started by selectHistory() then opens this workspace instead of
				// the view's older bookmark.
				String navigatorName = (String) workspaceBookmark.getProperty("-5001");
				if (!navigatorName.equals(currentContext.getProperty("-1020"))) {
					contextBookmarks.putProperty(navigatorName, workspaceBookmark);
				}

				//pop workspaceBookmark off of the stack list
				selectHistory(item.popStack, null);
			}
		}
	}

	/**
	 * This class constructs drop list items for the workspace history
	 * drop list.
	 */
	private static class HistoryPopupItem extends JMenuItem
	{
		// Index of this item in the stack.
		int itemIndex;
		/**
		 * Selecting the item pops from popStack and pushes onto pushStack.
		 */
		Stack popStack;
		Stack pushStack;
		private final Navigator owner;

		/**
		 * The <code>HistoryPopupItem</code>
		 *
		 * @param	label	The item label.
		 * @param	index	The index of this item in the stack.
		 * @param	pop	The stack (->source) that this history item is on. Selection will pop from this stack.
		 * @param	push	The stack (->desination) that this history item is to be added to. Selection will push into the stack.
		 */
		public HistoryPopupItem(Navigator owner, String label, int index, Stack pop, Stack push, ActionListener listener)
		{
			// set the MenuItem's text and the icon
			super(label, workspaceIcon);
			this.owner = owner;
			addActionListener(listener);
			// Index from the bottom of popStack: 0 is the oldest entry and size - 1 the top.
			itemIndex = index;
			popStack = pop;
			pushStack = push;
		}
	}

	/**
	 * cnp.history.depth sets the depth. A negative value falls back to 20, 0 turns history off,
	 * and text that is not a number leaves it at 20. In the URL enabled browser client the depth
	 * is always 0.
	 */
	static
	{
		if (!CNPGlobalAppContext.isURLEnabledBrowserClient()) {
			maxHistoryDepth = DEFAULT_HISTORY_DEPTH;
			String historyDepth = CNPGlobalAppContext.getProperty("cnp.history.depth");
			if (historyDepth != null) {
				try {
					int histDepth = new Integer(historyDepth).intValue();
					if (histDepth < 0) {
						maxHistoryDepth = DEFAULT_HISTORY_DEPTH;
					}
					else {
						maxHistoryDepth = histDepth;
					}
				}
				catch (NumberFormatException nfe) {
					// We just eat this one.
				}
			}
		}
		else {
			// Disable the history.
			maxHistoryDepth = 0;
		}
	}

	/**
	 * Each navigator is owned by exactly one context.
	 */
	private transient CNPAppContext appContext = null;
	// Navigator view list

	private transient ItemListener navViewListener;
	private transient HashMap navViewLists; // Table of navigator views
	// Contexts of this navigator
	private transient Context currentContext;
	private transient Context previousContext;
	private transient ContextGroup contextGroup;
	private transient PBasedModel selectedModel;
	// Current workspace def.
	private transient PBased currentWorkspaceDef;
	// Property context pool associated with the current navigator
	private transient PropertyContextPool propertyPool;
	// The layout adapter for this navigator. A navigator can have only one.
	private transient PresentationAdapter layoutAdapter;

	private transient ActionAdapter editNavigatorViewsAction;

	// Model selection listener
	private transient NavigatorModelSelectListener modelSelectListener = null;
	// Used to sync the physical and logical layouts
	private transient PBasedModel.Listener listener;
	// History stacks.
	private transient Stack backHistory;
	private transient Stack forwardHistory;
	// Set of context bookmarks
	private transient PropertySet contextBookmarks;
	/**
	 * True only during a history step. It stops the forward history from being cleared and extra
	 * back entries from being pushed.
	 */
	private transient boolean navigatingByHistory;
	// Link context saved state flag
	private transient boolean preserveLinkContext;
	// Select to bookmarked workspace
	private transient boolean selectToBookmarkWorkspace = true;

	// Workspace drop list popup menu
	private transient ScrollablePopupMenu historyPopup;
	// Workspace drop list selection listener
	private transient HistorySelectionListener historyListener;

	// The state listener to be added to the listeners of the system state
	private transient PBasedModel.Listener systemStateListener;

	/**
	 * Timeout for Object.wait in milliseconds: 10 * 1000 = 10000 ms, that is 10 seconds.
	 */
	static final long MAXWAIT = 10 * 1000; //10 seconds only...

	static Unit unit = null;

	static Unit unit2 = null;

	//  Class to handle System State messages; the navigator reacts to changes
	//  of the server availability.
	class SystemStateHandler implements PBasedModel.Listener
	{
		private SystemStateHandler()
		{
		}

		public void propertyAdded(PBasedEvent event)
		{
			//nothing done here...
		}

		public void propertyRemoved(PBasedEvent event)
		{
			//nothing done here...
		}

		/**
		 * When the server availability changes, handle it on a separate thread.
		 */
		public void propertyChanged(PBasedEvent event)
		{
			if (event != null) {
				new ServerAvailabilityThread(Navigator.this).start();
			}
		} //end of method

	}

	final void handleServerAvailability(boolean serverAvailable)
	{
		// Get the adapter so that we can change its state later.
		PresentationAdapter curAdapter =
			(PresentationAdapter) getCurrentContext().getAdapters().nextElement();

		// The state is read from SystemStateMgr. When back online, the current view is switched
		// again with its bookmark, and the histories are cleared.
		if (SystemStateMgr.isServerAvailable()) {
			//  Server is back online; reload the workspace.
			selectToBookmarkWorkspace = true;
			//  Since this workspace is reloading due to a server reconnect
			// event, flag the reconnect.
			CNPClientMgr.setServerReconnectInProgress(true);
			//simulate the active workspace for this navigator...
			switchNavigator(curAdapter);
			// Clear out the workspace history stacks since they may not be valid.
			resetHistoryStacks();

			((Component) layoutAdapter.getComponent()).setEnabled(true);
			if (editNavigatorViewsAction != null) {
				editNavigatorViewsAction.setEnabled(true);
			}

		}
		else {
			//  disable the active workspace.
			Workspace curWorkspace = getCurrentWorkspace();
			if (curWorkspace != null) {
				curWorkspace.setWorkspaceChanged(false);
			}
			// Reset the workspace operation in progress flag
			CNPClientMgr.setWorkspaceSwitchInProgress(appContext, false);

			// Clear out the navigator data that may or may not be valid
			resetHistoryStacks();
			// While offline, the selection and all view bookmarks are dropped and the layout is
			// disabled against input.
			this.selectedModel = null;
			this.contextBookmarks = new PropertySet();

			//disable the layout component to keep from any input into the workspace..
			((Component) layoutAdapter.getComponent()).setEnabled(false);
			if (editNavigatorViewsAction != null) {
				editNavigatorViewsAction.setEnabled(false);
			}
			SystemStateMgr.setObjectIsAvailable(this, false);
			curAdapter.repaintComponent();
		}
	}

}
