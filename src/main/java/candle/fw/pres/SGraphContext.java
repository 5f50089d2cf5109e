package candle.fw.pres;

import candle.fw.model.EventHandler;
import candle.fw.model.EventObserver;
import candle.fw.model.MappedEvent;
import candle.fw.model.MutablePBased;
import candle.fw.model.OperationException;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.StateEventObserver;
import candle.fw.pres.dialogs.SoundRecordHelper;
import candle.kjr.util.SoundManager;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The context of a navigator view: its model is the view's topology, a
 * PBasedTree of nodes known by "-1020", and it keeps the situation events that
 * are open on the nodes. While the navigator switches to the view its
 * context switch is in progress.
 */
public class SGraphContext extends Context
{
	private static final long serialVersionUID = 1L;

	private transient boolean contextSwitchInProgress;

/**
 * The open events of each node, by node id: Arrays of MappedEvents, kept by
 * the navigator's state event feed.
 */
	private transient Hashtable eventState = new Hashtable();

/**
 * The open events whose sound is played, by situation, origin node and display
 * item: each plays once in the client, whatever number of windows shows it.
 */
	private static final Hashtable soundsPlayed = new Hashtable();

/**
 * The navigator's state event feed, once its topology is loaded: its
 * specification, its request in "-2010".
 */
	private transient PBasedArray eventRequests;

/**
 * @return true for a node of the navigator that stands for an event.
 */
	public static boolean isEventNode(PBased node)
	{
		return "EVENT".equals(node.getProperty("-1021"));
	}

/**
 * @return the node of the topology that has the model's id, or null.
 */
	public MutablePBased getNode(PBasedModel model)
	{
		return findNode(model.getProperty("-1020"));
	}

/**
 * @return the node of the topology of that id, or null.
 */
	public MutablePBased getNode(String id)
	{
		return findNode(id);
	}

