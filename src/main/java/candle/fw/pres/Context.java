package candle.fw.pres;

import candle.fw.model.FactoryBased;
import candle.fw.model.InvalidObjException;
import candle.fw.model.ModelEvent;
import candle.fw.model.ModelSelectListener;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectCloneHelper;
import candle.fw.model.ObjectFactory;
import candle.fw.model.Operation;
import candle.fw.model.OperationException;
import candle.fw.model.OperationObserver;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.SystemStateMgr;
import candle.fw.util.AppContextBindable;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPAppContextMgr;
import candle.kjr.util.Typed;

import com.objectspace.jgl.UnaryPredicate;

import java.awt.Component;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds one model, the request that loads it and the adapters that show it.
 * Its definition ("-1020" name, "-1021" class, "-1022"/"-1023" name and
 * description, "-2000" the definition of the model request, "-1026" the
 * definitions of its adapters, "-20002" the name of its window) is kept in its
 * properties. Selecting a model of the context is told to its model select listeners.
 */
public class Context extends PBasedModel implements FactoryBased, Typed, AppContextBindable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Shared by every context and guarded by the Context.class lock in generateNewAdapterID.
	 */
	private static long lastAdapterID = 0;

	private transient CNPAppContext appContext;
	private transient ContextGroup contextGroup;
	private transient PBasedModel model;
	private transient PBasedRequest modelRequest;
	/**
	 * If a context is read back by serialization, these transient fields are null, because field
	 * initializers do not run then.
	 */
	private transient Vector adapters = new Vector();
	private transient Vector selectListeners = new Vector();
	private transient AdapterDispatcher adapterDispatcher = new AdapterDispatcher();
	private transient Object contextLock = new Object();
	private transient boolean restoreInProgress;
	/**
	 * Null means no realization round is open, and votes are then ignored.
	 */
	private transient Vector realizedVotes;
	private transient int expectedRealizedVotes;
	private transient PBasedModel.Listener stateListener;

/**
 * Ends the restore of the model when its request completes.
 */
	private class RestoreObserver implements OperationObserver
	{
		public void operationCompleted(Operation operation)
		{
			// All three outcomes detach the observer first and then end the restore; a cancel
			// counts as a failure.
			operation.removeOperationObserver();
			modelRestored((PBasedRequest) operation, true);
		}

		public void operationFailed(Operation operation)
		{
			operation.removeOperationObserver();
			modelRestored((PBasedRequest) operation, false);
		}

		public void operationCanceled(Operation operation)
		{
			operation.removeOperationObserver();
			modelRestored((PBasedRequest) operation, false);
		}
	}

	public Context()
	{
		super();
	}

/**
 * @param group the group the context joins.
 */
	public Context(ContextGroup group)
	{
		this();
		setContextGroup(group);
	}

/**
 * @param adapter the first adapter of the context.
 */
	public Context(ContextGroup group, Adapter adapter)
	{
		this(group);
		if (adapter != null)
			addAdapter(adapter);
	}

