package candle.fw.pres;

import candle.fw.model.FactoryBased;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPAppContextMgr;
import candle.kjr.util.Typed;

import java.util.Enumeration;

/**
 * A view of a model: a node of a workspace's or navigator's layout. Its
 * properties are its definition ("-1020" id, "-1021" class, "-1022" name,
 * "-1023" tool tip, "-3000" icon, "-1031" resource group) and its state, the
 * PBasedModel under "-1029" that is saved with the workspace. It shows the
 * model of its context; the context hands the model to it and counts it active
 * while it is shown.
 */
public abstract class Adapter extends PBasedModel implements FactoryBased, Typed
{
	private static final long serialVersionUID = 1L;

	protected transient CNPAppContext appContext;
	transient Context context;
	private transient PBasedModel model;
	private transient Workspace workspace;
	private transient Object selectedObject;
	private transient boolean active;
	/**
	 * Votes cast since the last refresh.
	 */
	private transient int refreshVotes;
	/**
	 * One vote refreshes, until setRequiredVoteCountForRefresh asks for two.
	 */
	private transient int requiredRefreshVotes = 1;

/**
 * Takes the properties of the definition. The state is made a new PBasedModel
 * of the definition's "-1029", and the adapter is bound to the window whose
 * name the state holds in "-20002".
 * @return this adapter.
 */
	public Object initialize(MutablePBased definition) throws InvalidObjException
	{
		setProperties(definition.getProperties());
		PBased header = (PBased) getProperty("-1029");
		// The state is always a new PBasedModel, whether the definition had a "-1029" or not.
		PBasedModel state = new PBasedModel();
		if (header != null)
			state.setProperties(header);
		putProperty("-1029", state);
		String windowName = (String) state.getProperty("-20002");
		// An app context set before initialize, as AdapterType.createAdapter does after make, is
		// kept.
		if (appContext == null && windowName != null)
			appContext = CNPAppContextMgr.getAppContext(windowName);
		return this;
	}

/**
 * @return the type alias ("-1021A") if the adapter has one, else its class name.
 */
	public String getType()
	{
		return (String) getProperty("-1021A", getClass().getName());
	}

/**
 * @return the state of the adapter, a PBasedModel (made empty if there is none).
 */
	public MutablePBased getState()
	{
		MutablePBased state = (MutablePBased) getProperty("-1029");
		if (state == null)
		{
			state = new PBasedModel();
			putProperty("-1029", state);
		}
		return state;
	}

	public void setState(MutablePBased state)
	{
		PBasedModel model;
		// A PBasedModel is kept as it is. Any other state gets a new PBasedModel with its
		// properties, and null gets an empty one.
		if (state instanceof PBasedModel)
			model = (PBasedModel) state;
		else
		{
			model = new PBasedModel();
			if (state != null)
				model.setProperties(state);
		}
		putProperty("-1029", model);
	}

/**
 * @return the adapter's Swing component.
 */
	public abstract Object getComponent();

/**
 * @return the component that a container places: the adapter's component, or one around it.
 */
	public Object getLayoutComponent()
	{
		return getComponent();
	}

	public ResourceGroup getResourceGroup()
	{
		return (ResourceGroup) getProperty("-1031");
	}

/**
 * @return the adapter type whose adapters are of this adapter's class, or null.
 */
	public AdapterType getAdapterType()
	{
		Enumeration types = AdapterTypeTable.elements();
		while (types.hasMoreElements())
		{
			AdapterType type = (AdapterType) types.nextElement();
			// Types are matched on "-1021" and the first match wins. The first call makes
			// AdapterTypeTable read the types from the server.
			if (getClass().getName().equals(type.getAdapterType()))
				return type;
		}
		return null;
	}

	public CNPAppContext getAppContext()
	{
		return appContext;
	}

	public Context getContext()
	{
		return context;
	}

	public void setContext(Context context)
	{
		this.context = context;
		// Only the first context's app context is taken; a later context does not replace it.
		if (appContext == null && context != null)
			appContext = context.getAppContext();
	}

	public PBasedModel getModel()
	{
		return model;
	}

	public void setModel(PBasedModel model)
	{
		this.model = model;
	}

	public Workspace getWorkspace()
	{
		return workspace;
	}

	public void setWorkspace(Workspace workspace)
	{
		this.workspace = workspace;
	}

/**
 * Shows the model in the adapter's component.
 */
	public abstract void updateComponentFromModel();

/**
 * Selects an object of the model in the view.
 * @param notify true to select it in the context too, which tells its model select listeners.
 */
	public void selectObject(Object object, boolean notify)
	{
		selectedObject = object;
		if (notify && context != null)
			context.selectModel(object);
	}

	public Object getSelectedObject()
	{
		return selectedObject;
	}

/**
 * Marks the adapter active (shown) and tells its context.
 */
	public void activate()
	{
		// The context is told only when the state changes.
		if (active)
			return;
		active = true;
		if (context != null)
			context.adapterActivated(this);
	}

/**
 * Marks the adapter inactive (hidden) and tells its context.
 */
	public void deactivate()
	{
		if (!active)
			return;
		active = false;
		if (context != null)
			context.adapterDeactivated(this);
	}

	public boolean isActive()
	{
		return active;
	}

/**
 * @param adapterRealization true while a workspace is realized: the adapter is
 *        refreshed and activated when both the workspace and its model have
 *        voted; otherwise at the first vote.
 */
	public synchronized void setRequiredVoteCountForRefresh(boolean adapterRealization)
	{
		requiredRefreshVotes = adapterRealization ? 2 : 1;
		// Votes already cast are dropped.
		refreshVotes = 0;
	}

/**
 * Votes to refresh and activate the adapter: once the votes required are in,
 * the model is shown and the adapter activated.
 */
	public void votedRefreshAndActivate()
	{
		synchronized (this)
		{
			// With two votes required, the first vote returns here and the second one refreshes.
			if (++refreshVotes < requiredRefreshVotes)
				return;
			refreshVotes = 0;
			// After a refresh a single vote is required again, so only the realization waits for
			// two.
			requiredRefreshVotes = 1;
		}
		// The model is shown and the adapter activated outside the lock, so the adapter's monitor
		// is not held while the component and context are called.
		updateComponentFromModel();
		activate();
	}

/**
 * Frees the resources the adapter holds for its component.
 */
	public abstract void cleanup();

/**
 * Ends the adapter: it is deactivated, leaves its context and is cleaned up.
 */
	public void end()
	{
		// The adapter is deactivated first so its context is told while it still holds the
		// adapter. Cleanup comes last, after the adapter has left the context.
		deactivate();
		if (context != null)
			context.removeAdapter(this);
		cleanup();
	}

/**
 * Clones the adapter with its properties cloned deep; the clone shares the
 * context, model and window of this one.
 */
	public Object cloneDeep() throws CloneNotSupportedException
	{
		Adapter clone = (Adapter) super.cloneDeep();
		// These fields are transient and set here by hand, so the clone shows the same model in
		// the same window.
		clone.context = context;
		clone.appContext = appContext;
		clone.model = model;
		return clone;
	}
}
