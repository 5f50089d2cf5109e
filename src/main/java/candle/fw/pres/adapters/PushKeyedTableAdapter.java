package candle.fw.pres.adapters;

import candle.fw.model.PBasedModel;
import candle.fw.pres.Context;
import candle.fw.pres.ContextGroup;
import candle.fw.pres.PushKeyedContext;

import java.awt.dnd.DragGestureListener;
import java.util.Vector;

/**
 * A table adapter of a push keyed context: every model its context sets is an
 * update of the events it shows (rows added or replaced, or deleted with "-1017").
 */
public class PushKeyedTableAdapter extends KeyedTableAdapter
{
  private static final long serialVersionUID = 1L;

  public PushKeyedTableAdapter()
  {
    super();
  }

  /**
   * @return a new push keyed context of the group, bound to this adapter.
   */
  public Context makeContext(ContextGroup group)
  {
    PushKeyedContext context = new PushKeyedContext(group);
    // The context is bound to this adapter before it is returned.
    context.bindAdapter(this);
    return context;
  }

  /**
   * Takes the model as an update of the rows shown.
   */
  public void setModel(PBasedModel model)
  {
    // The superclass goes first, so keyedContext matches the context before the rows are updated.
    super.setModel(model);
    updateComponentFromModel(model);
  }

  public void cleanup()
  {
    super.cleanup();
    // After cleanup no event is expanded and no drag helper is held.
    expandedEvents.removeAllElements();
    dndHelper = null;
  }

  /**
   * False while an update is made by the user (filter, sort, expand): it is
   * shown even when the flow of events is paused.
   */
  protected transient boolean eventFlowRows = false;

  /**
   * The UIDs (Integer) of the events whose history is expanded.
   */
  protected transient Vector expandedEvents = new Vector();

  /**
   * The helper that drags rows from the view.
   */
  protected transient DragGestureListener dndHelper;
}