/**
 * Takes the definition: binds the context to its window ("-20002"), makes its
 * model request and its adapters ("-1026", each made by ObjectFactory, its
 * component built from its state), and listens to the server's availability.
 * @return this context.
 */
	public Object initialize(MutablePBased definition) throws InvalidObjException
	{
		setProperties(definition.getProperties());
		String windowName = (String) getProperty("-20002");
		CNPAppContext window = (windowName == null) ? null : CNPAppContextMgr.getAppContext(windowName);
		// A context that is already bound keeps its window.
		if (appContext == null && window != null)
			window.bindObject(this);
		// Cleans up the request this one replaces when initialize runs again; the new request is
		// null if there is no "-2000".
		setModelRequest(createModelRequest(), true);
		PBasedList adapterDefs = (PBasedList) getProperty("-1026");
		if (adapterDefs != null)
		{
			Enumeration e = adapterDefs.elements();
			while (e.hasMoreElements())
			{
				MutablePBased adapterDef = (MutablePBased) e.nextElement();
				// Writes the window name into each adapter definition's "-1029" header, creating
				// the header if needed. This changes the definition that was passed in.
				if (windowName != null)
				{
					MutablePBased header = (MutablePBased) adapterDef.getProperty("-1029");
					if (header == null)
						adapterDef.putProperty("-1029", header = new PropertySet());
					header.putProperty("-20002", windowName);
				}
				Adapter adapter;
				try
				{
					adapter = (Adapter) ObjectFactory.make(adapterDef);
				}
				catch (ReflectiveOperationException ex)
				{
					// Adapters made before the failing one stay added.
					throw new InvalidObjException(adapterDef);
				}
				addAdapter(adapter);
				// addAdapter sets the adapter's context only if it has none, and setContext then
				// sets it regardless.
				adapter.setContext(this);
				if (adapter instanceof PresentationAdapter)
				{
					((PresentationAdapter) adapter).updateComponentFromState();
					((PresentationAdapter) adapter).registerComponentListeners();
				}
			}
		}
		// Guards against registering a second listener when initialize runs again.
		if (stateListener == null)
		{
			stateListener = new PBasedModel.Listener()
			{
				public void propertyAdded(PBasedEvent event)
				{
					handleServerAvailability(SystemStateMgr.isServerAvailable());
				}

				public void propertyChanged(PBasedEvent event)
				{
					handleServerAvailability(SystemStateMgr.isServerAvailable());
				}

				public void propertyRemoved(PBasedEvent event)
				{
					handleServerAvailability(SystemStateMgr.isServerAvailable());
				}
			};
			// Only events whose "-15030" is "-902" reach the listener, and every callback re-reads
			// availability instead of using the event.
			SystemStateMgr.addStateListener(stateListener, new UnaryPredicate()
			{
				public boolean execute(Object event)
				{
					return "-902".equals(((PBasedEvent) event).getProperty("-15030"));
				}
			});
		}
		return this;
	}

/**
 * @return the type alias ("-1021A") if the context has one, else its class name.
 */
	public String getType()
	{
		return (String) getProperty("-1021A", getClass().getName());
	}

	public boolean bindAppContext(CNPAppContext appContext)
	{
		this.appContext = appContext;
		// Adapters that already have a window keep it.
		for (Enumeration e = getAdapters(); e.hasMoreElements();)
		{
			Adapter adapter = (Adapter) e.nextElement();
			if (adapter.appContext == null)
				adapter.appContext = appContext;
		}
		return true;
	}

	public boolean detachAppContext(CNPAppContext appContext)
	{
		// Detaching only works for the window the context is bound to.
		if (appContext != this.appContext)
			return false;
		this.appContext = null;
		return true;
	}

	public CNPAppContext getAppContext()
	{
		return appContext;
	}

	public ContextGroup getContextGroup()
	{
		return contextGroup;
	}

/**
 * Makes the context a member of the group.
 */
	public void setContextGroup(ContextGroup group)
	{
		// Returning early for the same group keeps addContext from being called again.
		if (group == contextGroup)
			return;
		contextGroup = group;
		if (group != null)
			group.addContext(this);
	}

/**
 * @return the object that the context's model changes are synchronized on.
 */
	public Object getContextLock()
	{
		return contextLock;
	}

	public PBasedModel getModel()
	{
		return model;
	}

/**
 * Takes a new model and hands it to the adapters, each voting to refresh and activate itself.
 */
	public void setModel(PBasedModel model)
	{
		this.model = model;
		for (Enumeration e = getAdapters(); e.hasMoreElements();)
		{
			Adapter adapter = (Adapter) e.nextElement();
			adapter.setModel(model);
			adapter.votedRefreshAndActivate();
		}
	}

	public PBasedRequest getModelRequest()
	{
		return modelRequest;
	}

/**
 * @param cleanup true to clean up the request that the new one replaces.
 */
	public void setModelRequest(PBasedRequest request, boolean cleanup)
	{
		// Passing the current request with cleanup=true does not clean it up.
		if (cleanup && modelRequest != null && modelRequest != request)
			modelRequest.cleanup();
		modelRequest = request;
	}

/**
 * @return the request made from the definition "-2000", or null if there is none.
 */
	protected PBasedRequest createModelRequest() throws InvalidObjException
	{
		MutablePBased definition = (MutablePBased) getProperty("-2000");
		return (definition == null) ? null : (PBasedRequest) new PBasedRequest().initialize(definition);
	}

