package candle.fw.pres.adapters;

import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.pres.Context;
import candle.fw.pres.KeyedContext;

/**
 * A table adapter of a keyed context: it keeps a cache of the rows it shows,
 * built from the context's rows.
 */
public class KeyedTableAdapter extends TableAdapter
{
  private static final long serialVersionUID = 1L;

  public KeyedTableAdapter()
  {
    super();
  }

  public void setContext(Context context)
  {
    super.setContext(context);
    syncKeyedContext();
  }

  /**
   * Takes the model its context hands it (a context that adds the adapter
   * itself hands it its first model without setting it as the adapter's context).
   */
  public void setModel(PBasedModel model)
  {
    super.setModel(model);
    // Refreshed here too: a context that adds the adapter may hand it a model before, or without,
    // setContext.
    syncKeyedContext();
  }

  private void syncKeyedContext()
  {
    Context context = getContext();
    // Null for a context of any other kind, or none.
    keyedContext = (context instanceof KeyedContext) ? (KeyedContext)context : null;
  }

  /**
   * Drops the cached rows: the next update builds them again from the context.
   */
  public void clearCache()
  {
    cacheModel = null;
  }

  /**
   * @return the number of rows cached.
   */
  public int getCacheEventCount()
  {
    // The cache is taken to be a PBasedTable; a cleared cache counts 0 rows.
    return cacheModel == null ? 0 : ((PBasedTable)cacheModel).getRowCount();
  }

  /**
   * The context, when it is a keyed one.
   */
  protected transient KeyedContext keyedContext;

  /**
   * The table of the rows shown, or null when it is to be built again.
   */
  protected transient PBasedModel cacheModel;
}