	private MutablePBased findNode(Object id)
	{
		// Before the topology is loaded the model is not a PBasedTree, so no node is found.
		if (id == null || !(getModel() instanceof PBasedTree))
			return null;
		PropertySet filter = new PropertySet(1);
		filter.putProperty("-1020", id);
		return (MutablePBased) ((PBasedTree) getModel()).findFirstNode(filter);
	}

/**
 * Loads the branches of the nodes that are not in the topology: the topology
 * is read again with every level of the view ("-1049").
 */
	public void expandBranch(String[] nodeIds, boolean recursive)
	{
		PBasedRequest request = getModelRequest();
		boolean missing = false;
		for (int i = 0; i < nodeIds.length; i++)
			missing |= getNode(nodeIds[i]) == null;
		// Nothing is reloaded when every node is already present or there is no model request.
		if (!missing || request == null)
			return;
		request.reset();
		// Integer.MAX_VALUE as the level count asks for every level of the view.
		request.putConstraint("-1049", new Integer(Integer.MAX_VALUE));
		restoreModel(request, 0);
	}

/**
 * Selects the node of the topology that has the model's id, or the model itself.
 */
	public void selectTargetedModel(PBasedModel model)
	{
		MutablePBased node = getNode(model);
		selectModel(node != null ? node : model);
	}

/**
 * @return the event of the node that has the name and type, or null.
 */
	public synchronized MappedEvent locateEventInNode(PBasedModel node, String eventName, String eventType)
	{
		// The events are keyed by the node's "-1020" id, the same key that updateEventState uses
		// (the event's sourceId).
		Array events = (Array) eventState.get(node.getProperty("-1020"));
		for (int i = 0; events != null && i < events.size(); i++)
		{
			MappedEvent event = (MappedEvent) events.at(i);
			if (eventName.equals(event.id) && eventType.equals(event.type))
				return event;
		}
		return null;
	}

/**
 * Keeps an event of the navigator's feed in the state of its origin node: an
 * open or acknowledged one replaces the one of the same situation and display
 * item, a closed one ("N") leaves. An event that opens ("Y", not known yet)
 * in the view its window's navigator shows plays the sound of its situation
 * for its state, unless another window's view played it.
 */
	public void updateEventState(MappedEvent event)
	{
		Sequence status = event.extra;
		// An event counts as opening only if no event of the same situation and display item is
		// known; a replaced one is not a new open.
		boolean opens = "Y".equals(status.at(0));
		// The event lists are guarded by this context's lock, as in locateEventInNode and
		// getCurrentEventState. The sound is handled after the lock is released.
		synchronized (this)
		{
			Array events = (Array) eventState.get(event.sourceId);
			if (events == null)
				eventState.put(event.sourceId, events = new Array());
			// The loop runs backwards, so removing an entry does not skip the one after it.
			for (int i = events.size() - 1; i >= 0; i--)
			{
				MappedEvent known = (MappedEvent) events.at(i);
				if (known.id.equals(event.id) && known.extra.at(2).equals(status.at(2)))
				{
					events.remove(i);
					opens = false;
				}
			}
			// A closed event is only removed. Its node keeps its list, even when that list is
			// empty.
			if (!"N".equals(status.at(0)))
				events.add(event);
		}
		// For example, situation "S1" on node "N7" with display item "X" gives "S1@N7@X".
		String key = event.id + "@" + event.sourceId + "@" + status.at(2);
		// A close frees the key, so a later open of the same event plays again.
		if ("N".equals(status.at(0)))
			soundsPlayed.remove(key);
		Navigator navigator = CNPClientMgr.getNavigator(getAppContext());
		// The view must be the one its navigator shows before the key is claimed. put returns null
		// only for the first claimer, so one window plays it.
		if (opens && navigator != null && navigator.getCurrentContext() == this && soundsPlayed.put(key, event) == null)
			playSound(event);
	}

/**
 * Plays the sound of the event's situation for the event's state, if it is on
 * (the best fit of the situation's sound records "-10600": "-10601" the sound,
 * "-10602" on).
 */
	private static void playSound(MappedEvent event)
	{
		try
		{
			PBased sit = (PBased) RequestFactory.execute("SITUATION", 0, "-17000", event.id, null);
			PropertySet sound = SoundRecordHelper.getBestFitSoundRecord((Sequence) sit.getProperty("-10600", new Array()),
				event.stateName);
			if (sound != null && Boolean.TRUE.equals(sound.getProperty("-10602")))
				SoundManager.playSound((String) sound.getProperty("-10601"), false);
		}
		catch (OperationException e)
		{
			// the situation is gone: no sound
		}
	}

/**
 * Opens the workspace of the event's results: the event's item ("-1021"
 * "EVENT", its situation in "SITNAME" and origin node in "ORIGINNODE") is put
 * under the node, once, and selected, which opens the default workspace of
 * the EVENT items.
 */
	public void eventSelected(PBasedModel node, MappedEvent event)
	{
		// For example, situation "S1" on node "N7" gives "S1@N7". A second selection finds this
		// item and reuses it.
		String id = event.id + "@" + node.getProperty("-1020");
		PBasedModel item = (PBasedModel) getNode(id);
		if (item == null)
		{
			item = new PBasedModel(id, "EVENT", event.id);
			item.putProperty("SITNAME", event.id);
			item.putProperty("ORIGINNODE", event.sourceId);
			((PBasedTree) getModel()).addEdge(node, item, null);
			// The adapters are handed the model again so that they show the added item.
			for (Enumeration e = getAdapters(); e.hasMoreElements();)
				((Adapter) e.nextElement()).setModel(getModel());
		}
		selectTargetedModel(item);
	}

/**
 * Shows the node where the event of an event console row happened: the
 * first item of the event's path.
 */
	public void eventSelected(PBasedArray row, MappedEvent event)
	{
		// The event's path is in data. Element 2 of its first entry is the node id. An unknown
		// node selects nothing.
		MutablePBased node = getNode((String) ((Array) ((Array) event.data).at(0)).at(2));
		if (node instanceof PBasedModel)
			eventSelected((PBasedModel) node, event);
	}

/**
 * @return the events open on the node of that id and the nodes under it, or
 *         on every node if the id is null.
 */
	public synchronized Sequence getCurrentEventState(String navFilterId)
	{
		Array found = new Array();
		PBasedTree tree = (getModel() instanceof PBasedTree) ? (PBasedTree) getModel() : null;
		Object top = (navFilterId == null) ? null : getNode(navFilterId);
		for (Enumeration e = eventState.keys(); e.hasMoreElements();)
		{
			Object id = e.nextElement();
			// When filtering, ids whose node is not in the topology are skipped.
			if (top != null && !isUnder(tree, findNode(id), top))
				continue;
			Array events = (Array) eventState.get(id);
			for (int i = 0; i < events.size(); i++)
				found.add(events.at(i));
		}
		return found;
	}