/**
 * @return the auto refresh interval of the model request ("-2021", seconds), 0 if none.
 */
	public long getModelRequestInterval()
	{
		Number interval = (modelRequest == null) ? null : (Number) modelRequest.getProperty("-2021");
		return (interval == null) ? 0 : interval.longValue();
	}

/**
 * @return the number of requests a restore of the model makes.
 */
	public int getCountableRequestsCount(PBased extentList)
	{
		// A restore counts as one request whether it uses the request or the extents; it counts as
		// 0 only when both are missing.
		return (modelRequest != null || extentList != null) ? 1 : 0;
	}

	protected boolean canModelBeRestored()
	{
		return !restoreInProgress;
	}

/**
 * Loads the model again through the model request.
 * @param mode 0 to load it in this thread, 1 in another one.
 */
	public void restoreModel(int mode)
	{
		// With no request nothing happens: no busy state, no group call, no votes. The pool
		// overload does call modelRestored in this case.
		if (modelRequest == null)
			return;
		// Only this overload resets the request before running it.
		modelRequest.reset();
		restoreModel(modelRequest, mode);
	}

/**
 * Loads the model again, the constraints of the request definition that hold
 * $symbols$ evaluated in the property pool.
 */
	public void restoreModel(PropertyContextPool pool, int mode)
	{
		if (modelRequest == null)
		{
			// Ends the restore as completed with a null request, so the group and the realization
			// votes are still reached.
			modelRestored(null, true);
			return;
		}
		MutablePBased definition = (MutablePBased) getProperty("-2000");
		PropertySet constraints = (definition == null) ? null : (PropertySet) definition.getProperty("-2006");
		if (constraints != null && pool != null)
		{
			Enumeration e = constraints.propertyElements();
			while (e.hasMoreElements())
			{
				PropertyElement element = (PropertyElement) e.nextElement();
				// Only String values containing '$' are evaluated. A null result or a
				// ParseException leaves the request's constraint unchanged.
				if (element.getValue() instanceof String && ((String) element.getValue()).indexOf('$') >= 0)
				{
					try
					{
						Object value = pool.evaluate((String) element.getValue());
						if (value != null)
							modelRequest.putConstraint(element.getName(), value);
					}
					catch (ParseException ex)
					{
						// the constraint keeps its text
					}
				}
			}
		}
		restoreModel(modelRequest, mode);
	}

/**
 * Loads the model of a context without a request of its own: one is made for
 * it from its definition, if it can be.
 * @param extentList the extents the model is restored for.
 */
	public void restoreModel(PBased extentList, PropertyContextPool pool, int mode)
	{
		if (modelRequest == null)
		{
			try
			{
				// If creating the request fails or yields null, the request stays null and the
				// next call ends the restore without loading.
				setModelRequest(createModelRequest(), true);
			}
			catch (InvalidObjException ex)
			{
				// nothing to load
			}
		}
		restoreModel(pool, mode);
	}

/**
 * Executes the request and takes its result as the model.
 * @param mode 0 to execute it in this thread, 1 in another one.
 */
	public void restoreModel(PBasedRequest request, int mode)
	{
		// Set before executing so that canModelBeRestored and adapterActivated do not start a
		// second restore meanwhile.
		restoreInProgress = true;
		setUIBusy(true, false);
		try
		{
			// Any mode other than 0 runs asynchronously, always with 1.
			if (mode == 0)
			{
				request.execute();
				modelRestored(request, true);
			}
			else
				request.execute(new RestoreObserver(), 1);
		}
		catch (Exception ex)
		{
			modelRestored(request, false);
		}
	}

/**
 * Ends a restore: the result of the request becomes the model (else the
 * adapters vote to refresh and activate themselves as they are), the group is
 * told, and the adapters vote the context realized.
 */
	private void modelRestored(PBasedRequest request, boolean completed)
	{
		// Cleared first so a restore can start again from the group's callbacks.
		restoreInProgress = false;
		// A completed request whose result is not a PBasedModel leaves the old model, and the
		// adapters just refresh.
		if (completed && request != null && request.getResult() instanceof PBasedModel)
			setModel((PBasedModel) request.getResult());
		else
			for (Enumeration e = getAdapters(); e.hasMoreElements();)
				((Adapter) e.nextElement()).votedRefreshAndActivate();
		// Without a group the busy state ends here. With one, it ends when modelRestoreComplete is
		// called. The request may be null.
		if (contextGroup == null)
			setUIBusy(false, false);
		else if (completed)
			contextGroup.operationCompleted(request);
		else
			contextGroup.operationFailed(request);
		// Has an effect only when initializeExpectedVoteCountForRealization has opened a round.
		for (Enumeration e = getAdapters(); e.hasMoreElements();)
			voteContextRealized((Adapter) e.nextElement());
	}

