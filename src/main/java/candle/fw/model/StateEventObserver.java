package candle.fw.model;

import candle.fw.corba.EventConsumer;

import java.util.Vector;

/**
 * The observer of a state event feed (an EVENT request on STATEEVENT): it passes
 * the event tables it receives to its handler, or queues them while accumulating.
 * Once the feed has started, its events are pushed to an EventConsumer.
 */
public class StateEventObserver implements EventObserver
{
	private EventHandler handler;
	private boolean accumulating = false;
	private Vector queue = new Vector();

	public void setHandler(EventHandler handler)
	{
		this.handler = handler;
	}

/**
 * @param accumulate true to queue the events received; false to deliver them,
 *                   the queued ones first.
 */
	public void accumulateEvents(boolean accumulate)
	{
		Vector queued;
		synchronized (this)
		{
			accumulating = accumulate;
			if (accumulate)
				return;
			// The queue is swapped under the lock and the handler runs outside it. Events
			// dispatched meanwhile are not held up by the handler.
			queued = queue;
			queue = new Vector();
		}
		for (int i = 0; i < queued.size(); i++)
			deliver((PBasedTable) queued.elementAt(i));
	}

	public void dispatchEvents(PBasedTable events)
	{
		synchronized (this)
		{
			if (accumulating)
			{
				queue.addElement(events);
				return;
			}
		}
		deliver(events);
	}

	private void deliver(PBasedTable events)
	{
		// Events received while no handler is set are dropped.
		if (handler != null && events != null)
			handler.handleEvents(events);
	}

/**
 * The feed started: an EventConsumer receives its events.
 */
	public void operationCompleted(Operation operation)
	{
		try
		{
			EventConsumer.connect((PBasedRequest) operation, this);
		}
		catch (Exception ex)
		{
			// A connection that cannot be made is treated as a failed feed, so the queue is
			// emptied.
			operationFailed(operation);
		}
	}

/**
 * The feed ended: the queued events are dropped.
 */
	public synchronized void operationFailed(Operation operation)
	{
		queue.removeAllElements();
	}

	public synchronized void operationCanceled(Operation operation)
	{
		queue.removeAllElements();
	}
}
