package candle.fw.model;

/**
 * The observer of an event request: receives the events of the feed as tables
 * and passes them to its EventHandler, or queues them while accumulating.
 */
public interface EventObserver extends OperationObserver
{
	public void setHandler(EventHandler handler);

/**
 * @param accumulate true to queue the events received, false to deliver them.
 */
	public void accumulateEvents(boolean accumulate);

	/**
	 * EventConsumer.push calls this once per pushed event, one at a time.
	 */
	public void dispatchEvents(PBasedTable events);
}