/**
 * Tells that the restore of the model, and the layout of the workspace shown
 * for it, are complete.
 */
	public void modelRestoreComplete()
	{
		setUIBusy(false, false);
	}

	public void cancelRequest()
	{
		// Only a restore that is still running is canceled.
		if (modelRequest == null || !restoreInProgress)
			return;
		try
		{
			modelRequest.cancel();
		}
		catch (OperationException ex)
		{
			// the request ends anyway
		}
	}

/**
 * Shows or clears the busy state of the adapters' components.
 * @param foreground true for the foreground busy state (input blocked), false for the background one.
 */
	public void setUIBusy(boolean busy, boolean foreground)
	{
		for (Enumeration e = getAdapters(); e.hasMoreElements();)
		{
			Object component = ((Adapter) e.nextElement()).getComponent();
			// Components that are not AWT Components get no busy feedback.
			if (!(component instanceof Component))
				continue;
			if (foreground)
				UIFeedbackMgr.setForegroundBusy((Component) component, busy);
			else
				UIFeedbackMgr.setBackgroundBusy((Component) component, busy);
		}
	}

/**
 * The server was lost or is back: when it is lost the outstanding request is
 * canceled and the model marked unavailable ("-1034").
 */
	protected void handleServerAvailability(boolean available)
	{
		// Getting the server back changes nothing here.
		if (available)
			return;
		cancelRequest();
		if (model != null)
			model.putProperty("-1034", Boolean.FALSE);
	}

/**
 * Expects a vote from each adapter before the context is realized.
 */
	public synchronized void initializeExpectedVoteCountForRealization()
	{
		realizedVotes = new Vector();
		expectedRealizedVotes = adapters.size();
		// With no adapters no vote would ever come, so the group is voted at once.
		if (expectedRealizedVotes == 0 && contextGroup != null)
		{
			realizedVotes = null;
			contextGroup.voteContextGroupRealized(this);
		}
	}

/**
 * An adapter votes the context realized: when all have, the context votes its group realized.
 */
	public void voteContextRealized(Adapter adapter)
	{
		synchronized (this)
		{
			// The round is closed under the lock so the group gets one vote per round. Duplicate
			// votes from an adapter are ignored. With 3 adapters, the third distinct vote closes
			// the round.
			if (realizedVotes == null || realizedVotes.contains(adapter))
				return;
			realizedVotes.addElement(adapter);
			// Adapters added after the round opened do not raise the expected count.
			if (realizedVotes.size() < expectedRealizedVotes)
				return;
			realizedVotes = null;
		}
		if (contextGroup != null)
			contextGroup.voteContextGroupRealized(this);
	}

	public void addModelSelectListener(ModelSelectListener listener)
	{
		if (!selectListeners.contains(listener))
			selectListeners.addElement(listener);
	}

	public void removeModelSelectListener(ModelSelectListener listener)
	{
		selectListeners.removeElement(listener);
	}

/**
 * Selects a model in the adapters and tells the model select listeners.
 * @param model a model, or a PBasedArray of the properties of the nodes of a
 *        path in the context's tree.
 */
	public void selectModel(Object model)
	{
		// The path resolves to its last node. A path that is not found gives null, and then
		// nothing is selected.
		if (model instanceof PBasedArray && this.model instanceof PBasedTree)
		{
			Object[] path = ((PBasedTree) this.model).getPathForPropertyPath((PBasedArray) model);
			model = (path == null) ? null : path[path.length - 1];
		}
		if (!(model instanceof PBased))
			return;
		for (Enumeration e = getAdapters(); e.hasMoreElements();)
			((Adapter) e.nextElement()).selectObject(model, false);
		ModelEvent event = new ModelEvent(this, (PBased) model);
		// Listeners work on a copy, so they can add or remove listeners while being told.
		Vector targets = (Vector) selectListeners.clone();
		for (int i = 0; i < targets.size(); i++)
			((ModelSelectListener) targets.elementAt(i)).modelSelected(event);
	}

