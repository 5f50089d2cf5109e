package candle.fw.pres;

import candle.fw.model.MappedEvent;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;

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

	// TODO(#10): the navigator's state event feed (getEventRequestList) keeps the event state.
/**
 * The open events of each node, by node id: Arrays of MappedEvents.
 */
	private transient Hashtable eventState = new Hashtable();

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
		if (!missing || request == null)
			return;
		request.reset();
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
	public MappedEvent locateEventInNode(PBasedModel node, String eventName, String eventType)
	{
		Array events = (Array) eventState.get(node.getProperty("-1020"));
		if (events == null)
			return null;
		for (int i = 0; i < events.size(); i++)
		{
			MappedEvent event = (MappedEvent) events.at(i);
			if (eventName.equals(event.id) && eventType.equals(event.type))
				return event;
		}
		return null;
	}

/**
 * Shows the node where the event is open.
 */
	public void eventSelected(PBasedModel node, MappedEvent event)
	{
		// TODO(#10): open the workspace of the event's results
		selectTargetedModel(node);
	}

/**
 * Shows the node where the event of an event console row happened: the
 * first item of the event's path.
 */
	public void eventSelected(PBasedArray row, MappedEvent event)
	{
		MutablePBased node = getNode((String) ((Array) ((Array) event.data).at(0)).at(2));
		if (node instanceof PBasedModel)
			eventSelected((PBasedModel) node, event);
	}

/**
 * @return the events open on the node of that id and the nodes under it, or
 *         on every node if the id is null.
 */
	public Sequence getCurrentEventState(String navFilterId)
	{
		Array found = new Array();
		PBasedTree tree = (getModel() instanceof PBasedTree) ? (PBasedTree) getModel() : null;
		Object top = (navFilterId == null) ? null : getNode(navFilterId);
		for (Enumeration e = eventState.keys(); e.hasMoreElements();)
		{
			Object id = e.nextElement();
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
		for (; node != null; node = tree.getParentNode(node))
			if (node == top)
				return true;
		return false;
	}

/**
 * @return the specifications of the navigator's event requests ("-2013"),
 *         each with its request in "-2010", or null.
 */
	public Sequence getEventRequestList()
	{
		return (Sequence) getProperty("-2013");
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
		contextSwitchInProgress = true;
		super.restoreModel(mode);
	}

	public void modelRestoreComplete()
	{
		contextSwitchInProgress = false;
		super.modelRestoreComplete();
	}
}
