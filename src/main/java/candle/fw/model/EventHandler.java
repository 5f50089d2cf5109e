package candle.fw.model;

/**
 * Handles the events that an EventObserver receives, for a context.
 */
public interface EventHandler
{
/**
 * @param context the context (a candle.fw.pres.Context) the events are handled for.
 */
	public void setContext(Object context);

/**
 * @param events a table of the feed whose "-1025" is the MappedEvent it carries.
 */
	public void handleEvents(PBasedTable events);
}