/**
 * Tells the model select listeners that a model is opened.
 */
	public void openModel(PBased model)
	{
		ModelEvent event = new ModelEvent(this, model);
		Vector targets = (Vector) selectListeners.clone();
		for (int i = 0; i < targets.size(); i++)
			((ModelSelectListener) targets.elementAt(i)).modelOpened(event);
	}

	public Enumeration getAdapters()
	{
		return adapters.elements();
	}

	public int getAdapterListSize()
	{
		return adapters.size();
	}

	public Adapter getAdapter(int index)
	{
		// Vector.elementAt throws ArrayIndexOutOfBoundsException for an index out of range.
		return (Adapter) adapters.elementAt(index);
	}

/**
 * @return the adapters of the class.
 */
	public Enumeration findAdapters(String className)
	{
		Vector found = new Vector();
		for (Enumeration e = getAdapters(); e.hasMoreElements();)
		{
			Object adapter = e.nextElement();
			// Matches the exact class name only, so subclasses are not found.
			if (adapter.getClass().getName().equals(className))
				found.addElement(adapter);
		}
		return found.elements();
	}

/**
 * @return the first adapter of the class (an AdapterType's adapter type), or null.
 */
	public Adapter findDefaultAdapter(String type)
	{
		Enumeration e = findAdapters(type);
		return e.hasMoreElements() ? (Adapter) e.nextElement() : null;
	}

/**
 * Adds an adapter, which shows the context's model, and tells the lifecycle listeners.
 */
	public void addAdapter(Adapter adapter)
	{
		// A duplicate is ignored and no lifecycle event is sent.
		if (adapters.contains(adapter))
			return;
		adapters.addElement(adapter);
		if (adapter.context == null)
			adapter.context = this;
		// The adapter's own window is kept, and a context without one adopts it.
		if (adapter.appContext == null)
			adapter.appContext = appContext;
		else if (appContext == null)
			appContext = adapter.appContext;
		// An adapter that already has a model keeps it.
		if (model != null && adapter.getModel() == null)
			adapter.setModel(model);
		adapterDispatcher.adapterCreated(new AdapterEvent(this, adapter));
	}

	public void removeAdapter(Adapter adapter)
	{
		if (adapters.removeElement(adapter))
			adapterDispatcher.adapterDestroyed(new AdapterEvent(this, adapter));
	}

	public void addAdapterLifecycleListener(AdapterLifecycleListener listener)
	{
		adapterDispatcher.addListener(listener);
	}

	public void removeAdapterLifecycleListener(AdapterLifecycleListener listener)
	{
		adapterDispatcher.removeListener(listener);
	}

/**
 * An adapter is shown: it gets the model, or, in a workspace's group and
 * outside of a workspace switch, the model is restored for it.
 */
	public void adapterActivated(Adapter adapter)
	{
		if (model != null)
		{
			if (adapter.getModel() != model)
			{
				adapter.setModel(model);
				adapter.updateComponentFromModel();
			}
		}
		else if (contextGroup != null && modelRequest != null && !restoreInProgress
			&& !CNPClientMgr.isWorkspaceSwitchInProgress(appContext))
			contextGroup.restoreModel(this,
				(adapter.getWorkspace() == null) ? null : adapter.getWorkspace().getPropertyPool(), 1);
	}

/**
 * An adapter is hidden: once none is shown, the outstanding request is canceled.
 */
	public void adapterDeactivated(Adapter adapter)
	{
		// If any adapter, including this one, is still active, nothing is canceled.
		for (Enumeration e = getAdapters(); e.hasMoreElements();)
			if (((Adapter) e.nextElement()).isActive())
				return;
		cancelRequest();
	}

