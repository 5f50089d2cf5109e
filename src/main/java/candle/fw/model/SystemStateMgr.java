package candle.fw.model;

import candle.fw.util.CNPGlobalAppContext;

import com.objectspace.jgl.UnaryPredicate;

import java.util.Vector;
import java.util.WeakHashMap;

/**
 * The state of the system, held as properties whose changes reach the state
 * listeners as PBasedEvents carrying the property id in "-15030": "-902" the
 * server's availability (Boolean) and "-916" the shutdown in progress (Boolean).
 * The server state is 0 available, 1 degraded (reachable, but its requests
 * fail) or 2 unreachable.
 */
public class SystemStateMgr extends PBasedModel
{
	private static final long serialVersionUID = 1L;

	private static int serverState = 0;
	private static boolean shutdownInProgress = false;
	private static Vector stateListeners = new Vector();
	/**
	 * The keys are weak, so recording an object here does not keep it from being collected.
	 */
	private static WeakHashMap objectAvailability = new WeakHashMap();
	/**
	 * This is declared after the other statics, so their initial values are set before the
	 * constructor runs.
	 */
	private static SystemStateMgr manager = new SystemStateMgr();

	private SystemStateMgr()
	{
		putProperty("-902", Boolean.TRUE);
		putProperty("-916", Boolean.FALSE);
		// The hook runs at JVM shutdown. The "-916" change then reaches the state listeners on the
		// hook's thread.
		Runtime.getRuntime().addShutdownHook(new Thread()
		{
			public void run()
			{
				// The flag is set before the property, so a listener calling isShutdownInProgress
				// already sees true.
				shutdownInProgress = true;
				putProperty("-916", Boolean.TRUE);
			}
		});
	}

	public static SystemStateMgr getManager()
	{
		return manager;
	}

/**
 * Passes the state events that the filter accepts to the listener.
 */
	public static synchronized void addStateListener(PBasedModel.Listener listener, UnaryPredicate filter)
	{
		StateListener stateListener = new StateListener(listener, filter);
		stateListeners.addElement(stateListener);
		// The manager holds the wrapper, not the listener, so removal must find the wrapper
		// through stateListeners.
		manager.addPBasedListener(stateListener);
	}

	public static synchronized void removeStateListener(PBasedModel.Listener listener)
	{
		for (int i = stateListeners.size() - 1; i >= 0; i--)
		{
			StateListener stateListener = (StateListener) stateListeners.elementAt(i);
			// Matching is by identity. A listener added twice loses every wrapper, whatever its
			// filter.
			if (stateListener.listener == listener)
			{
				stateListeners.removeElementAt(i);
				manager.removePBasedListener(stateListener);
			}
		}
	}

	public static int getServerState()
	{
		return serverState;
	}

	public static void setServerState(int state)
	{
		setServerState(state, null);
	}

/**
 * @param report what the server reported about a degraded state, or null.
 */
	public static synchronized void setServerState(int state, MutablePBased report)
	{
		boolean wasAvailable = isServerAvailable();
		serverState = state;
		if (CNPGlobalAppContext.systemOutEnabled)
			System.out.println("Server state " + state + (report == null ? "" : ": " + report.getProperty("-2105")));
		// Only a change between available and not available fires "-902". Going from 1 to 2
		// changes the state but fires nothing.
		if (wasAvailable != isServerAvailable())
			manager.putProperty("-902", new Boolean(isServerAvailable()));
	}

	public static boolean isServerAvailable()
	{
		return serverState == 0;
	}

	public static boolean isServerConnected()
	{
		return serverState != 2;
	}

	public static boolean isShutdownInProgress()
	{
		return shutdownInProgress;
	}

/**
 * Records whether an object, such as a navigator, can be used in the present state.
 */
	public static synchronized void setObjectIsAvailable(Object object, boolean available)
	{
		objectAvailability.put(object, new Boolean(available));
	}

	private static class StateListener implements PBasedModel.Listener
	{
		private PBasedModel.Listener listener;
		private UnaryPredicate filter;

		StateListener(PBasedModel.Listener listener, UnaryPredicate filter)
		{
			this.listener = listener;
			this.filter = filter;
		}

		public void propertyAdded(PBasedEvent event)
		{
			// A filter is required: every event goes through it.
			if (filter.execute(event))
				listener.propertyAdded(event);
		}

		public void propertyChanged(PBasedEvent event)
		{
			if (filter.execute(event))
				listener.propertyChanged(event);
		}

		public void propertyRemoved(PBasedEvent event)
		{
			if (filter.execute(event))
				listener.propertyRemoved(event);
		}
	}
}