	private static boolean isUnder(PBasedTree tree, Object node, Object top)
	{
		// The walk goes up through the parents, and the top node counts as under itself.
		for (; node != null; node = tree.getParentNode(node))
			if (node == top)
				return true;
		return false;
	}

/**
 * @return the specifications of the navigator's event requests, each with its
 *         request in "-2010", or null before the feed is started.
 */
	public Sequence getEventRequestList()
	{
		return eventRequests;
	}

/**
 * Starts the navigator's state event feed: a StateEventHandler hands its
 * events to updateEventState.
 */
	private void startEventFeed()
	{
		try
		{
			// Operation 5 starts the feed; cleanup ends it with operation 6.
			PBasedRequest request = RequestFactory.makeRequest("EVENT", 5, "STATEEVENT", "");
			EventObserver observer = new StateEventObserver();
			EventHandler handler = new StateEventHandler();
			handler.setContext(this);
			observer.setHandler(handler);
			request.execute(observer, 1);
			PropertySet specification = new PropertySet();
			specification.putProperty("-2010", request);
			// Set only once the request has run, so a failed start leaves it null and the next
			// restore tries again.
			eventRequests = new PBasedArray();
			eventRequests.add(specification);
		}
		catch (Exception ex)
		{
			// no feed: the nodes have no event state
		}
	}

/**
 * The server was lost: the feed is gone with it, and so is the event state;
 * the feed starts again once the topology is loaded anew.
 */
	protected void handleServerAvailability(boolean available)
	{
		super.handleServerAvailability(available);
		if (available)
			return;
		// Null lets modelRestoreComplete start a new feed.
		eventRequests = null;
		eventState.clear();
		// soundsPlayed is shared by every context, so events that open again after the loss play
		// again in all windows.
		soundsPlayed.clear();
	}

/**
 * Ends the state event feed (EVENT operation 6).
 */
	public void cleanup()
	{
		if (eventRequests != null)
		{
			PBasedRequest request = (PBasedRequest) ((PBased) eventRequests.front()).getProperty("-2010");
			// Cleared before the request runs, so a second cleanup does not end the feed again.
			eventRequests = null;
			request.setOperation(6);
			try
			{
				request.execute();
			}
			catch (OperationException ex)
			{
				// the server ends it with the client
			}
			request.cleanup();
		}
		super.cleanup();
	}

	public boolean isContextSwitchInProgress()
	{
		return contextSwitchInProgress;
	}

/**
 * Loads the topology for a switch of the navigator to this view: the switch
 * is in progress until the restore is complete.
 */
	public void restoreModel(int mode)
	{
		// Set before the restore starts, so the switch shows as in progress for the whole restore.
		contextSwitchInProgress = true;
		super.restoreModel(mode);
	}

	public void modelRestoreComplete()
	{
		// Cleared before the superclass completes, so what it triggers sees that the switch has
		// ended.
		contextSwitchInProgress = false;
		super.modelRestoreComplete();
		// The feed starts after the first completed load, and again after a server loss.
		if (eventRequests == null)
			startEventFeed();
	}
}