/**
 * @return true if the adapter can share this context: its model needs no
 *         request, or the same request as the context's.
 */
	public boolean isAdapterOkForDrop(Adapter adapter)
	{
		if (!(adapter instanceof PresentationAdapter))
			return false;
		try
		{
			// The request is made only to be compared, and is cleaned up afterwards.
			PBasedRequest request = ((PresentationAdapter) adapter).createModelRequest();
			if (request == null)
				return true;
			// Object ids are compared as text, so a Long 5 matches "5", and two null ids match.
			boolean same = modelRequest != null && request.getRequestType().equals(modelRequest.getRequestType())
				&& String.valueOf(request.getObjectID()).equals(String.valueOf(modelRequest.getObjectID()));
			request.cleanup();
			return same;
		}
		catch (InvalidObjException ex)
		{
			return false;
		}
	}

/**
 * @return a name for the adapter ("-1022" or its resource group's text),
 *         numbered to differ from the names of the context's other adapters.
 */
	public String generateNewAdapterName(Adapter adapter)
	{
		String base = (String) adapter.getProperty("-1022");
		if (base == null && adapter.getResourceGroup() != null)
			base = adapter.getResourceGroup().getText();
		if (base == null)
			base = adapter.getType();
		String name = base;
		// Numbering starts at 2, for example "Report", then "Report (2)", then "Report (3)". Only
		// the other adapters' "-1022" values are compared.
		for (int n = 2; hasAdapterNamed(name, adapter); n++)
			name = base + " (" + n + ")";
		return name;
	}

	private boolean hasAdapterNamed(String name, Adapter except)
	{
		for (Enumeration e = getAdapters(); e.hasMoreElements();)
		{
			Adapter adapter = (Adapter) e.nextElement();
			if (adapter != except && name.equals(adapter.getProperty("-1022")))
				return true;
		}
		return false;
	}

/**
 * @return a new adapter id (a Long) that no adapter of this client has.
 */
	public Object generateNewAdapterID(Adapter adapter)
	{
		synchronized (Context.class)
		{
			// Ids keep rising even within one millisecond. For example, a last id of 1000 at time
			// 1000 gives 1001, and time 5000 gives 5000.
			lastAdapterID = Math.max(lastAdapterID + 1, System.currentTimeMillis());
			return new Long(lastAdapterID);
		}
	}

/**
 * @return the definition of the context to save: its properties, the
 *         specification of its request ("-2000") and its adapters' ("-1026").
 */
	public Object saveContext()
	{
		PropertySet definition = (PropertySet) getProperties();
		if (modelRequest != null)
		{
			PropertySet requestDef = modelRequest.getRequestSpecification();
			requestDef.putProperty("-1021", modelRequest.getClass().getName());
			definition.putProperty("-2000", requestDef);
		}
		PBasedList adapterDefs = new PBasedList();
		for (Enumeration e = getAdapters(); e.hasMoreElements();)
			adapterDefs.add(((Adapter) e.nextElement()).getProperties());
		definition.putProperty("-1026", adapterDefs);
		return definition;
	}

/**
 * @return a new context of this class made from the saved definition of this one, with new adapters.
 */
	public Object cloneDeep() throws CloneNotSupportedException
	{
		try
		{
			Context clone = (Context) ObjectFactory.make(getClass().getName());
			// Deep-cloned because initialize writes window names into the adapter definitions,
			// which would otherwise change this context's saved properties.
			return clone.initialize((MutablePBased) ObjectCloneHelper.cloneDeep(saveContext()));
		}
		catch (Exception ex)
		{
			throw new CloneNotSupportedException(getClass().getName());
		}
	}

/**
 * Clears the model, the request and the adapters; the adapters themselves are not ended.
 */
	public void reset()
	{
		if (modelRequest != null)
			modelRequest.cleanup();
		// A running request is not canceled here; cleanup cancels it before calling reset.
		modelRequest = null;
		model = null;
		// No adapterDestroyed events are sent.
		adapters.removeAllElements();
	}

	public void cleanup()
	{
		// Stops the server-availability callbacks before the request is canceled and cleared.
		if (stateListener != null)
			SystemStateMgr.removeStateListener(stateListener);
		stateListener = null;
		// Must come before reset, because reset nulls the request that cancelRequest needs.
		cancelRequest();
		reset();
		selectListeners.removeAllElements();
		adapterDispatcher.removeAllListeners();
		if (appContext != null)
			appContext.detachObject(this);
	}
}
