package candle.fw.pres;

import candle.fw.model.Attribute;
import candle.fw.model.EventHandler;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MappedEvent;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.util.FailedOperationException;

import com.objectspace.jgl.Array;

/**
 * Applies the state events of a feed to the push keyed context it handles them
 * for: each event's status row (MappedEvent.extraTable) updates the context's
 * events. Processing stops when the feed is stopped. For a navigator's context
 * (an SGraphContext) the events keep the event state of its nodes.
 */
public class StateEventHandler implements EventHandler
{
  public void setContext(Object context)
  {
    this.context = (Context)context;
  }

  public void enableEventProcessing(boolean enable)
  {
    eventProcessing = enable;
  }

  public void handleEvents(PBasedTable events)
  {
    // Events are dropped while processing is off or no context is set.
    if(!eventProcessing || context == null)
      return;

    MappedEvent event = (MappedEvent)events.getProperty("-1025");
    if(event == null)
      return;

    // A navigator's context takes the raw event; no status table is built for it.
    if(context instanceof SGraphContext)
    {
      ((SGraphContext)context).updateEventState(event);
      return;
    }

    // The table is built once and kept on the event, so later handlers of the same event reuse it.
    if(event.extraTable == null)
    {
      if(event.extra == null)
        return;
      try
      {
        event.extraTable = makeStatusTable(event);
      }
      catch(InvalidObjException e)
      {
        // If a column cannot be made, the event is dropped.
        return;
      }
    }

    // The event source: the situation ("-1020") and the kind of model ("-1021")
    PBasedModel source = new PBasedModel(event.id, "EVENT");
    ((PushKeyedContext)context).setModelObjectState(source, event, 0, 0, 0, 0, 0);
  }

  /**
   * @return the event's status row (extra) under the columns that extraMap
   *         names ("TABLE.COLUMN"), attributes of the table extraType.
   */
  private static PBasedTable makeStatusTable(MappedEvent event)
    throws InvalidObjException
  {
    Array columns = new Array();
    for(int i = 0; i < event.extraMap.size(); i++)
    {
      String id = (String)event.extraMap.at(i);
      Object column;
      try
      {
        // A column already catalogued keeps its attribute, with its type.
        column = Attribute.getAttribute(id);
      }
      catch(FailedOperationException e)
      {
        PBasedModel definition = new PBasedModel(id, "candle.fw.model.Attribute");
        definition.putProperty("-16000", event.extraType);
        // The column name is the part after the first dot: "NODE.STATUS" gives "STATUS". An id
        // with no dot keeps the whole id, since indexOf returns -1 and -1 + 1 is 0.
        definition.putProperty("-1022", id.substring(id.indexOf('.') + 1));
        column = Attribute.make(definition);
      }
      columns.add(column);
    }
    PBasedTable table = new PBasedTable(columns);
    table.putProperty("-1021", event.extraType);
    table.putProperty("-1025", event);
    // The event's extra values form the table's only row.
    table.addRow(new PBasedArray((Array)event.extra));
    return table;
  }

  private Context context;
  /**
   * Processing is on until the feed is stopped.
   */
  private boolean eventProcessing = true;
}
