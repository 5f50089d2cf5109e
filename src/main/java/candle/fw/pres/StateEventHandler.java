package candle.fw.pres;

import candle.fw.model.EventHandler;
import candle.fw.model.MappedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;

/**
 * Applies the state events of a feed to the push keyed context it handles them
 * for: each event's status row (MappedEvent.extraTable) updates the context's
 * events. Processing stops when the feed is stopped.
 */
public class StateEventHandler implements EventHandler
{
  public StateEventHandler()
  {
  }

  public void setContext(Object context)
  {
    this.context = (PushKeyedContext)context;
  }

  public void enableEventProcessing(boolean enable)
  {
    eventProcessing = enable;
  }

  public void handleEvents(PBasedTable events)
  {
    if(!eventProcessing || context == null)
      return;

    MappedEvent event = (MappedEvent)events.getProperty("-1025");
    if(event == null)
      return;

    if(event.extraTable == null)
    {
      // TODO(#10): build the event's ISITSTSH status row (extraTable) from event.extra and event.extraMap
      return;
    }

    // The event source: the situation ("-1020") and the kind of model ("-1021")
    PBasedModel source = new PBasedModel(event.id, "EVENT");
    context.setModelObjectState(source, event, 0, 0, 0, 0, 0);
  }

  private PushKeyedContext context;
  private boolean eventProcessing = true;
}
