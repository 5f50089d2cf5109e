package candle.fw.pres.adapters;

import candle.fw.pres.Adapter;

/**
 * A component that extends the view of an adapter beyond its main component
 * (such as the pane of a table adapter's locked columns), and knows the adapter.
 */
public interface AdapterExtender
{
  /**
   * The adapter whose view this component extends beyond its main component.
   */
  public Adapter getAdapter();
}
